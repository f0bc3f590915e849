/*
 * Runs when a text choice is confirmed: classId 0, 1 or any other value picks which settings
 * update is built from text. The screen is left through back only after that update call has
 * returned.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp

// Saves the picked value, then navigates back; classId selects which setting is saved.
class PickScreenActionLambda(val back: () -> Unit, val text: String, val classId: Int) : () -> Any {
    /**
     * Callers that pass only text and back get classId 1, the branch that also edits the library.
     */
    constructor(text: String, back: () -> Unit) : this(back, text, 1)

    override fun invoke(): Any {
        when (classId) {
            0 -> {
                GalratorApp.settings.update(SettingsTextUpdate(text, 1))
                back()
                return Unit
            }
            1 -> {
                GalratorApp.settings.update(SettingsTextUpdate(text, 2))
                // The library takes over the new policy as well.
                val lib = GalratorApp.lib
                lib.edit { d -> d.copy(podcasts = d.podcasts.map { p -> if (p.followed) p.copy(rules = p.rules.copy(newEpisodes = text)) else p }) }
                back()
                return Unit
            }
            else -> {
                // Any classId other than 0 or 1 lands here, building the update with index 3.
                GalratorApp.settings.update(SettingsTextUpdate(text, 3))
                back()
                return Unit
            }
        }
    }
}
