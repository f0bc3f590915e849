/*
 * Frees storage in stages. First it waits for the archive, then deletes unwanted downloads and
 * orphan episode files. Next it clears localFile on episodes whose download is gone, then sweeps
 * the sidecar directories. Each stage reads data again, so the sweeps see the state left by the
 * edit.
 */
package app.galrator.android.model

import java.io.File

/**
 * Deletes the downloads of episodes played more than a day ago or dismissed,
 * then stray files in the episode, analysis and published directories.
 * The episode [keep] is never evicted.
 */
suspend fun Library.cleanUp(keep: String? = null) {
    awaitArchive()
    // Nothing is deleted while the archive couldn't be read.
    if (unreadable) return
    // The cutoff is 24 hours before now. A played episode with a null playedAt counts as 0, so it
    // is always past the cutoff.
    val graceMs = System.currentTimeMillis() - 24L*3600*1000
    // Episodes with an edit requested or listed in awaitingUndo are kept even when played or
    // dismissed.
    val evict = data.episodes.values.filter { e ->
        e.isDownloaded && e.id != keep && !e.editRequested && e.id !in awaitingUndo &&
            ((e.played && (e.playedAt ?: 0) < graceMs) || e.dismissed)
    }
    deleteDownloads(evict.map { it.id })

    // Episode files no episode points at, once they are an hour old.
    val bound = data.episodes.values.mapNotNull { it.localFile }.toHashSet()
    // The one-hour grace is 3,600,000 ms.
    val graceWatchMs = System.currentTimeMillis() - 3600_000
    episodesDir.listFiles()?.forEach { file ->
        if (file.name !in bound && file.lastModified() < graceWatchMs) file.delete()
    }

    // Clears localFile for episodes that are no longer downloaded, except for keep.
    edit { d -> d.copy(episodes = d.episodes.mapValues { (id, e) ->
        if (id != keep && e.localFile != null && !e.isDownloaded) e.copy(localFile = null) else e
    }) }

    // Sidecar files whose episode doesn't need them; unfinished .tmp files
    // are left alone for an hour.
    fun swept(dir: File, keep: (String) -> Boolean) =
        dir.listFiles()?.forEach { file ->
            if ((file.extension != "tmp" || file.lastModified() < graceWatchMs) && !keep(file.nameWithoutExtension)) file.delete()
        }
    // Analysis files survive only while their episode still has a localFile, which the edit above
    // has just cleared for deleted downloads.
    swept(analysisDir)    { data.episodes[it]?.localFile != null }
    // Published files survive as long as their episode exists.
    swept(publishedDir) { episodeId -> data.episodes[episodeId] != null }
}
