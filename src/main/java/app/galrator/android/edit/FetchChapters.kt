/*
 * Fetches from the episode's chaptersUrl; a null URL throws NullPointerException.
 */
package app.galrator.android.edit

import app.galrator.android.feeds.PublishedChapters.fetch
import app.galrator.android.model.Episode

import kotlin.jvm.internal.Ref

suspend fun fetchChapters(episode: Ref.ObjectRef<Episode>): Any {
    return fetch(episode.element.chaptersUrl!!)
}
