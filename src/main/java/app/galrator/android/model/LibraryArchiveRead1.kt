/*
 * Merges the on-disk episode archive into the in-memory library state. The file is decoded as a
 * map from episode id to episode. Any read or decode failure becomes null and takes the failure
 * branch. On success, the merge runs under the library's monitor so it can't interleave with other
 * synchronized state edits. Afterwards the decoded map is kept as writtenArchive and archiveIn is
 * set.
 */
package app.galrator.android.model

import android.os.SystemClock
import android.util.Log
import java.io.File
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Reads the archive file and adds the episodes of followed podcasts that the
 * library doesn't hold yet. An archive that can't be read is reported, copied
 * aside, and marks the library as unreadable.
 */
internal suspend fun Library.archiveRead() {
    val t0 = SystemClock.elapsedRealtime()
    // runCatching turns a missing or unreadable file into null, which is handled the same way as
    // bad JSON.
    val text = runCatching { archiveFile.readText() }.getOrNull()
    val read = text?.let {
        runCatching { Library.json.decodeFromString(MapSerializer(String.serializer(), Episode.serializer()), it) }.getOrNull()
    }
    if (read == null) {
        Problems.note("Reading the archive", IllegalStateException("archive.json couldn't be read"))
        // Keep a copy of the broken file.
        runCatching { archiveFile.copyTo(File(dir, "archive-unreadable-${System.currentTimeMillis()}.json")) }
        archiveLost = true
        // While unreadable is set, cleanUp returns early, so no downloads are deleted.
        unreadable = true
    } else {
        synchronized(this) {
            val cur = _state.value
            val followed = cur.podcasts.filter { it.followed }.map { it.id }.toHashSet()
            // Only episodes of followed podcasts that memory doesn't hold already.
            val nils = read.filter { (id, e) -> e.podcastId in followed && id !in cur.episodes }
            if (nils.isNotEmpty()) {
                // If a key appeared in both maps, the right-hand map would win, so entries already
                // in memory take precedence.
                val next = cur.copy(episodes = nils + cur.episodes)
                _state.value = next
                // Because of the identity check, written moves forward only when it was this exact
                // state object.
                if (written === cur) written = next
            }
            writtenArchive = read
            archiveIn = true
        }
        // text can't be null here, because read is non-null only when text was. The integer
        // division counts characters, so 5,000 characters gives 4.
        val kb = text.length / 1024
        val ms = SystemClock.elapsedRealtime() - t0
        Log.i("Galrator", "Archive: ${kb} KB, ${read.size} episodes, read in ${ms} ms")
    }
}
