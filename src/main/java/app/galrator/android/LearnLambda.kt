/*
 * Bundles many unrelated one-argument callbacks into one Function1 class, where an integer
 * selector picks the body to run and a single captured value supplies that body's extra input.
 * Callers build an instance from a selector and a captured object, then pass it wherever a lambda
 * is expected. The bodies include state updaters that copy ShowRules, Episode, Podcast or
 * LibraryData, Compose draw and layout callbacks, DisposableEffect cleanups, a JSON builder and
 * serial-descriptor formatters. Each selector must be paired with values of the types its branch
 * casts to. Branches that only cause side effects return Unit.
 */
package app.galrator.android

import android.app.NotificationManager
import android.content.Context
import androidx.camera.view.PreviewView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import app.galrator.android.edit.WorkService
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.model.Analysis
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Lesson
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.ShowRules
import app.galrator.android.play.NoticeGate
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.BarPlace
import app.galrator.android.ui.Block
import app.galrator.android.ui.CutPattern
import app.galrator.android.ui.PageBreaks
import app.galrator.android.ui.PageItems
import app.galrator.android.ui.Picking
import app.galrator.android.ui.ThumbLeast
import app.galrator.android.ui.cutPattern
import app.galrator.android.ui.drawCut
import app.kompakt.podcasts.R
import java.io.File
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/** Small callbacks shared by several screens and helpers; [classId] picks which one runs. */
class LearnLambda(private val classId: Int, private val captured: Any?) : Function1<Any?, Any?> {
    /**
     * Both p0 and captured are cast inside each branch, so a selector given values of the wrong
     * type fails with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? {
        return when (classId) {
            0 -> {
                val rules = p0 as ShowRules
                // A null lesson clears every lesson. Otherwise the list minus operator drops only
                // the first element equal to the captured lesson.
                val lesson = captured as Lesson?
                rules.copy(lessons = if (lesson == null) emptyList() else rules.lessons - lesson)
            }
            1 -> {
                val eps = p0 as List<Episode>
                captured as GalratorApp
                // Only episodes published within the last week are considered.
                val since = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
                // Sorting oldest first means that, when a show is near its limit, its earlier
                // episodes are requested before later ones.
                for (episode in eps.sortedBy { it.pubDate }) {
                    if (episode.pubDate < since) continue
                    if (lib.hidesExplicit(episode)) continue
                    val podcast = lib.podcast(episode.podcastId) ?: continue
                    val rules = podcast.rules
                    if (rules.newEpisodes == "autoEdit") {
                        // A show's own feedLimit overrides the global setting. A negative limit
                        // means there is no cap.
                        var limit = settings.v.feedLimit
                        rules.feedLimit?.let { limit = it }
                        if (limit >= 0) {
                            // For example, with a limit of 3 and 3 of this show's episodes already
                            // in the feed, the episode is skipped. This count is taken again for
                            // every episode.
                            val inFeed = lib.myFeed().count { it.podcastId == podcast.id }
                            if (inFeed >= limit) continue
                        }
                        Actions.requestEdit(episode, true)
                    }
                }
                Unit
            }
            2 -> {
                val screen = p0 as Screen
                (captured as SaveableStateHolder).removeState(screen.toString())
                Unit
            }
            // Produces the path of p0 relative to the captured base directory.
            3 -> (p0 as File).relativeTo(captured as File).path
            4 -> {
                val builder = p0 as JsonObjectBuilder
                // The resulting object reads
                // {"type":"json_schema","name":…,"strict":true,"schema":…}, with name and schema
                // taken from the captured pair.
                builder.put("type", "json_schema")
                val pair = captured as Pair<String, JsonElement>
                builder.put("name", pair.first)
                builder.put("strict", true)
                builder.put("schema", pair.second)
                Unit
            }
            5 -> (p0 as Episode).copy(state = captured as EditState)
            // The captured value is a Ref holding an Analysis, so the duration is read from
            // whatever that Ref holds at call time.
            6 -> (p0 as Episode).copy(duration = (captured as Ref.ObjectRef<Analysis>).element.duration)
            7 -> {
                val text = p0 as String
                val service = captured as WorkService
                val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Every call uses notification id 1, so each new progress text replaces the
                // previous notification instead of adding another.
                manager.notify(1, service.progressNotification(text))
                Unit
            }
            8 -> {
                val data = p0 as LibraryData
                data.copy(playlists = data.playlists + (captured as Playlist))
            }
            9 -> {
                val data = p0 as LibraryData
                val reset = captured as HashSet<String>
                // Episodes whose ids are in the captured set get a default EditState. All other
                // episodes are kept unchanged.
                data.copy(episodes = data.episodes.mapValues { (id, episode) ->
                    if (id in reset) episode.copy(state = EditState()) else episode
                })
            }
            10 -> {
                val podcast = p0 as Podcast
                val now = System.currentTimeMillis()
                val feed = captured as ParsedFeed
                podcast.copy(
                    artworkUrl = feed.artworkUrl ?: podcast.artworkUrl,
                    lastRefreshed = now,
                    explicit = feed.explicit == true
                )
            }
            11 -> {
                with(p0 as DrawScope) {
                    // Fills the whole area with the captured cut pattern, then outlines it with a
                    // thin black frame.
                    drawCut(captured as CutPattern, Offset.Zero, size)
                    drawRect(Color.Black, Offset.Zero, size, style = Stroke(0.8.dp.toPx()))
                }
                Unit
            }
            12 -> {
                (captured as Array<TextLayoutResult?>)[0] = p0 as TextLayoutResult
                Unit
            }
            13 -> {
                val scope = p0 as LazyListScope
                for (item in (captured as PageItems).emit) {
                    item(scope)
                }
                Unit
            }
            14 -> {
                (captured as PageBreaks).column = p0 as LayoutCoordinates
                Unit
            }
            15 -> {
                with(p0 as DrawScope) {
                    // The captured function is called on every draw. A null place draws nothing,
                    // not even the track outline.
                    val place = (captured as () -> BarPlace?)()
                    if (place != null) {
                        val width = size.width
                        val radius = CornerRadius(width / 2, width / 2)
                        drawRoundRect(Color.Black, cornerRadius = radius, style = Stroke(1.5.dp.toPx()))
                        val span = place.span.coerceIn(0f, 1f)
                        val height = size.height
                        val least = ThumbLeast.toPx()
                        // The thumb height is the visible fraction of the track, but never less
                        // than ThumbLeast and never more than the track. For example, with a 1000
                        // px track, span 0.2 and a 48 px minimum, the thumb is max(200, 48) = 200.
                        val thumb = max(span.coerceIn(0f, 1f) * height, min(height, least))
                        val top = if (span >= 1f) {
                            0f
                        } else {
                            (size.height - thumb) * (place.start / (1f - span)).coerceIn(0f, 1f)
                        }
                        drawRoundRect(Color.Black, Offset(0f, top), Size(width, thumb), radius)
                    }
                }
                Unit
            }
            16 -> {
                val picking = captured as Picking
                (p0 as DisposableEffectScope).onDispose { picking.stop() }
            }
            17 -> {
                val ticket = captured as NoticeGate.Ticket
                (p0 as DisposableEffectScope).onDispose { ticket.release() }
            }
            18 -> {
                val ui = captured as PlayerHub.Ui
                val configuration = p0 as SemanticsConfiguration
                // The accessibility label names the action a tap would take: "pause" while
                // playing, "play" otherwise.
                val id = if (ui.playing) R.string.common_pause else R.string.common_play
                val resources = Words.resources
                val text = if (resources == null) {
                    // When no Android Resources are available, the label is looked up in the
                    // built-in English table. A missing entry formats an empty template.
                    val template = Words.English.strings[Words.English.names[id]]
                    Words.English.format(arrayOf<Any>(), template ?: "")
                } else {
                    resources.getString(id)
                }
                configuration.contentDescription = text
                Unit
            }
            19 -> {
                val service = captured as ExecutorService
                (p0 as DisposableEffectScope).onDispose { service.shutdown() }
            }
            20 -> {
                p0 as Context
                // Returns the already-built PreviewView and ignores the Context it receives.
                captured as PreviewView
            }
            21 -> (p0 as ShowRules).copy(feedLimit = captured as Int?)
            22 -> (p0 as ShowRules).copy(speed = captured as Float?)
            23 -> {
                with(p0 as DrawScope) {
                    // Unlike selector 11, the pattern here is derived from the cut's skip kind.
                    // The frame rectangle uses the default full size.
                    drawCut(cutPattern((captured as Block.Cut).skip.kind), Offset.Zero, size)
                    drawRect(Color.Black, style = Stroke(0.8.dp.toPx()))
                }
                Unit
            }
            24 -> {
                val index = p0 as Int
                val descriptor = captured as SerialDescriptor
                // Formats an element as "name: serialName". For example, element 0 named id with a
                // String descriptor gives "id: kotlin.String".
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            25 -> {
                p0 as ClassSerialDescriptorBuilder
                captured as KSerializer<*>
                Unit
            }
            else -> {
                val index = p0 as Int
                val descriptor = captured as SerialDescriptor
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
        }
    }
}
