/*
 * Acts as a one-argument callback that either fills a semantics configuration or returns an
 * updated ShowRules, depending on which public constructor built it.
 */
package app.galrator.android.ui

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.contentDescription
import app.galrator.android.model.ShowRules

/**
 * Either sets the semantics of a switch (class 0) or adds/removes a kind
 * from the skipped kinds of a show's rules (class 1).
 */
class CommonKtExternalSyntheticLambda44 private constructor(
    val classId: Int,
    val value: String,
    val checked: Boolean,
) : (Any?) -> Any? {

    /**
     * Argument order alone decides the mode: (String, Boolean) gives id 0, the semantics branch.
     */
    constructor(value: String, checked: Boolean) : this(0, value, checked)

    /**
     * (Boolean, String) gives id 1, the rules branch.
     */
    constructor(checked: Boolean, value: String) : this(1, value, checked)

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val configuration = p1 as SemanticsConfiguration
                configuration.contentDescription = value
                // Marks the node disabled when checked is false; when checked is true, only the
                // content description is set.
                if (!checked) {
                    configuration.set(SemanticsProperties.Disabled, Unit)
                }
                return Unit
            }
            else -> {
                val rules = p1 as ShowRules
                val skipKinds = rules.skipKinds
                // Returns a copy with skipKinds changed: checked true adds value and false removes
                // it. This code does not modify the incoming rules object.
                return rules.copy(skipKinds = if (checked) skipKinds + value else skipKinds - value)
            }
        }
    }
}
