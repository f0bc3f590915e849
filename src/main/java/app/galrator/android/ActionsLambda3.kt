/*
 * Bundles many small zero-argument actions into one callable: the constructor stores a branch
 * number and up to two captured values, and invoke casts those captures to the types its branch
 * expects and runs only that branch. The branches cover library cleanup of dismissed episodes,
 * cancellation checks, player seeks and cut playback, picking mode, navigation, queue setup, snip
 * tool disconnection and user feedback. Messages come from Android resources when they are
 * available and otherwise from the bundled English templates. The last branch builds the table
 * that maps JSON names to element indexes for a serial descriptor. A capture of the wrong type
 * throws when its branch casts it.
 */
package app.galrator.android

import android.content.Intent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Segment
import app.galrator.android.model.Settings
import app.galrator.android.play.NoticeGate
import app.galrator.android.play.PlayerHub
import app.galrator.android.play.Skip
import app.galrator.android.ui.Document
import app.galrator.android.ui.Feedback
import app.galrator.android.ui.Picking
import app.galrator.android.ui.groqKeyScreenSave
import app.galrator.android.ui.hiddenFrom
import app.kompakt.podcasts.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.`buildDeserializationNamesMap$putOrThrow`
import kotlinx.serialization.json.internal.namingStrategy
import java.util.Locale

/**
 * classId selects the branch in invoke, and the required types of first and second differ from one
 * branch to the next.
 */
class ActionsLambda3(
    val classId: Int,
    val first: Any?,
    val second: Any?
) : () -> Any?  {

    // Same captures, passed in the opposite order.
    constructor(classId: Int, second: Any?, first: Any?, flag: Boolean) :
            this(classId, first, second)

    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val gone = ArrayList<Episode>()
                // Downloads are deleted only for episodes whose current library record is
                // dismissed, but every listed id leaves awaitingUndo, so kept episodes stop
                // waiting as well.
                run episodes@ {
                    (second as ArrayList<Episode>).forEach { episode ->
                        val latest = (first as Library).episode(episode.id)
                        // An episode missing from the library gives null here, and null == true is
                        // false, so its downloads are kept.
                        if (latest?.dismissed == true) gone.add(episode)
                    }
                    (first as Library).deleteDownloads(gone.map { it.id })
                    (first as Library).awaitingUndo.removeAll(
                        (second as ArrayList<Episode>).map { it.id }.toSet(),
                    )
                }
                Unit
            }
            // The result is true once the job is cancelled or the id in second is in
            // EditRunner.stopped; either condition alone is enough.
            1 -> {
                ((first as kotlinx.coroutines.Job).isCancelled ||
                    (second as String) in app.galrator.android.edit.EditRunner.stopped)
            }
            // Because || short-circuits, second is only called while the scope is still active.
            2 -> !(first as CoroutineScope).isActive || (second as () -> Boolean)()
            // Maps each download's id to localFile(episode)?.length(), or to 0 when there is no
            // local file; associate keeps the last entry for a duplicate id.
            3 -> (second as Library.Views).downloads.associate { episode ->
                episode.id to ((first as Library).localFile(episode)?.length() ?: 0L)
            }
            4 -> {
                (first as PlayerHub).playCut((second as Skip).id)
                Unit
            }
            5 -> {
                with(first as Picking) {
                    // Picking only starts when it is off. The tapped episode becomes the sole
                    // pick, or nothing is picked when its id is null, and the shared anyOn flag is
                    // raised; a call while picking is already on changes nothing.
                    if (!on) {
                        val id = (second as Episode).id
                        on = true
                        picked = id?.let { setOf(it) } ?: emptySet()
                        Picking.anyOn = true
                    }
                }
                Unit
            }
            6 -> {
                (first as Nav).open(Screen.LegalDoc((second as Document).id))
                Unit
            }
            7 -> with(first as MainActivity) {
                startActivity(second as Intent)
                // The intent is started before this activity finishes.
                finish()
            }
            8 -> (first as LazyListState).layoutInfo.hiddenFrom(second as Map<String, Int>)
            // The result is null while the viewport has no size yet, and otherwise whether the
            // state holds a value.
            9 -> if ((first as ScrollState).viewportSize > 0) {
                (second as State<Any?>).value != null
            } else {
                null
            }
            10 -> with(first as Picking) {
                val ids = second as ArrayList<String>
                // Toggles select-all. For example, picked {a,b,c} with ids [a,b] clears to {},
                // while picked {a} with ids [a,b] becomes {a,b}; an empty list always yields an
                // empty set.
                picked = if (ids.isNotEmpty() && picked.containsAll(ids)) emptySet() else ids.toSet()
            }
            11 -> {
                // The notice for this ticket is cancelled before the follow-up callback runs.
                Actions.cancelNotice((first as NoticeGate.Ticket).id)
                (second as () -> Unit)()
                Unit
            }
            12 -> {
                (first as PlayerHub).seek((second as Segment).end)
                Unit
            }
            13 -> {
                (first as PlayerHub).playCut(second as String)
                Unit
            }
            14 -> {
                (first as () -> Unit)()
                val id = (second as Episode).id
                // Re-enables every chapter start the episode's analysis marks as disabled, passing
                // each start as a Double.
                getLib().analysis(id)?.disabledChapterStarts?.forEach {
                    Actions.setChapterEnabled(id, it.toDouble(), true)
                }
                // Without Android resources, fall back to the bundled English strings.
                val resources = Words.resources
                val text = if (resources == null) {
                    // The resource id maps to a name and the name maps to a template; a missing
                    // template is formatted as empty text.
                    val template = Words.English.strings[Words.English.names[R.string.player_all_chapters_on]]
                    Words.English.format(arrayOf<Any?>(), template ?: "")
                } else {
                    resources.getString(R.string.player_all_chapters_on)
                }
                Feedback.show(text)
                Unit
            }
            15 -> {
                val list = second as ArrayList<Episode>
                // Playback starts at the first unplayed episode, or at the first episode when all
                // are played; first() throws on an empty list.
                val play = list.firstOrNull { !it.played } ?: list.first()
                val ids = list.map(Episode::id)
                // The queue becomes every id after the chosen one. For example, ids [a,b,c] with
                // only a played play b and queue [c].
                val rest = ids.drop(ids.indexOf(play.id) + 1)
                getLib().edit {
                    it.queue = rest
                }
                Actions.play(play, true)
                (first as Nav).open(Screen.Playing)
                Unit
            }
            16 -> {
                groqKeyScreenSave(first as Nav, second as MutableState<String>)
                Unit
            }
            17 -> {
                (first as Nav).open(Screen.SnipTool((second as SnipExport.Tool).id))
                Unit
            }
            18 -> {
                val tool = first as SnipExport.Tool
                // Disconnecting clears the tool's own settings (ActionsLambda25), clears the held
                // value, and then reports the tool's label as the message argument.
                getSettings().update { ActionsLambda25(tool, 1)(this) as Settings.Values }
                (second as MutableState<String?>).value = null
                val resources = Words.resources
                val text = if (resources == null) {
                    val template = Words.English.strings[Words.English.names[R.string.snips_tool_disconnected]]
                    Words.English.format(arrayOf<Any?>(tool.label), template ?: "")
                } else {
                    resources.getString(R.string.snips_tool_disconnected, tool.label)
                }
                Feedback.show(text)
                Unit
            }
            else -> {
                // Builds the table used for decoding: each element's JsonNames aliases, plus its
                // lowercased own name when case-insensitive enum decoding applies, or its
                // strategy-transformed name when a naming strategy is set, each pointing
                // to that element's index.
                val map = LinkedHashMap<String, Int>()
                val json = second as Json
                val descriptor = first as SerialDescriptor
                // Enum names are matched in lower case when the configuration asks for it.
                val lowercase = json.configuration.decodeEnumsCaseInsensitive &&
                    descriptor.kind == SerialKind.ENUM
                val strategy = namingStrategy(descriptor, json)
                for (index in 0 until descriptor.elementsCount) {
                    val names = descriptor.getElementAnnotations(index)
                        .filterIsInstance<JsonNames>()
                        .singleOrNull()
                    if (names != null) {
                        for (alias in names.names) {
                            val key = if (lowercase) alias.lowercase(Locale.ROOT) else alias
                            `buildDeserializationNamesMap$putOrThrow`(map, descriptor, key, index)
                        }
                    }
                    // The element's own name goes into this table only in lowercase mode or, with
                    // a naming strategy, as the strategy's transformed name. For
                    // example, enum element "Red" adds "red" with its index.
                    val elementName = if (lowercase) {
                        descriptor.getElementName(index).lowercase(Locale.ROOT)
                    } else if (strategy != null) {
                        strategy.serialNameForJson(descriptor, index, descriptor.getElementName(index))
                    } else {
                        null
                    }
                    if (elementName != null) {
                        `buildDeserializationNamesMap$putOrThrow`(map, descriptor, elementName, index)
                    }
                }
                // An empty table is returned as emptyMap() rather than as the LinkedHashMap.
                if (map.isEmpty()) emptyMap() else map
            }
        }
    }
}
