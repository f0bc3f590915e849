/*
 * Holds five one-argument transforms behind one function type, picked by the integer given at
 * construction. Each branch casts the untyped input and the stored value to the types it expects,
 * so a mismatched pair throws ClassCastException. The first four branches return updated copies of
 * immutable records or add items to a page builder. The last branch lays out the welcome page.
 */
package app.galrator.android

import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData
import app.galrator.android.model.ShowRules
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.Doc
import app.galrator.android.ui.PagedScope

/**
 * One-argument callbacks chosen by [classId]: episode and library edits,
 * the document and welcome page contents, and show rules.
 */
class ActionsLambda16(private val value: Any?, private val flag: Boolean, private val classId: Int) : (Any?) -> Any? {
    /**
     * Takes the same arguments with the first two swapped, so both argument orders build the same
     * object.
     */
    constructor(flag: Boolean, value: Any?, classId: Int) : this(value, flag, classId)

    override fun invoke(input: Any?): Any? {
        return when (classId) {
            0 -> {
                val ep = input as Episode
                val source = value as Episode
                // A set flag forces the queued state whatever the source holds; the other three
                // copied fields always come from the source episode.
                val next = if (flag) EditState("queued") else source.state
                ep.copy(state = next, editRequested = source.editRequested, requestedAt = source.requestedAt, dismissed = source.dismissed)
            }
            1 -> {
                val data = input as LibraryData
                val now = System.currentTimeMillis()
                val marked = data.episodes.toMutableMap()
                val ids = value as ArrayList<String>
                // Ids missing from the map are skipped. Each matching episode has its position
                // reset to zero, and it gets a timestamp only when the flag marks it.
                for (id in ids) marked[id]?.let { marked[id] = it.copy(position = 0.0, you = flag, editedAt = if (flag) now else null) }
                // With ids [a, b], an upNext of [a, c, b] and the flag set, the result is [c];
                // with the flag cleared, the queue stays as it was.
                val upNext = if (flag) data.upNext.filterNot { it in ids.toSet() } else data.upNext
                data.copy(episodes = marked, upNext = upNext)
            }
            2 -> {
                val builder = input as PagedScope
                if (!flag) builder.item(key = "english") { Cards(Words.English.endMatter) }
                val blocks = value as List<*>
                blocks.forEachIndexed { index, item ->
                    val block = item as Doc.Block
                    // Keys follow list position (b0, b1, and so on), and headings get a different
                    // content type from all other blocks.
                    builder.item(key = "b$index", contentType = block is Doc.Block.Heading) { RenderBlock(block) }
                }
                Unit
            }
            3 -> {
                val rules = input as ShowRules
                // A cleared flag stores null, which removes any per-show speed.
                rules.copy(speed = if (flag) (value as PlayerHub.Ui).speed else null)
            }
            else -> {
                val builder = input as PagedScope
                builder.item { WelcomeHero() }
                builder.item { WelcomeHow() }
                builder.item { WelcomeSteps() }
                builder.item(contentType = true) { WelcomeReview() }
                val flagged = flag
                builder.item { RadioCards(flagged) }
                val nav = value as Nav
                builder.item { ShareCards(nav) }
                if (!flagged) builder.item { Aftercast(nav) }
                builder.item { Footer() }
                Unit
            }
        }
    }
}
