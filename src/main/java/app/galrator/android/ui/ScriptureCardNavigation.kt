/*
 * Performs one of three scripture card actions chosen by kind. The meaning of target depends on
 * kind: for 0 it is a callback that takes two Ints, and for the other kinds it is a list whose
 * entries are Int or null.
 */
package app.galrator.android.ui

import app.galrator.android.settings

class ScriptureCardNavigation(
    private val target: Any,
    private val index: Int,
    private val value: Int,
    private val kind: Int,
): kotlin.Function0<kotlin.Unit> {
    public override fun invoke() {
        when(kind) {
            // At index 0, getOrNull(-1) returns null, so no settings update is made.
            1 -> {
                // Picks the entry before the current one, if there is one.
                val previous = (target as ArrayList<*>).getOrNull(index - 1) as Int?
                if (previous != null) {
                    // The settings update takes value, the neighbouring entry and the constant 1,
                    // and the next branch uses the same form.
                    settings.update(SettingsUpdate(value, previous, 1))
                }
            }
            // The callback receives index and value unchanged.
            0 -> {
                (target as Function2<kotlin.Int, kotlin.Int, kotlin.Unit>).invoke(index, value)
            }
            else -> {
                // Picks the entry after the current one, if there is one.
                val next = (target as ArrayList<*>).getOrNull(index + 1) as Int?
                if (next != null) {
                    // For the list [3, 5, 8] at index 2, getOrNull(3) is null, so nothing is
                    // updated.
                    settings.update(SettingsUpdate(value, next, 1))
                }
            }
        }
    }
}
