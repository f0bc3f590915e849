/*
 * Wraps a dozen small screen actions in one no-argument callable that UI code can hold and run
 * later. Each instance stores three captured values and a classId, and invoke() picks the action
 * by classId and casts the three slots to the types that action needs. Most actions read or edit
 * the shared library through GalratorApp.lib, then show a Feedback message. keepSegment builds a
 * new instance with classId 0 as its undo action, so undoing a kept segment goes back through
 * restoreCut.
 */
package app.galrator.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.LibraryLambda12
import app.galrator.android.model.LibraryLambda6
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.Segment
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.BarPlace
import app.galrator.android.ui.Block
import app.galrator.android.ui.Feedback
import app.galrator.android.ui.Picking
import app.galrator.android.ui.estimatedRows
import app.galrator.android.ui.pagePlace
import app.galrator.android.ui.pageStarts
import app.kompakt.podcasts.R

import java.util.ArrayList
import java.util.HashSet
import java.util.UUID

/**
 * Anything that takes a Function0 can run an action, and the caller only needs to build an
 * instance with the right slots and classId.
 */
class ActionsLambda26 : Function0<Any?> {
    /**
     * The meaning of each slot depends on classId; a slot cast to the wrong type in invoke()
     * throws ClassCastException.
     */
    @JvmField val captured0: Any?
    @JvmField val captured1: Any?
    @JvmField val captured2: Any?
    @JvmField val classId: Int

    /**
     * Always sets classId 10, which reaches the else branch in invoke(). The arguments go into the
     * slots that keepSegment reads: label into captured0, episode into captured1, block into
     * captured2.
     */
    constructor(episode: Episode?, block: Block?, label: String?) {
        this.classId = 10
        this.captured1 = episode
        this.captured2 = block
        this.captured0 = label
    }

    constructor(captured0: Any?, captured1: Any?, captured2: Any?, classId: Int) {
        this.classId = classId
        this.captured0 = captured0
        this.captured1 = captured1
        this.captured2 = captured2
    }

    /**
     * Fills the same slots as the general constructor; the String type on captured0 lets callers
     * with a String first argument pick this overload.
     */
    constructor(captured1: Any?, captured0: String?, captured2: Any?, classId: Int) {
        this.classId = classId
        this.captured1 = captured1
        this.captured0 = captured0
        this.captured2 = captured2
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Any classId not listed here, including 10 and negative values, falls to keepSegment.
        when (this.classId) {
            0 -> {
                restoreCut(this.captured0 as String, this.captured1 as String, this.captured2 as Segment)
                return Unit
            }
            1 -> return barPlace(this.captured0 as LazyListState, this.captured1 as MutableMap<Int, Int>, this.captured2 as HashSet<Int>)
            2 -> {
                closePlayer(this.captured0 as Function0<Any?>, this.captured1 as PlayerHub, this.captured2 as Nav)
                return Unit
            }
            3 -> {
                removePicked(this.captured0 as String, this.captured1 as Picking, this.captured2 as Playlist)
                return Unit
            }
            4 -> {
                addToNewPlaylist(this.captured0 as ArrayList<String>, this.captured1 as Nav, this.captured2 as MutableState<String>)
                return Unit
            }
            5 -> {
                updateIntRule(this.captured0 as String, this.captured1 as Library, this.captured2 as Int?)
                return Unit
            }
            6 -> {
                updateFloatRule(this.captured0 as String, this.captured1 as Library, this.captured2 as Float?)
                return Unit
            }
            7 -> {
                val mutableState = this.captured2 as MutableState<Boolean>
                // Works as a two-step confirm: the first call with the flag false only sets it to
                // true, and only a later call with the flag already true deletes the show.
                if (mutableState.value) {
                    // Close every screen above the root before deleting the show
                    while (true) {
                        val nav = this.captured0 as Nav
                        val stack = nav.stack
                        if (stack.size <= 1) {
                            break
                        }
                        val closedEntry = stack.removeAt(stack.lastIndex)
                        nav.closed.invoke(closedEntry)
                    }
                    // The delete runs only after the pops, so the root is the only screen left
                    // open.
                    Actions.deleteShow(this.captured1 as Podcast)
                } else {
                    mutableState.value = true
                }
                return Unit
            }
            8 -> {
                (this.captured1 as Function1<String, Any?>).invoke(this.captured0 as String)
                (this.captured2 as MutableState<Boolean>).value = false
                return Unit
            }
            9 -> {
                pickFile(this.captured1 as SoftwareKeyboardController?, this.captured2 as FocusManager, this.captured0 as ManagedActivityResultLauncher<Array<String>, *>)
                return Unit
            }
            else -> {
                keepSegment(this.captured1 as Episode, this.captured2 as Block, this.captured0 as String)
                return Unit
            }
        }
    }

    /**
     * Reverts one segment's userChoice to the value in the saved snapshot and leaves the other
     * segments unchanged. The fixed analysis is saved, then the totals are retallied and the
     * player's skips are refreshed, so playback follows the restored choice. Nothing happens, not
     * even feedback, when the episode has no analysis.
     */
    private fun restoreCut(episodeId: String, segmentId: String, updated: Segment) {
        val readAnal = GalratorApp.lib.analysis(episodeId)
        if (readAnal != null) {
            val fixed = readAnal.copy(segments = readAnal.segments.map {
                if (it.id == segmentId) it.copy(userChoice = updated.userChoice) else it
            })
            GalratorApp.lib.saveAnalysis(fixed)
            Actions.retally(episodeId, fixed)
            GalratorApp.player.refreshSkips(episodeId)
            Feedback.show(text(R.string.app_cut_again))
        }
    }

    /**
     * Computes the page indicator for a scrolling list. heights and headings are owned by the
     * caller and grow across calls, because each call sees only the visible items. Item sizes
     * measured earlier therefore feed estimatedRows for rows that are now off screen.
     */
    private fun barPlace(state: LazyListState, heights: MutableMap<Int, Int>, headings: HashSet<Int>): BarPlace? {
        val layoutInfo = state.layoutInfo
        for (item in layoutInfo.visibleItemsInfo) {
            heights[item.index] = item.size
            if (item.contentType == "heading") {
                headings.add(item.index)
            }
        }
        val totalItemsCount = layoutInfo.totalItemsCount
        // An empty list, or one that fits without scrolling, shows no bar.
        if (totalItemsCount <= 0 || !(state.canScrollForward || state.canScrollBackward)) {
            return null
        }
        val rows = estimatedRows(heights, totalItemsCount)
        // Start of the first visible row, or the end of the last estimated row
        val rowStart = rows.getOrNull(state.firstVisibleItemIndex)?.first
            ?: rows.last().let { it.first + it.second }
        // Example: first visible index 3 with rows[3].first 600 and scroll offset 40 gives
        // position 640.
        val position = state.firstVisibleItemScrollOffset + rowStart
        val visibleItemsInfo = layoutInfo.visibleItemsInfo
        val viewportEndOffset = layoutInfo.viewportEndOffset
        // More follows if an item reaches past the viewport end or the last visible item isn't the list's last
        val hasMore = if (visibleItemsInfo.any { it.offset + it.size > viewportEndOffset + 1 }) {
            true
        } else {
            (visibleItemsInfo.lastOrNull()?.index ?: 0) < totalItemsCount - 1
        }
        val headingRows = HashSet<Int>()
        // Headings become row start offsets so pageStarts can line pages up with them. Heading
        // indexes that have no estimated row are skipped.
        for (index in headings) {
            val first = rows.getOrNull(index)?.first
            if (first != null) {
                headingRows.add(first)
            }
        }
        val starts = pageStarts(rows, viewportEndOffset - layoutInfo.viewportStartOffset, headingRows)
        val place = pagePlace(starts, position)
        return BarPlace(place.first.toFloat(), place.second.toFloat(), starts.size, state.canScrollBackward, hasMore)
    }

    /**
     * The callback runs first, then playback stops, and the screen closes last.
     */
    private fun closePlayer(function0: Function0<Any?>, playerHub: PlayerHub, nav: Nav) {
        function0.invoke()
        playerHub.stop()
        nav.back()
    }

    private fun removePicked(str: String, picking: Picking, playlist: Playlist) {
        val lib = GalratorApp.lib
        // The picked set is read before picking.stop(), so the edit gets the selection as it was
        // before picking ends.
        val picked = picking.picked
        lib.edit(LibraryLambda6(2, str, LibraryLambda12(0, picked)))
        Feedback.show(text(R.string.home_removed_from, playlist.name))
        picking.stop()
    }

    private fun addToNewPlaylist(arrayList: ArrayList<String>, nav: Nav, mutableState: MutableState<String>) {
        val lib = GalratorApp.lib
        val trim = mutableState.value.trim()
        // A blank name gets a numbered default from the current playlist count. With 2 playlists,
        // the new one is numbered 3.
        val str = if (trim.isBlank()) {
            Words.of(R.string.work_playlist_numbered, Words.number(lib.data.playlists.size + 1))
        } else {
            trim
        }
        // distinct() keeps the first occurrence of each id in order, so an episode is never listed
        // twice.
        val listDistinct = arrayList.distinct()
        val string = UUID.randomUUID().toString()
        lib.edit(LearnLambda5(8, Playlist(string, str, listDistinct)))
        // The message tests and shows the untrimmed input, so a name with surrounding spaces
        // appears with them.
        Feedback.show(if (mutableState.value.isBlank()) text(R.string.home_added_to_new) else text(R.string.home_added_to, mutableState.value))
        nav.back()
    }

    private fun updateIntRule(str: String, edit: Library, num: Int?) {
        // The rule key and the possibly-null value are passed on to Library.updateRules unchanged.
        edit.updateRules(str, LearnLambda5(21, num))
    }

    private fun updateFloatRule(str: String, edit: Library, f: Float?) {
        edit.updateRules(str, LearnLambda5(22, f))
    }

    private fun pickFile(keyboard: SoftwareKeyboardController?, focusManager: FocusManager, launcher: ManagedActivityResultLauncher<Array<String>, *>) {
        // Put the keyboard away before the file picker opens
        keyboard?.hide()
        focusManager.clearFocus()
        launcher.launch(arrayOf("*/*"))
    }

    private fun keepSegment(episode: Episode, block: Block, label: String) {
        val episodeId = episode.id
        // Precondition: block must be a Block.Cut, or the cast throws.
        val id = (block as Block.Cut).skip.id
        val readAnal = GalratorApp.lib.analysis(episodeId)
        if (readAnal != null) {
            val segments = readAnal.segments
            if (segments != null) {
                // The segment is captured before setCut changes it, so the undo action built below
                // holds the earlier userChoice.
                val segment2 = segments.firstOrNull { it.id == id }
                if (segment2 != null) {
                    Actions.setCut(episodeId, id, false)
                    // The message offers an undo action: an instance with classId 0 that restores
                    // the captured segment through restoreCut.
                    Feedback.show(
                        Words.of(R.string.app_wont_cut, label), 8L, Words.of(R.string.common_undo),
                        ActionsLambda26(episodeId as Any?, id as Any?, segment2 as Any?, 0)
                    )
                    return
                }
            }
        }
        // Reached whenever the analysis, its segments, or the matching segment is missing.
        Feedback.show(text(R.string.app_cut_cant_remove))
    }

    // Falls back to the built-in English strings when no resources are set
    private fun text(id: Int, vararg args: Any?): String {
        val resources = Words.resources
        if (resources == null) {
            val template = Words.English.strings[Words.English.names[id]]
            return Words.English.format(args, template ?: "")
        }
        // With no args, getString(id) is used, so the string is returned without format
        // substitution.
        return if (args.isEmpty()) resources.getString(id) else resources.getString(id, *args)
    }
}
