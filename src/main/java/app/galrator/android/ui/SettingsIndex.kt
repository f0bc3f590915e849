/*
 * Resolves settings string resources to text, falling back to bundled English, and turns text into
 * normalized search tokens; `path` builds breadcrumb labels under the AI-editing heading.
 */
package app.galrator.android.ui

import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.kompakt.podcasts.R
import java.text.Normalizer
import java.util.Locale

object SettingsIndex {

    data class Entry(
        val title: String,
        val where: String,
        val screen: Screen,
        val words: String,
    )

    /**
     * Joins the settings_ai_editing title and the given string with " › ", both resolved through
     * `w`.
     */
    fun path(id: Int): String = w(R.string.settings_ai_editing) + " › " + w(id)

    // Falls back to the bundled English strings when no resources are available.
    fun w(id: Int): String {
        val resources = Words.resources
        if (resources == null) {
            val template = English.strings[English.names[id]] ?: ""
            return English.format(emptyArray<Any>(), template)
        }
        return resources.getString(id)
    }

    // Splits text into lowercase, accent-free search tokens.
    internal fun words(text: String): ArrayList<String> {
        // Lowercasing before NFD splits accented letters into base plus combining marks, which
        // `marks` strips, so "Café" becomes "cafe"; ł and ß do not decompose, so they are mapped
        // by hand.
        val normalized = Normalizer.normalize(text.lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(marks, "")
            .replace('\u0142', 'l')
            .replace("ß", "ss")
        // Removing joiners before splitting keeps "wi-fi" as "wifi"; dots stay inside tokens but
        // are trimmed from the ends, so "v1.2." gives "v1.2".
        val tokens = normalized.replace(joiners, "")
            .split(notWords)
            .map { it.trim('.') }
            .filter { it.isNotEmpty() }
        return ArrayList(tokens)
    }

    data class Shown(
        val gemini: Boolean,
        val groq: Boolean,
        val hiddenTabs: Boolean,
        val snipsConnected: Boolean,
        val timeSaved: Boolean,
    )

    val marks = Regex("\\p{Mn}+")
    val joiners = Regex("[-'’]")
    val notWords = Regex("[^\\p{L}\\p{N}.]+")

    /** One entry: its title [t] and detail [d] (0: none), the page [screen] and the page's title [at]. */
    private fun e(t: Int, d: Int, screen: Screen, at: Int) =
        Entry(w(t), w(at), screen, words(w(t) + " " + (if (d == 0) "" else w(d)) + " " + w(at)).joinToString(" "))

    /** Every setting that search can find, with the page that holds it. */
    fun entries(): List<Entry> {
        val play = R.string.settings_playback
        val clean = R.string.settings_clean_listening
        val feed = R.string.settings_tab_my_feed
        val look = R.string.settings_look
        val ai = R.string.settings_ai_editing
        val top = R.string.common_settings
        return listOf(
            e(play, 0, Screen.SettingsPlayback, top),
            e(R.string.settings_speed, 0, Screen.SettingsPick("speed"), play),
            e(R.string.settings_skip_back, 0, Screen.SettingsPick("skipBack"), play),
            e(R.string.settings_skip_ahead, 0, Screen.SettingsPick("skipAhead"), play),
            e(R.string.settings_smart_speed, R.string.settings_smart_speed_detail, Screen.SettingsPlayback, play),
            e(R.string.settings_play_next, 0, Screen.SettingsPlayback, play),
            e(R.string.settings_full_time, R.string.settings_full_time_detail, Screen.SettingsPlayback, play),
            e(R.string.settings_background_play, R.string.settings_background_open_battery, Screen.SettingsBackground, play),
            e(ai, 0, Screen.SettingsAi, top),
            e(R.string.settings_ai_editor, R.string.settings_editor_gemini_detail, Screen.SettingsEditor, ai),
            e(R.string.settings_gemini_key, 0, Screen.GeminiKey, R.string.settings_ai_editor),
            e(R.string.settings_transcription, R.string.settings_transcription_device_detail, Screen.SettingsTranscription, ai),
            e(R.string.settings_groq_key, 0, Screen.GroqKey, R.string.settings_transcription),
            e(R.string.settings_new_shows, 0, Screen.SettingsPick("newShows"), ai),
            e(R.string.settings_your_instructions, 0, Screen.Instructions(null), ai),
            e(R.string.settings_turbo, R.string.settings_turbo_detail, Screen.SettingsAi, ai),
            e(clean, R.string.settings_clean_detail, Screen.SettingsClean, top),
            e(R.string.settings_hide_explicit, R.string.settings_hide_explicit_detail, Screen.SettingsClean, clean),
            e(R.string.settings_gods_name, R.string.settings_gods_name_detail, Screen.SettingsClean, clean),
            e(R.string.settings_skip_sexual, R.string.settings_skip_sexual_detail, Screen.SettingsClean, clean),
            e(R.string.settings_content_summary, R.string.settings_content_summary_detail, Screen.SettingsClean, clean),
            e(R.string.settings_notice_autoplay, R.string.settings_notice_autoplay_detail, Screen.SettingsClean, clean),
            e(feed, 0, Screen.SettingsFeed, top),
            e(R.string.settings_order, 0, Screen.SettingsPick("order"), feed),
            e(R.string.settings_per_show, 0, Screen.SettingsPick("perShow"), feed),
            e(R.string.home_show_new_episodes, 0, Screen.SettingsPick("newEpisodes"), feed),
            e(R.string.settings_check_new, 0, Screen.SettingsPick("refresh"), feed),
            e(R.string.settings_wifi_only, R.string.settings_wifi_only_detail, Screen.SettingsFeed, feed),
            e(R.string.settings_group_feed, R.string.settings_group_feed_detail, Screen.SettingsFeed, feed),
            e(look, 0, Screen.SettingsLook, top),
            e(R.string.settings_tabs, 0, Screen.SettingsTabs, look),
            e(R.string.settings_art_feed, R.string.settings_art_feed_detail, Screen.SettingsLook, look),
            e(R.string.settings_art_shows, R.string.settings_art_shows_detail, Screen.SettingsLook, look),
            e(R.string.settings_art_player, R.string.settings_art_player_detail, Screen.SettingsLook, look),
            e(R.string.settings_notes_links, R.string.settings_notes_links_detail, Screen.SettingsLook, look),
            e(R.string.settings_tab_snips, R.string.settings_snips_note, Screen.SettingsSnips, top),
            e(R.string.settings_snips_auto_send, 0, Screen.SettingsSnips, R.string.settings_tab_snips),
            e(R.string.settings_hidden, 0, Screen.SettingsHidden, top),
            e(R.string.settings_scan_setup_qr, R.string.settings_scan_setup_qr_value, Screen.ScanSetup, top),
            e(R.string.settings_sign_in, 0, Screen.SignIn, top),
            e(R.string.settings_report_problem, 0, Screen.Report, top),
            e(R.string.settings_about, R.string.settings_version, Screen.SettingsAbout, top),
            e(R.string.settings_legal, 0, Screen.SettingsLegal, R.string.settings_about),
        )
    }

    /** The entries whose words begin with every word of [query]; none for a blank query. */
    fun find(query: String): List<Entry> {
        val asked = words(query)
        if (asked.isEmpty()) return emptyList()
        return entries().filter { entry ->
            val own = entry.words.split(' ')
            asked.all { a -> own.any { it.startsWith(a) } }
        }
    }
}
