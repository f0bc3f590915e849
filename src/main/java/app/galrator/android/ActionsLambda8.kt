/*
 * Changes the up-next list in library data for one episode, or sets its clean-listening flag,
 * chosen by the case id. Cases 0 to 3 take the current `LibraryData` and return an edited copy.
 * Cases 4 and above take a Boolean.
 */
package app.galrator.android

import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData

/** Episode actions, picked by [classId]. */
internal class ActionsLambda8(private val episode: Episode, private val classId: Int) : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? {
    when (classId) {
      0 -> return (p1 as LibraryData).copy(
    upNext = p1.upNext - episode.id
  )
      1 -> return (p1 as LibraryData).copy(
    upNext = p1.upNext + episode.id
  )
      2 -> return (p1 as LibraryData).copy(
    upNext = p1.upNext - episode.id
  )
      // Drops every entry up to and including this episode. For [a, b, c] and b the result is [c].
      // If the id is absent, `indexOf` gives -1 and nothing is dropped.
      3 -> return (p1 as LibraryData).copy(
    upNext = p1.upNext.drop(p1.upNext.indexOf(episode.id) + 1)
  )
      4 -> {
    val id = episode.id
    val clean = p1 as Boolean
    Actions.setCleanListening(id, clean)
  }
      else -> {
    val id = episode.id
    val clean = p1 as Boolean
    Actions.setCleanListening(id, clean)
  }
    }
    return Unit
  }
}
