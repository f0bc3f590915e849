/*
 * Returns a copy of its argument with the captured speed put in. classId 0 expects a ShowRules and
 * replaces its speed; any other id expects Settings.Values and replaces its speed, the default.
 */
package app.galrator.android.ui

import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules

internal class WithSpeed(
    private val classId: Int,
    private val speed: Float
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                // The cast throws ClassCastException if the argument's type does not match the
                // chosen id.
                return (p1 as ShowRules).copy(speed = speed)
            }

            1 -> {
                return (p1 as Settings.Values).copy(speed = speed)
            }

            else -> {
                return (p1 as Settings.Values).copy(speed = speed)
            }
        }
    }
}
