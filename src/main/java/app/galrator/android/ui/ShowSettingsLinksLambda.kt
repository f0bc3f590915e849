/*
 * Draws one link row of a show's settings: a label, a short summary of the current rule, and a
 * click that opens a deeper screen for the show. plainString uses the built-in English table when
 * no resources are loaded. Each click opens that part of the show's settings, or its instructions.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.model.Kinds
import app.galrator.android.model.ShowRules
import app.kompakt.podcasts.R

/** A string from the loaded resources, or from the built-in English table while there are none. */
private fun plainString(id: Int): String {
  val resources = Words.resources
  // With no resources, the id is mapped to a name and the name to an English string. A missing
  // entry gives an empty string, which still goes through English.format with no arguments.
  return if (resources == null) English.format(arrayOf<Any>(), English.strings[English.names[id]] ?: "") else resources.getString(id)
}

/** One link row of a show's settings, picked by [classId]: editing mode, instructions, or what to cut. */
internal class ShowSettingsLinksLambda(private val rules: ShowRules, private val nav: Nav, private val id: String, private val classId: Int) {
  @Composable
  operator fun invoke() {
    // classId 0 is editing mode, 1 is instructions, and any other value is what to cut.
    when (classId) {
      0 -> {
        val mode = plainString(R.string.home_show_editing)
        val modeValue = modeName(rules.mode)
        // remember is keyed on nav and id, so the same click lambda is kept across recompositions
        // until one of those changes.
        val toMode = remember(nav, id) { { nav.open(Screen.ShowSettingsPart(id, "editing")) }  }
        SettingsLink(mode, modeValue, toMode)
      }
      1 -> {
        val instr = Words.of(R.string.home_show_instructions)
        val text = rules.customInstructions
        // Blank instructions show the none-yet text. Otherwise the trimmed length picks the plural
        // form and is also shown as the number, so "  hi  " counts as 2 characters.
        val instrValue = if (text.isBlank()) Words.of(R.string.home_none_yet) else Words.many(R.plurals.home_characters, text.trim().length, Words.number(text.trim().length))
        val toInstr = remember(nav, id) { { nav.open(Screen.Instructions(id)) }  }
        SettingsLink(instr, instrValue, toInstr)
      }
      else -> {
        val cuts = Words.of(R.string.home_show_what_to_cut)
        // The plural form is chosen by the total number of kinds, while the first number shown
        // counts the kinds found in skipKinds. For example, 3 skipped of 7 uses the plural form
        // for 7.
        val cutsValue = Words.many(R.plurals.home_cut_kinds, Kinds.all.size,
                                    Words.number(Kinds.all.count { it in rules.skipKinds }), Words.number(Kinds.all.size)) + if (rules.customInstructions.isBlank()) "" else " · ${Words.of(R.string.home_your_instructions)}"
        // When custom instructions are set, a dot separator and the your-instructions label are
        // added after the count.
        val toCuts = remember(nav, id) { { nav.open(Screen.ShowSettingsPart(id, "cuts")) }  }
        SettingsLink(cuts, cutsValue, toCuts)
      }
    }
  }
}
