/*
 * Serializable removal segment with two decisions: whether ShowRules skip it, and whether it is
 * worth cutting at all.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable
import kotlin.math.max

/**
 * A region of the clip proposed for removal. `start`/`end` are positions on
 * the clip's timeline.
 *
 * `userChoice` overrides the rules: `null` = "use my auto rules",
 * `true` = force-remove, `false` = force-keep. [isSkipped] resolves the
 * resulting state.
 */
@Serializable
data class Segment(
    val id: String,
    val start: Double,
    val end: Double,
    val kind: String,
    val label: String,
    val byRequest: Boolean = false,
    val userChoice: Boolean? = null,
    val source: String = "ai",
) {
    /**
     * Clamped at zero, so a segment whose end precedes its start has length 0.
     */
    val duration: Double get() = max(0.0, end - start)

    /** Resolved skip state — see [Segment] doc for the tri-state semantics. */
    fun isSkipped(rules: ShowRules): Boolean =
        userChoice ?: (rules.skipKinds.contains(kind) || byRequest)

    /** True for force-removed, requested or non-AI segments; an AI segment
     *  counts only when it is long or lies near the start or the end of the
     *  clip. */
    fun worthCutting(durationSec: Double): Boolean {
        // Any one of these wins regardless of length or position.
        if (userChoice == true || byRequest || source != "ai") return true
        // In a 600 s clip, an AI segment at 300–305 fails every test, while one at 520–525 passes
        // since 525 > 510; durationSec ≤ 0 disables the end test.
        return duration >= 12.0 ||
            start < 90.0 ||
            (durationSec > 0.0 && end > durationSec - 90)
    }
}
