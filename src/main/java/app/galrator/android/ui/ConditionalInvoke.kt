/*
 * Gates an action behind a condition; a null or false condition skips the action without any other
 * effect.
 */
package app.galrator.android.ui

/** Runs [action], but only if [condition] currently reads `true`. */
internal class ConditionalInvoke(private val condition: () -> Boolean?, private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (condition() == true) {
            action()
        }
    }
}
