/*
 * Draws the screen on top of the stack: ScreenContent picks the page for each Screen variant, and
 * GonePage stands where a page is not in the build (or names something no longer there): it says
 * so and offers the way back.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen

/**
 * Draws [top] with [nav]. JOIN HOOK: each branch that shows GonePage is pointed at its screen
 * as that comes into the build (Home: HomeScreen(nav, null), Tab: HomeScreen(nav, top.index),
 * Episode: EpisodeScreen(nav, id), ...).
 */
@Composable
fun ScreenContent(top: Screen, nav: Nav) {
    when (top) {
        Screen.Home -> HomeScreen(nav, null)
        is Screen.Tab -> HomeScreen(nav, top.index)
        Screen.Playing -> PlayingScreen(nav)
        is Screen.Episode -> EpisodeScreen(nav, top.episodeId)
        is Screen.Show -> ShowScreen(nav, top.podcastId)
        is Screen.ShowPreview -> ShowPreviewScreen(nav, top.result)
        is Screen.ShowSettings -> ShowSettingsScreen(nav, top.podcastId)
        is Screen.ShowSettingsPart -> ShowSettingsPartScreen(nav, top.podcastId, top.part)
        is Screen.PlaylistView -> PlaylistScreen(nav, top.playlistId)
        is Screen.AddToPlaylist -> AddToPlaylistScreen(nav, ArrayList(top.episodeIds.mapNotNull { GalratorApp.lib.episode(it) }))
        Screen.Snips -> SnipsScreen(nav)
        is Screen.SnipEdit -> SnipEditScreenRecompose(nav, top.episodeId, top.at, top.snipId)()
        is Screen.SpeakerName -> SpeakerNameScreen(nav, top.episodeId, top.speaker)
        Screen.EpisodeSearch -> EpisodeSearchScreen(nav)
        Screen.Add -> AddScreen(nav)
        Screen.Settings -> SettingsScreen(nav)
        Screen.SettingsSearch -> SettingsSearchScreen(nav)
        Screen.SettingsPlayback -> SettingsPlaybackScreen(nav)
        Screen.SettingsBackground -> SettingsBackgroundScreen(nav)
        Screen.SettingsAi -> SettingsAiScreen(nav)
        Screen.SettingsEditor -> SettingsEditorScreen(nav)
        Screen.SettingsTranscription -> SettingsTranscriptionScreen(nav)
        Screen.SettingsClean -> SettingsCleanScreen(nav)
        Screen.SettingsFeed -> SettingsFeedScreen(nav)
        Screen.SettingsLook -> SettingsLookScreen(nav)
        Screen.SettingsTabs -> SettingsTabsScreen(nav)
        is Screen.SettingsPick -> SettingsPickScreen(nav, top.key)
        Screen.SettingsSnips -> SettingsSnipsScreen(nav)
        Screen.SettingsHidden -> SettingsHiddenScreen(nav)
        Screen.SettingsAbout -> SettingsAboutScreen(nav)
        Screen.SettingsLegal -> SettingsLegalScreen(nav)
        is Screen.LegalDoc -> Document.entries.firstOrNull { it.id == top.documentId }?.let { DocumentScreen(nav, it) } ?: GonePage(nav, top.documentId)
        Screen.Coffee -> CoffeeScreen(nav)
        Screen.Report -> ReportScreen(nav)
        Screen.SignIn -> SignInScreen(nav)
        Screen.GroqKey -> GroqKeyScreen(nav)
        Screen.GeminiKey -> GeminiKeyScreen(nav)
        Screen.ScanSetup -> ScanSetupScreen(nav)
        is Screen.Instructions -> InstructionsScreen(nav, top.showId)
        is Screen.SnipTool -> SnipToolScreen(nav, top.toolId)
        Screen.Welcome -> WelcomeScreen(nav)
    }
}

/** A page whose content is gone: [arg] names what was asked for; back returns to the page before. */
@Composable
fun GonePage(nav: Nav, arg: String) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(arg, nav)
        Note("This page is gone.")
        if (nav.stack.size > 1) ActionRow("Back", nav::back)
    }
}
