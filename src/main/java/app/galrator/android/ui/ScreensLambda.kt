/*
 * Gathers many small one-argument functions into a single class and picks one by classId on every
 * call. The argument is cast to the type that case expects, so a wrong type throws
 * ClassCastException. The cases fall into groups: list-key builders matching the prefixes in
 * HomeListContent, copiers for Settings.Values and ShowRules, switches that push an
 * ActionsSettingUpdate to the app settings, bulk actions on id sets, search-result parsing and
 * WebView teardown. Cases that act only for their effect return Unit.
 */
package app.galrator.android.ui

import android.view.View
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsConfiguration
import app.galrator.android.Actions
import app.galrator.android.ActionsSettingUpdate
import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.edit.SnipExport
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.Episode
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.galrator.android.play.PlayerHub
import app.galrator.android.play.refreshSkips
import kotlinx.coroutines.launch
import app.kompakt.podcasts.R
import kotlin.collections.IndexedValue

class ScreensLambda(private val classId :Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            // Returns a copy of the settings with only the editor changed and leaves the input as
            // it is.
            26 -> (p1 as Settings.Values).copy(editor = "gemini")
            27 -> (p1 as Settings.Values).copy(editor = "chatgpt")
            // Uses the same "a" prefix as the ungrouped feed key in HomeListContent.
            2 -> "a" + (p1 as Episode).id
            25 -> {
                // Writes the new switch state. This case, like 24, 20 and the else case, does not
                // touch the player.
                GalratorApp.settings.update(ActionsSettingUpdate(
                        23,
                        p1 as Boolean
                    ))
                Unit
            }
            3 -> "w" + (p1 as Episode).id
            22 -> {
                GalratorApp.settings.update(ActionsSettingUpdate(
                        20,
                        p1 as Boolean
                    ))
                GalratorApp.player.ui.value.episodeId?.let {
                    // Recomputes skips for the episode that is loaded now, so the new setting
                    // applies at once. With no episode id, nothing is refreshed.
                    Actions.actionScope.launch { GalratorApp.player.refreshSkips(it) }
                }
                Unit
            }
            5 -> "d" + (p1 as Episode).id
            23 -> {
                GalratorApp.settings.update(ActionsSettingUpdate(
                        21,
                        p1 as Boolean
                    ))
                GalratorApp.player.ui.value.episodeId?.let {
                    Actions.actionScope.launch { GalratorApp.player.refreshSkips(it) }
                }
                Unit
            }
            4 -> "pl" + (p1 as Playlist).id
            24 -> {
                GalratorApp.settings.update(ActionsSettingUpdate(
                        22,
                        p1 as Boolean
                    ))
                Unit
            }
            // Builds the key for a row of up to three podcasts: "sg" plus the first podcast's id,
            // which matches the key of the chunked rows.
            6 -> "sg" + (p1 as IndexedValue<List<Podcast>>).value.first().id
            7 -> (p1 as Podcast).id
            0 -> {
                // Passes the whole set in a single call rather than one call per id.
                Actions.markPlayedMany(p1 as Set<String>)
                Unit
            }
            19 -> {
                GalratorApp.settings.update(ActionsSettingUpdate(
                        18,
                        p1 as Boolean
                    ))
                GalratorApp.player.ui.value.episodeId?.let {
                    Actions.actionScope.launch { GalratorApp.player.refreshSkips(it) }
                }
                Unit
            }
            1 -> {
                Actions.deleteMany(p1 as Set<String>)
                Unit
            }
            20 -> {
                GalratorApp.settings.update(ActionsSettingUpdate(
                        19,
                        p1 as Boolean
                    ))
                Unit
            }
            21 -> {
                val enabled = p1 as Boolean
                GalratorApp.settings.update(ActionsSettingUpdate(
                        0,
                        enabled
                    ))
                GalratorApp.player.ui.value.episodeId?.let {
                    Actions.actionScope.launch { GalratorApp.player.refreshSkips(it) }
                }
                // Picks the message that matches the new state, so turning the switch on and off
                // gives different feedback.
                val stringId = if (enabled) R.string.app_clean_listening_on else R.string.app_clean_listening_off
                // Falls back to the built-in English strings when no resources are loaded.
                val resources = Words.resources
                val message = if (resources == null) {
                    // English.names maps the resource id to a name, and English.strings maps that
                    // name to text. A miss at either step yields an empty string, which is then
                    // formatted with no arguments.
                    English.format(arrayOf<Any?>(), English.strings[English.names[stringId]] ?: "")
                } else {
                    resources.getString(stringId)
                }
                Feedback.show(message)
                Unit
            }
            28 -> {
                GalratorApp.settings.update { copy(chatModel = p1 as String) }
                Unit
            }
            8 -> (p1 as Episode).id
            9 -> {(p1 as SemanticsConfiguration)
                 Unit}
            10 -> {
                (p1 as SemanticsConfiguration)
                Unit
            }
            // Steps are 5 seconds, so 10.0 becomes 15.0. Increases have no upper limit here.
            11 -> (p1 as ShowRules).let { it.copy(skipIntroSeconds = it.skipIntroSeconds + 5) }
            12 -> (p1 as ShowRules).let { it.copy(skipOutroSeconds = it.skipOutroSeconds + 5) }
            13 -> (p1 as ShowRules).let {
                // A decrease clamps at zero: 12.0 becomes 7.0, but 3.0 becomes 0.0 rather than
                // -2.0.
                it.copy(
                    skipIntroSeconds = maxOf(0.0, it.skipIntroSeconds - 5),
                )
            }
            14 -> (p1 as ShowRules).let {
                it.copy(
                    skipOutroSeconds = maxOf(0.0, it.skipOutroSeconds - 5),
                )
            }
            // The input is a flat list holding five values per result, so 10 values give 2
            // results. A length that is not a multiple of 5 leaves a short last chunk, and the
            // index reads then throw.
            15 -> (p1 as List<*>).chunked(5).map {
                // Fields come in order: three strings, then an optional one where an empty value
                // becomes null, then a flag that is true only for the value "e".
                SearchResult(
                    it[0] as String,
                    it[1] as String,
                    it[2] as String,
                    (it[3] as CharSequence).ifEmpty { null } as String?,
                    it[4] == "e",
                )
            }
            16 -> {
                (p1 as View).let { it as? WebView }
                    ?.apply {
                        // Loading is stopped before destroy. Views that are not a WebView are
                        // ignored.
                        stopLoading()
                        destroy()
                    }
                Unit
            }
            17 -> (p1 as SearchResult).feedUrl
            18 -> Words.of((p1 as SnipExport.Tool).labelRes)
            else -> {
                // Every classId without its own case lands here, not just one value, and writes
                // this switch.
                GalratorApp.settings.update(ActionsSettingUpdate(
                        24,
                        p1 as Boolean
                    ))
                Unit
            }
        }
    }
}
