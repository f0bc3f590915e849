/*
 * Combines two actions into one, always running first and then second.
 */
package app.galrator.android.ui

internal class SequenceInvoke(private val first: () -> Unit, private val second: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        first()
        second()
    }
}
