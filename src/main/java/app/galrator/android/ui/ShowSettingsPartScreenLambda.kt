/*
 * Draws one switch row of a show's settings and saves each toggle through the library's rule
 * update for this show id. The caller picks the row with classId: 0 gives the scripture switch,
 * and any other value gives the scripture mode switch. Each row ends with a divider.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

import app.galrator.android.Actions
import app.galrator.android.Words
import app.galrator.android.model.Library
import app.galrator.android.model.ShowRules
import app.kompakt.podcasts.R

/** One switch row of a show's settings, picked by [classId]: scripture, or scripture mode. */
internal class ShowSettingsPartScreenLambda(private val rules: ShowRules, private val library: Library, private val id: String, private val classId: Int) {
  @Composable
  operator fun invoke() {
    // Every classId other than 0 falls through to the scripture mode row, so no value goes
    // unhandled.
    when (classId) {
      0 -> {
        val label = Words.of(R.string.home_christian)
        val meaning = Words.of(R.string.home_christian_detail)
        val on = rules.scripture
        // Turning the switch on saves the rule first and then starts a scripture search for this
        // show. Turning it off only saves the rule.
        SwitchRow(label, meaning, on) { v: Boolean -> library.updateRules(id) { it.copy(scripture = v) }; if (v) Actions.findScripture(id) }
        RowDivider()
      }
      else -> {
        val label2 = Words.of(R.string.home_scripture_mode)
        val meaning2 = Words.of(R.string.home_scripture_mode_detail)
        val on2 = rules.scriptureMode
        SwitchRow(label2, meaning2, on2) { v2: Boolean -> library.updateRules(id) { it.copy(scriptureMode = v2) } }
        RowDivider()
      }
    }
  }
}
