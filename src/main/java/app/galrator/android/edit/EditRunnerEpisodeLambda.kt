/*
 * Wraps one Episode-to-Any function whose behaviour is fixed when it is built; the result is
 * either an updated copy of the episode or a Boolean, so a caller must know which kind of instance
 * it holds.
 */
package app.galrator.android.edit

import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Library

/**
 * Episode updates and the episode filter used by the edit runner, chosen by [classId]:
 * 0 re-queues the episode for [number], 1 re-queues it as a further attempt [number] ms from now,
 * anything else tests whether the episode (published at or after [number]) is eligible.
 */
class EditRunnerEpisodeLambda(
    private val classId: Int,
    private val number: Long,
    private val payload: Any,
) : (Episode) -> Any {
    /**
     * This constructor always selects branch 0, so the payload is the message text.
     */
    constructor(number: Long, text: String) : this(0, number, text)
    override fun invoke(it: Episode): Any = when (classId) {
        0 -> it.copy(
            state = EditState("queued", message = payload as String),
            retryAt = number
        )
        // Example: number 30000 sets retryAt to the current time plus 30 seconds and raises
        // editAttempts by one.
        1 -> it.copy(
            editAttempts = it.editAttempts + 1,
            retryAt = System.currentTimeMillis() + number,
            state = EditState("queued", message = payload as String)
        )
        else ->
            it.plain && !it.played && !it.dismissed && !it.state.isBusy &&
                it.pubDate >= number && !(payload as Library).hidesExplicit(it)
    }
}
