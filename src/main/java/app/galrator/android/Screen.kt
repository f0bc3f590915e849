/*
 * Every screen the app can show, as an entry of the Nav back stack. Screens without arguments are
 * objects; the rest are data classes, so two entries with equal arguments are the same screen
 * (Nav.open relies on that for Playing, App keys saved state by toString()).
 */
package app.galrator.android

import app.galrator.android.feeds.SearchResult

/** One entry of the navigation stack: which page to draw and with what arguments. */
sealed class Screen {
    /** The Home page on its default tab. */
    data object Home : Screen()

    /** Home opened on the tab at [index] (Settings tab order). */
    data class Tab(val index: Int) : Screen()

    /** The full player. */
    data object Playing : Screen()

    /** One episode, by [episodeId]. */
    data class Episode(val episodeId: String) : Screen()

    /** A followed show, by [podcastId] (its feed URL). */
    data class Show(val podcastId: String) : Screen()

    /** A show from search or a link, not followed yet. */
    data class ShowPreview(val result: SearchResult) : Screen()

    /** The settings of one followed show. */
    data class ShowSettings(val podcastId: String) : Screen()

    /** One part of a show's settings, named by [part]. */
    data class ShowSettingsPart(val podcastId: String, val part: String) : Screen()

    /** One playlist, by [playlistId]. */
    data class PlaylistView(val playlistId: String) : Screen()

    /** Picks a playlist for the episodes in [episodeIds]. */
    data class AddToPlaylist(val episodeIds: List<String>) : Screen()

    /** The snips list. */
    data object Snips : Screen()

    /** Makes or edits a snip of [episodeId] around [at] seconds; [snipId] null makes a new one. */
    data class SnipEdit(val at: Double, val episodeId: String, val snipId: String?) : Screen()

    /** Names the [speaker] of [episodeId]'s transcript. */
    data class SpeakerName(val episodeId: String, val speaker: Int) : Screen()

    /** Searches the library's episodes. */
    data object EpisodeSearch : Screen()

    /** Adds a podcast: search, link or OPML. */
    data object Add : Screen()

    /** The settings root. */
    data object Settings : Screen()

    /** Searches the settings. */
    data object SettingsSearch : Screen()

    /** Playback settings. */
    data object SettingsPlayback : Screen()

    /** Background-play settings. */
    data object SettingsBackground : Screen()

    /** AI editing settings. */
    data object SettingsAi : Screen()

    /** The AI editor's settings. */
    data object SettingsEditor : Screen()

    /** Transcription settings. */
    data object SettingsTranscription : Screen()

    /** Clean-listening settings. */
    data object SettingsClean : Screen()

    /** Feed settings. */
    data object SettingsFeed : Screen()

    /** Look settings. */
    data object SettingsLook : Screen()

    /** Which Home tabs show, and their order. */
    data object SettingsTabs : Screen()

    /** Picks one value of the setting named by [key]. */
    data class SettingsPick(val key: String) : Screen()

    /** Snips settings. */
    data object SettingsSnips : Screen()

    /** Hidden shows and episodes. */
    data object SettingsHidden : Screen()

    /** About the app. */
    data object SettingsAbout : Screen()

    /** The legal documents list. */
    data object SettingsLegal : Screen()

    /** One legal document, by [documentId]. */
    data class LegalDoc(val documentId: String) : Screen()

    /** The tip page. */
    data object Coffee : Screen()

    /** Report a problem. */
    data object Report : Screen()

    /** ChatGPT sign-in. */
    data object SignIn : Screen()

    /** Enter the Groq key. */
    data object GroqKey : Screen()

    /** Enter the Gemini key. */
    data object GeminiKey : Screen()

    /** Scan a setup QR code. */
    data object ScanSetup : Screen()

    /** The editing instructions of [showId], or the global ones when null. */
    data class Instructions(val showId: String?) : Screen()

    /** Connects one snip tool, by [toolId]. */
    data class SnipTool(val toolId: String) : Screen()

    /** The first-launch welcome. */
    data object Welcome : Screen()
}
