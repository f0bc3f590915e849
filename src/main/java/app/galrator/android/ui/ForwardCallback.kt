/*
 * Wraps a stored action as a one-argument callback. Ids 0 and 2, and any id other than 1, forward
 * their argument to action and return Unit, discarding the action's result.
 */
package app.galrator.android.ui

import app.galrator.android.model.Podcast
import app.galrator.android.model.ShowRules

/**
 * Forwards a boolean to [action] (classes 0 and 2) or applies [action] to a
 * podcast's rules (class 1).
 */
class ForwardCallback(
    val classId: Int,
    val action: (Any?) -> Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                action(p1)
                return Unit
            }
            1 -> {
                val podcast = p1 as Podcast
                // Id 1 maps a Podcast to a copy whose rules are the action's result, which must be
                // a ShowRules or the cast throws.
                return podcast.copy(rules = action(podcast.rules) as ShowRules)
            }
            else -> {
                action(p1)
                return Unit
            }
        }
    }
}
