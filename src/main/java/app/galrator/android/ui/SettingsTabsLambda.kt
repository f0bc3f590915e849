/*
 * Copies the settings with one tab's visibility changed: remove true takes the tab out of
 * hiddenTabs and false adds it, so tab 2 with false hides it.
 */
package app.galrator.android.ui

import app.galrator.android.model.Settings

internal class SettingsTabsLambda(
    private val tab: Int,
    private val remove: Boolean
) : Function1<Settings.Values, Settings.Values> {
    override fun invoke(old: Settings.Values) =
        // Tab 4 has its own switch (snipsTab) instead of an entry in hiddenTabs
        if (tab == 4) old.copy(snipsTab = remove)
        else old.copy(hiddenTabs = if (remove) old.hiddenTabs - tab else old.hiddenTabs + tab)
}
