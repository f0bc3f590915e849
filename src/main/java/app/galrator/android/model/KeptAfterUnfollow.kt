/*
 * Which episodes of a show stay in the library when the show is unfollowed or hidden: those the
 * listener has put something into.
 */
package app.galrator.android.model

/** Whether [episode] is kept after its show is unfollowed: downloaded, in progress, or edit requested or done. */
fun keptAfterUnfollow(episode: Episode): Boolean =
    episode.isDownloaded || episode.isInProgress || episode.editRequested || episode.state.isDone
