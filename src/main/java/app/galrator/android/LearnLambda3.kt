/*
 * Packs a string and a branch number into a one-argument function. invoke picks the branch by
 * classId, casts its argument to the type that branch needs and applies value to it, so an
 * argument of the wrong type throws ClassCastException. Most branches return an edited copy of
 * ShowRules, Episode, Settings.Values or LibraryData. The rest fill a JSON builder or semantics
 * block, or call lib and player, and return Unit. Any classId without its own branch sets endpoint
 * in Settings.Values.
 */
package app.galrator.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription

import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryLambda12
import app.galrator.android.model.LibraryLambda6
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Podcast
import app.galrator.android.model.Playlist
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules

import kotlin.io.keptAfterUnfollow
import kotlin.io.lib
import kotlin.io.player
import kotlin.time.withMode

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * classId is a val fixed at construction, so one instance always takes the same branch, and value
 * is the only data it carries.
 */
class LearnLambda3(
    val value: String,
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(defaultArg: Any?): Any? =
        when (classId) {
            // Removes every lesson whose kind is skippedChapter and whose text equals value; the
            // other lessons keep their order.
            0 ->
                (defaultArg as ShowRules).copy(lessons = defaultArg.lessons.filterNot { l ->  l.kind == "skippedChapter" && l.text == value } )
            1 ->
                (defaultArg as Episode).copy(title = value)
        // Sets two fields at once: provider to a fixed string and apiKey to value.
        28 ->
            (defaultArg as Settings.Values).copy(
            provider = "gemini",
                apiKey = value)
        // Sets enabled on the rules stored under value, then refreshes skips for the player's
        // current episode; with no current episode id the refresh is not called.
        27 -> {
            val  n = defaultArg as Boolean
            lib.updateRules(value, {r: ShowRules -> r.copy(enabled = n) });
            (player.ui.value.episodeId)?.let { player.refreshSkips(it) }
            Unit
        }
        26 ->
            (defaultArg as ShowRules).copy(name = value)
        25 ->
            (defaultArg as ShowRules).copy(subtitle = value)
        24 -> (defaultArg as ShowRules).withMode(value)

        // Returns a String, not an Episode: value prefixed to the episode id, so value "ep-" and
        // id "42" give "ep-42".
        23 ->
            value + (defaultArg as Episode).id
        22 -> {
            val set = defaultArg as Set<*>
            // Passes value and the received set to lib.edit, wrapped as shown, and returns Unit.
            lib.edit(LibraryLambda6(2, value, LibraryLambda12(1, set)))
            Unit
        }

        // Cases 21, 20, 19, 16, 15, 14 and 13 are identical: each sets the node's content
        // description to value.
        21 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        20 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        19 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        18 ->
            (defaultArg as ShowRules).copy(title = value)
        17 ->
            (defaultArg as Settings.Values).copy(
            voice = value)
        16 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        15 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        14 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        13 -> {
            val sem =
                    defaultArg as SemanticsConfiguration
            sem.contentDescription = value
            Unit
        }
        // Removes value from upNext and leaves the rest of the library unchanged.
        12 ->
            (defaultArg as LibraryData).copy(upNext = defaultArg.upNext - value)
        11 ->
            (defaultArg as LibraryData).copy(
            playlists = defaultArg.playlists.filterNot { it: Playlist ->  it.id == value } )
        // Renames the rules of every followed podcast to value; unfollowed podcasts are returned
        // unchanged.
        10 ->
            (defaultArg as LibraryData).copy(
            podcasts = defaultArg.podcasts.map { p: Podcast -> if (p.followed) p.copy(rules = p.rules.copy(name = value)) else p } )
        7 ->
            (defaultArg as Settings.Values).copy(
            model = value)
        // Prunes the library while treating value as an episode id that must be kept.
        8 -> {
            val d = defaultArg as LibraryData
            val podcastIds = d.podcasts.mapTo(HashSet()) { it.id }
            val followedIds = d.podcasts.filter { it.followed }.mapTo(HashSet()) { it.id }
            val playlistEpisodeIds = HashSet<String>()
            for (playlist in d.playlists) {
                playlistEpisodeIds.addAll(playlist.episodeIds)
            }
            val episodes = LinkedHashMap<String, Episode>()
            for ((key, e) in d.episodes) {
                // Drops episodes whose podcast is gone from the library, unless they are
                // downloaded.
                if (e.podcastId !in podcastIds && !e.isDownloaded) continue
                // episodes of unfollowed shows go unless something still refers to them
                if (e.podcastId !in followedIds && !e.isDownloaded && !e.editRequested && !(e.position > 0.0)
                    && e.state == EditState() && e.id != value && e.id !in playlistEpisodeIds) continue
                episodes[key] = e
            }
            val shownPodcastIds = episodes.values.mapTo(HashSet()) { it.podcastId }
            // A podcast survives if it is followed or if at least one kept episode belongs to it.
            val podcasts = d.podcasts.filter { it.followed || it.id in shownPodcastIds }
            // When nothing was removed, d itself is returned rather than an equal copy. For
            // example, 10 episodes and 3 podcasts all kept give back d.
            if (episodes.size != d.episodes.size || podcasts.size != d.podcasts.size) {
                // upNext and playlist entries are filtered against the kept keys, so none points
                // at a removed episode.
                d.copy(
                    podcasts = podcasts,
                    episodes = episodes,
                    upNext = d.upNext.filter { it in episodes },
                    playlists = d.playlists.map { p -> p.copy(episodeIds = p.episodeIds.filter { it in episodes }) },
                )
            } else {
                d
            }
        }
        // Unfollows the show whose id is value.
        9 -> {
            val d = defaultArg as LibraryData
            val episodes = LinkedHashMap<String, Episode>()
            for ((key, e) in d.episodes) {
                // Removes that show's episodes unless keptAfterUnfollow returns true for them.
                if (e.podcastId == value && !keptAfterUnfollow(e)) continue
                episodes[key] = e
            }
            // the show stays, unfollowed, while any of its episodes are kept
            val podcasts =
                if (episodes.values.any { it.podcastId == value })
                    // If one kept episode of show value remains, the show stays with followed
                    // false; if none remains, it is removed from podcasts.
                    d.podcasts.map { p -> if (p.id == value) p.copy(followed = false) else p }
                else
                    d.podcasts.filterNot { it.id == value }
            d.copy(
                podcasts = podcasts,
                episodes = episodes,
                upNext = d.upNext.filter { it in episodes },
                playlists = d.playlists.map { p -> p.copy(episodeIds = p.episodeIds.filter { it in episodes }) },
            )
        }

        // Appends {"type":"text","text":{"content":…}} to the array; the inner object is filled by
        // a new instance with classId 6 run on the nested builder.
        5 -> {
            val list =
                    defaultArg as kotlinx.serialization.json.JsonArrayBuilder
            list.add(kotlinx.serialization.json.buildJsonObject {
                put("type", "text")
                putJsonObject("text") { LearnLambda3(value, 6).invoke(this) }
            });
            Unit
        }
        6 -> {
            val text =
                    defaultArg as kotlinx.serialization.json.JsonObjectBuilder
            // Caps content at 1900 characters: a 2500-character value keeps its first 1900, and a
            // shorter one is kept whole.
            text.put("content", value.take(1900 ));
            Unit
        }
        4 -> {
            val list =
                    defaultArg as kotlinx.serialization.json.JsonArrayBuilder
            // Appends a one-key object {"text": value} to the array.
            list.add(kotlinx.serialization.json.buildJsonObject { put("text", value) });
            Unit
        }
        3 -> {
            val contents =
                    defaultArg as kotlinx.serialization.json.JsonObjectBuilder
            // Stores value as the string field thinkingLevel.
            contents.put("thinkingLevel", value);
            Unit
        }
        2 -> {
            val contents =
                    defaultArg as kotlinx.serialization.json.JsonObjectBuilder
            contents.put(
                "parts", kotlinx.serialization.json.buildJsonArray {
                    add(buildJsonObject {
                        put(
                            "text",
                            value
                        )
                    })
                }
            );
            Unit
        }
        else ->
            (defaultArg as Settings.Values).copy(
            endpoint = value)
        }

}
