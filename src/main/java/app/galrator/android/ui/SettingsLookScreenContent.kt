/*
 * Builds the tab settings UI in Compose: a link row whose subtitle names the first switched-on tab
 * and counts hidden tabs, and a list where each tab can be switched on or off and moved up or
 * down. Both read settings from the shared MutableState and write changes through
 * GalratorApp.settings.update. Strings come from Android resources when Words.resources is set,
 * and otherwise from the built-in English table.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.model.Settings
import app.galrator.android.model.Settings.Values
import app.kompakt.podcasts.R
import com.calralin.mmd.components.switcher.SwitchMMD
import com.calralin.mmd.components.text.TextMMD

/**
 * The hidden-tab count comes from the caller rather than from the settings, so the subtitle shows
 * whatever number it is given.
 */
internal class SettingsLookScreenContent(private val settingsDelegate: MutableState<Values>, private val nav: Nav, private val hidden: Int) {
    @Composable
    operator fun invoke() {
        val resources = Words.resources
        // Without loaded resources, the title is looked up by resource id in the English table,
        // and a missing entry falls back to an empty pattern.
        val title = if (resources == null) {
            Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.settings_tabs]] ?: "")
        } else {
            resources.getString(R.string.settings_tabs)
        }
        val settings = settingsDelegate.value
        val tabsHidden = hidden
        SettingsLink(
            title,
            run {
                // Walks tabOrder rather than index order, so the named tab is the first one on
                // screen; for example, order [2, 0, 1] with tab 2 off gives tab 0.
                val firstOn = settings.tabOrder.firstOrNull { settings.tabOn(it) }
                // If no tab is on, or the index is outside TAB_NAMES, the name of tab 0 is used.
                val firstName = firstOn?.let { Settings.TAB_NAMES.getOrNull(it) } ?: Settings.TAB_NAMES[0]
                val args = arrayOf<Any>(firstName)
                val tabsResources = Words.resources
                val first = if (tabsResources == null) {
                    Words.English.format(args, Words.English.strings[Words.English.names[R.string.settings_tabs_first]] ?: "")
                } else {
                    tabsResources.getString(R.string.settings_tabs_first, *args)
                }
                // With 2 hidden tabs, a separator and the plural phrase built from the number 2
                // follow the first-tab text.
                if (tabsHidden == 0) first else "$first · ${Words.many(R.plurals.settings_tabs_off, tabsHidden, Words.number(tabsHidden))}"
            },
            { nav.open(Screen.SettingsTabs) },
        )
    }

}

/**
 * Moves edit the order list in place and then save a copy made with toList, so the settings never
 * hold this mutable list.
 */
internal class SettingsTabListContent(private val order: ArrayList<Int>, private val onCount: Int, private val settingsDelegate: MutableState<Values>) {
    @Composable
    operator fun invoke() {
        Column {
            order.forEachIndexed { index, tab ->
                val name = Settings.TAB_NAMES[tab]
                val on = settingsDelegate.value.tabOn(tab)
                // the last shown tab can't be switched off
                val canToggle = !on || onCount > 1
                Row(
                    Modifier.fillMaxWidth().heightIn(min = Space.Row).padding(start = Space.Margin, end = Space.DividerEnd),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        Modifier.weight(1f).heightIn(min = 48.dp)
                            .toggleable(value = on, enabled = canToggle, role = Role.Switch) { checked ->
                                GalratorApp.settings.update(SettingsTabsLambda(tab, checked))
                            }
                            .semantics { contentDescription = name },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TextMMD(name, Modifier.weight(1f))
                        // An off tab can always be switched; an on tab is locked when it is the
                        // only one on, and a locked switch is drawn at 0.3 alpha.
                        Box(Modifier.alpha(if (canToggle) 1f else 0.3f)) {
                            // The switch has no handler of its own, because the toggleable row
                            // around it takes the click.
                            SwitchMMD(on, null)
                        }
                    }
                    SquareKey(Words.of(R.string.settings_tab_move_up, name), index > 0, {
                        // Removes the tab and reinserts it one slot earlier, so [3, 1, 2] at index
                        // 1 becomes [1, 3, 2]; the up key is disabled at index 0 and the down key
                        // at the last index.
                        order.removeAt(index)
                        order.add(index - 1, tab)
                        GalratorApp.settings.update { copy(tabOrder = order.toList()) }
                    }) { TextMMD("\u2191") }
                    SquareKey(Words.of(R.string.settings_tab_move_down, name), index < order.lastIndex, {
                        order.removeAt(index)
                        order.add(index + 1, tab)
                        GalratorApp.settings.update { copy(tabOrder = order.toList()) }
                    }) { TextMMD("\u2193") }
                }
                RowDivider()
            }
        }
    }

}
