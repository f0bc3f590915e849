/*
 * Maps a stepper button to a rules update for one show. Kinds 0 and 1 are the skip-first decrease
 * and increase, and kinds 2 and 3 are the skip-last ones; each sends a fixed ShowRulesUpdate code.
 */
package app.galrator.android.ui

import app.galrator.android.model.Library

internal class ShowSettingsStepAction(
    private val library: Library,
    private val id: String,
    private val kind: Int,
) : Function0<Unit> {
    override operator fun invoke() {
        when (kind) {
            0 -> {
                library.updateRules(id, ShowRulesUpdate(13))
            }

            1 -> {
                library.updateRules(id, ShowRulesUpdate(11))
            }

            2 -> {
                library.updateRules(id, ShowRulesUpdate(14))
            }

            else -> {
                library.updateRules(id, ShowRulesUpdate(12))
            }
        }
    }
}
