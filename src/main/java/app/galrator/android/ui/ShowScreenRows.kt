/*
 * Small Compose pieces for the show, playlist and settings screens, each turning app state into
 * text drawn through TextMMD. They read shared state such as GalratorApp.settings and
 * SnipExport's connection status while composing, so that text is rebuilt whenever recomposition
 * happens.
 */
package app.galrator.android.ui

import com.calralin.mmd.components.text.TextMMD
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

/**
 * One line with the show's current mode, its new-episode policy and its feed limit.
 * The limit is left out when new episodes are ignored.
 */
@Composable
internal fun ShowInfo(show: Podcast) {
    // The mode shown is the one WorkService.rulesNow returns for the show's rules and language,
    // not a field read straight from show.rules.
    val mode = SnipWriter.rulesNow(show.rules, show.language).mode
    // A per-show feed limit wins over the app-wide setting; with no show limit and a setting of 5,
    // perFeed is 5.
    val perFeed = show.rules.feedLimit ?: GalratorApp.settings.v.feedLimit
    // listOfNotNull drops the limit part when it is null, so with the policy "ignore" only two
    // parts are joined by " · ". A negative limit reads as no limit, and 3 picks the plural "up to
    // 3".
    TextMMD(listOfNotNull(modeName(mode),
                       policyLabel(show.rules.newEpisodes, mode),
        if (show.rules.newEpisodes == "ignore") null
        else if (perFeed < 0) Words.of(R.string.home_feed_no_limit)
        else Words.many(R.plurals.home_feed_up_to, perFeed, Words.number(perFeed))
    ).joinToString(" · ").withExplicit(show.explicit),
        Modifier.padding(horizontal = Space.Margin, vertical = 12.dp),
        inlineContent = ExplicitMark, style = MaterialTheme.typography.labelMedium)
    Hairline()
}

/** Name and episode count of a playlist, filling the free width of its row. */
@Composable
internal fun RowScope.PlaylistRow(playlist: Playlist) {
    // Weight 1f lets the column take whatever row width its siblings leave.
    Column(Modifier.weight(1f)) {
        TextMMD(playlist.name, fontWeight = FontWeight.Bold, maxLines = 2,
            style = MaterialTheme.typography.titleSmall)
        // The plural form follows the number of episode ids, so 1 and 3 pick different wordings.
        TextMMD(Words.many(R.plurals.home_episodes, playlist.episodeIds.size, Words.number(playlist.episodeIds.size)),
            Modifier.padding(top = 2.dp), style = MaterialTheme.typography.labelMedium)
    }
}

/** Link to one settings tab, opening that part of the settings. */
@Composable
internal fun SettingsTabLink(index: Int, nav: Nav) {
    // The index must lie within Settings.TAB_NAMES; a tap opens the tabs settings, where the tab is
    // turned on.
    SettingsLink(Settings.TAB_NAMES[index], null) { nav.open(Screen.SettingsTabs) }
}

/** Label of the snip folder button; it offers another folder once one is connected. */
@Composable
internal fun SnipFolderRow(tool: SnipExport.Tool) {
    // The connection check is made on every recomposition, so the label changes once a folder is
    // connected.
    TextMMD(Words.of(if (SnipExport.isConnected(tool)) R.string.snips_choose_other_folder else R.string.snips_choose_folder))
}

/** Hands a button's row content through unchanged. */
@Composable
internal fun RowScope.ButtonContent(content: @Composable RowScope.() -> Unit) {
    content()
}
