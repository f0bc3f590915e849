/*
 * Serves a USB-connected Mac read-only JSON and audio through a content provider, and accepts one
 * kind of write: playback progress. Every entry point first runs checkCaller, which admits only
 * the shell or root uid and refuses while the package move is underway. openFile dispatches on the
 * first path segment, builds a JSONObject from the shared library, settings and player, and hands
 * it back through a temporary file descriptor. Audio is the exception: its descriptor opens the
 * downloaded file directly. call routes progress writes into progress, which compares timestamps
 * and the live player before updating the library.
 */
package app.galrator.android

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import app.galrator.android.model.Episode
import app.galrator.android.play.PlayerHub
import java.io.File
import java.io.FileNotFoundException
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Mac's way in over the USB cable. Every call is refused unless it comes
 * from the shell or root, and nothing is answered while the app is moving to
 * its new package name.
 *
 * Routes
 *   …/info                                          app and protocol
 *   …/library                                       groups and episode summaries
 *   …/item/{episodeId}                              tracks, chapters, skips, mutes
 *   …/audio/{episodeId}/0                           the downloaded episode
 *   …/transcript/{episodeId}                        lines and words
 *   call("progress", {id, at, position?, played?})  position/played
 */
class MacLink : ContentProvider() {

    override fun onCreate() = true

    /**
     * Throws rather than returning, so every caller's work stops before touching any app state;
     * SecurityException covers the uid test and IllegalStateException covers the move check.
     */
    fun checkCaller() {
        // 2000 is the shell (ADB) uid, 0 is root.
        val uid = Binder.getCallingUid()
        if (uid != 2000 && uid != 0)
            throw SecurityException("CompactCast's Mac link only answers the USB cable")
        check(Move.state == Move.State.NONE) { "CompactCast is moving to its new package name" }
    }

    // ── bytes out ────────────────────────────────────────────────────────

    override fun getType(uri: Uri): String? {
        checkCaller()
        // An audio route reports the file's mime type, or null when the episode is unknown or has
        // no local file. An empty path is null, and every other first segment, unknown ones
        // included, is reported as JSON.
        return when (uri.pathSegments.firstOrNull()) {
            "audio" -> episode(uri.pathSegments.getOrNull(1))
                ?.let { GalratorApp.lib.localFile(it)?.mimeOf() }
            null -> null
            else -> "application/json"
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        checkCaller()
        // Any mode but exactly "r", such as "rw" or "w", is refused before the path is looked at.
        if (mode != "r") throw SecurityException("Read only")
        val segments = uri.pathSegments
        val id = segments.getOrNull(1)
        val answer: JSONObject = when (segments.firstOrNull()) {
            "info" -> JSONObject().put("protocol", 1).put("app", "CompactCast")
                .put("package", "app.kompakt.podcasts")
                .put("version", "1.0.64").put("kind", "podcast")
            "library" -> {
                val lib = GalratorApp.lib
                lib.state.value
                val settings = GalratorApp.settings.v
                // The in-progress list is taken as is; the feed and downloads lists are then
                // filtered against the ids already seen.
                val inProgress = lib.views().inProgress
                // Each episode is listed only in the first group that has it.
                val seen = inProgress.mapTo(HashSet()) { it.id }
                val feed = lib.sortFeed(settings.feedSort, lib.myFeed()).filter { it.id !in seen }
                seen += feed.map { it.id }
                // Downloads also drop episodes already marked played.
                val downloads = lib.views().downloads.filter { it.id !in seen && !it.played }
                val groups = JSONArray()
                val items = JSONObject()
                for ((title, episodes) in listOf(
                    "In progress" to inProgress,
                    "My Feed" to feed,
                    "Downloads" to downloads)) {
                    // Empty groups are left out, so the groups array may hold fewer than three
                    // entries.
                    if (episodes.isEmpty()) continue
                    groups.put(JSONObject().put("title", title)
                        .put("items", JSONArray(episodes.map { it.id })))
                    for (episode in episodes) items.put(episode.id, episode.summary())
                }
                JSONObject()
                    .put("updatedAt", System.currentTimeMillis())
                    .put("groups", groups)
                    .put("items", items)
            }
            "item" -> {
                val episode = episode(id) ?: throw FileNotFoundException("No episode $id")
                val lib = GalratorApp.lib
                val player = GalratorApp.player
                val settings = GalratorApp.settings.v
                val file = lib.localFile(episode)?.takeIf { it.exists() }
                val analysis = lib.analysis(episode.id)
                // An analysis duration counts only when it is above zero. Otherwise the episode's
                // own duration is used, and when both are null the track carries no duration key.
                val duration = analysis?.duration?.takeIf { it > 0 } ?: episode.duration
                episode.summary().put("id", episode.id)
                    .put("tracks", JSONArray().apply {
                        // Only a file that exists on disk yields a track, so an episode that is
                        // not downloaded answers with an empty tracks array.
                        if (file != null) put(JSONObject().put("path", "audio/${episode.id}/0")
                            .put("type", file.mimeOf()).apply { duration?.let { put("duration", it) } })
                    })
                    .put("speed", lib.podcast(episode.podcastId)?.rules?.speed
                        ?: settings.speed)
                    .put("skipBack", settings.skipBack)
                    .put("skipAhead", settings.skipForward)
                    .put("chapters", JSONArray(PlayerHub.chaptersFor(episode).map {
                        JSONObject().put("title", it.title).put("start", it.start) }))
                    .put("skips", JSONArray(player.skipsFor(episode).map {
                        JSONObject().put("start", it.start).put("end", it.end)
                            .apply { it.kind?.let { kind -> put("kind", kind) } } }))
                    .put("mutes", JSONArray(player.mutesFor(episode).map {
                        JSONObject().put("start", it.start).put("end", it.end) }))
            }
            "audio" -> {
                val episode = episode(id) ?: throw FileNotFoundException("No episode $id")
                // Only track index "0" is valid; "audio/{id}/1", or a path with no third segment,
                // is not found.
                if (segments.getOrNull(2) != "0") throw FileNotFoundException("An episode has one track")
                val file = GalratorApp.lib.localFile(episode)?.takeIf { it.exists() }
                    ?: throw FileNotFoundException("Not downloaded")
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            }
            "transcript" -> {
                val episode = episode(id) ?: throw FileNotFoundException("No episode $id")
                val lib = GalratorApp.lib
                val edit = lib.analysis(episode.id)
                val shown = lib.shown(episode.id)
                JSONObject().put("id", episode.id)
                    .put("source", if (edit?.transcript?.isNotEmpty() == true) "edit"
                                   else if (shown?.transcript?.isNotEmpty() == true) "show" else "none")
                    .put("lines", JSONArray((shown?.transcript ?: emptyList()).map {
                        JSONArray().put(it.start).put(it.end).put(it.text) }))
                    .put("words", JSONArray((edit?.wordTimings ?: emptyList()).map {
                        JSONArray().put(it.start).put(it.end).put(it.text) }))
            }
            else -> throw FileNotFoundException("Unknown: ${uri.path}")
        }
        return answer.json()
    }

    /**
     * A null id gives null without a library lookup, so openFile turns it into "No episode null".
     */
    fun episode(id: String?) = id?.let { GalratorApp.lib.episode(it) }

    /**
     * The subtitle falls back to an empty string when the podcast is unknown. playable is true
     * only when a local file exists. The episode's artwork wins over the podcast's, and artUrl is
     * omitted when neither is set.
     */
    fun Episode.summary(): JSONObject {
        val out = JSONObject()
        out.put("title", title)
        val lib = GalratorApp.lib
        out.put("subtitle", lib.podcast(podcastId)?.title ?: "")
        duration?.let { out.put("duration", it) }
        out.put("position", position)
        out.put("played", played)
        lastPlayedAt?.let { out.put("lastPlayedAt", it) }
        out.put("playable", lib.localFile(this)?.exists() == true)
        (artworkUrl ?: lib.podcast(podcastId)?.artworkUrl)?.let { out.put("artUrl", it) }
        return out
    }

    fun JSONObject.json(): ParcelFileDescriptor {
        val dir = File(context!!.cacheDir, "maclink")
        dir.mkdirs()
        // createTempFile picks a unique name, so concurrent answers in the same directory do not
        // overwrite each other.
        val file = File.createTempFile("answer", ".json", dir)
        return try {
            // A handle to an unlinked file: the bytes flow once, then are gone.
            file.writeText(toString())
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } finally {
            // Runs whether writing succeeds or throws, so no answer file is left in the cache; the
            // already-opened descriptor still reads the bytes.
            file.delete()
        }
    }

    // ── bytes in: progress, and nothing else ─────────────────────────────

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        checkCaller()
        // Any exception inside, such as a malformed JSON arg or a failing library call, becomes an
        // ok=false reply carrying its message. The caller therefore always gets a Bundle whose
        // "json" string holds the reply.
        val result = runCatching {
            if (method != "progress") return@runCatching JSONObject().put("ok", false)
                .put("error", "unknown method")
            // A null arg parses as an empty object, which then fails with "unknown id" because
            // optString returns an empty string.
            progress(JSONObject(arg ?: "{}"))
        }.getOrElse { JSONObject().put("ok", false).put("error", it.message ?: "failed") }
        return Bundle().apply { putString("json", result.toString()) }
    }

    /** A playing player wins; an older write is refused; a played episode only
     *  takes the new time. Returns the episode's resulting state. */
    fun progress(body: JSONObject): JSONObject {
        val lib = GalratorApp.lib
        val id = body.optString("id")
        val episode = episode(id) ?: return JSONObject().put("ok", false)
            .put("error", "unknown id")
        fun state(ok: Boolean, error: String? = null): JSONObject {
            // Re-reads the episode after any update, so the reply shows the stored result, and
            // falls back to the earlier snapshot if the lookup now fails.
            val current = episode(id) ?: episode
            val out = JSONObject().put("ok", ok).put("position", current.position).put("played", current.played)
            current.lastPlayedAt?.let { out.put("lastPlayedAt", it) }
            if (error != null) out.put("error", error)
            return out
        }
        val player = GalratorApp.player
        val live = player.ui.value
        // The check applies only while this episode is both loaded and playing; a paused player
        // for the same episode still accepts the write.
        if (live.episodeId == id && live.playing) return state(false, "playing")
        val writtenAt = body.optLong("at", 0L)
        // The write must be strictly newer. For example, at=1000 against a stored lastPlayedAt of
        // 1000 is refused, and a missing at (read as 0) is refused even when lastPlayedAt is null,
        // because 0 <= 0.
        if (writtenAt <= (episode.lastPlayedAt ?: 0L)) return state(false, "older")
        val played = body.optBoolean("played", false)
        val rawPosition = body.optDouble("position", episode.position)
        val timeline = asTime(rawPosition)
        // When asTime yields null, the stored position is kept rather than the raw value.
        val position = timeline ?: episode.position
        // When played is true, the body's position is ignored and only the played flag and
        // timestamp change. An episode already played keeps its position and only takes the new
        // timestamp.
        if (played) {
            lib.markPlayed(id, true)
            lib.updateEpisode(id) { it.copy(lastPlayedAt = writtenAt) }
        } else if (episode.played) {
            lib.updateEpisode(id) { it.copy(lastPlayedAt = writtenAt) }
        } else {
            lib.updateEpisode(id) { it.copy(position = position, lastPlayedAt = writtenAt) }
            // Move the open player too, unless it has started playing meanwhile.
            if (live.episodeId == id) Handler(Looper.getMainLooper()).post {
                if (!player.ui.value.playing) player.seek(position)
            }
        }
        return state(true)
    }

    // ── goodbye ──────────────────────────────────────────────────────────

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? {
        checkCaller(); return null
    }
    override fun insert(uri: Uri, v: ContentValues?): Uri? {
        checkCaller(); return null
    }
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?): Int {
        checkCaller(); return 0
    }
    override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int {
        checkCaller(); return 0
    }

    companion object {
        /**
         * The extension is lowercased, so "MP3" and "mp3" match alike; any extension not listed,
         * including none, is reported as audio/mpeg.
         */
        fun File.mimeOf() = when (extension.lowercase()) {
            "m4a", "mp4", "aac" -> "audio/mp4"
            "ogg", "oga" -> "audio/ogg"
            "opus" -> "audio/opus"
            else -> "audio/mpeg"
        }
    }
}
