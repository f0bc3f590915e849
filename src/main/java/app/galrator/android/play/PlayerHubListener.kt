/*
 * Reacts to Media3 player events for a PlayerHub, reading and rewriting its shared ui state and
 * sleep-timer fields. Play and pause transitions freeze or resume the sleep countdown, and
 * starting playback launches the service and a single ticker. When an episode ends, it is marked
 * played and the next episode comes from the up-next queue, then from the downloaded feed; if
 * neither has one, playback stops. Stream errors switch to a local file when one exists.
 * User-facing text goes through str, which works even before resources are loaded.
 */
package app.galrator.android.play

import android.content.res.Resources
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.galrator.android.Actions
import app.galrator.android.Words
import app.galrator.android.lib
import app.galrator.android.model.Problems
import app.galrator.android.settings
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import kotlinx.coroutines.launch

internal class PlayerHubListener(private val hub: PlayerHub) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val state = hub.ui.value
        val sleepAt = state.sleepAt
        if (!isPlaying && sleepAt != null) {
            // Captured only once per pause, so repeated callbacks while paused do not shrink it;
            // clamped at 0 if the deadline has already passed.
            if (hub.sleepLeftWhilePaused == null) hub.sleepLeftWhilePaused = maxOf(0L, sleepAt - System.currentTimeMillis())
            hub.ui.value = state.copy(sleepPausedLeft = hub.sleepLeftWhilePaused)
            // Cancels any fade that is running and restores full gain, so a pause during the final
            // seconds does not leave the volume lowered.
            hub.fade?.cancel()
            hub.sleepGain = 1f
            hub.applyMute(hub.player.currentPosition / 1000.0)
        } else if (isPlaying && hub.sleepLeftWhilePaused != null) {
            // Example: 90000 ms left at pause and resumed at time t gives sleepAt = t + 90000;
            // clearing sleepPausedLeft lets sleepLeftMs count down again.
            val newAt = System.currentTimeMillis() + hub.sleepLeftWhilePaused!!
            hub.ui.value = state.copy(sleepAt = newAt, sleepPausedLeft = null)
            hub.sleepLeftWhilePaused = null
        }
        hub.refresh()
        hub.savePosition()
        // Tallies are flushed only when playback stops running, not on every play event.
        if (!isPlaying) hub.flushTallies()
        if (isPlaying) {
            hub.startService()
            // Cancelling the previous ticker before launching keeps at most one ticker coroutine
            // alive.
            hub.ticker?.cancel()
            hub.ticker = hub.scope.launch { hub.startTicker(this) }
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (playWhenReady) Actions.cancelNotice(null)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Ignores the end event while the hub itself is stopping, so a deliberate stop never
        // triggers auto-advance.
        if (hub.stopping) return
        if (playbackState != Player.STATE_ENDED) return
        val state = hub.ui.value
        val eid = state.episodeId ?: return
        val tc = hub.trackChapter
        if (tc != null) {
            // If the tracked chapter is the last one, it is marked heard before the episode is
            // marked played.
            if (tc == hub.ui.value.chapters.lastIndex) hub.markHeard(tc)
        }
        val episode = lib.episode(eid)
        val episodeTitle = episode?.title
        lib.markPlayed(eid, true)
        // The end-of-episode sleep flag is read before it is cleared, so this ending consumes it;
        // when it was set, the next episode loads without auto-advance.
        val sleepEndOfEpisode = hub.ui.value.sleepEndOfEpisode
        hub.ui.value = hub.ui.value.copy(sleepEndOfEpisode = false)
        val v = settings.v
        val queue = lib.data.upNext

        // Play the first queued episode that is neither the finished one, played nor dismissed.
        val upNext = queue.firstNotNullOfOrNull { id ->
            lib.episode(id)?.takeIf { it.id != eid && !it.played && !it.dismissed }
        }
        if (upNext != null) {
            // The chosen entry leaves the queue before playing, and an edit is requested only if
            // none is done, in progress or already requested.
            lib.edit { d -> d.copy(upNext = d.upNext - upNext.id) }
            if (!upNext.state.isDone && !upNext.state.isBusy && !upNext.editRequested) {
                Actions.requestEdit(upNext, true)
            }
            hub.play(upNext, autoAdvance = !sleepEndOfEpisode)
            Feedback.show(str(if (!sleepEndOfEpisode) R.string.player_playing_next else R.string.player_up_next, upNext.title), 6)
            return
        }
        if (queue.isNotEmpty()) {
            // This is reached only when no queued entry qualified, so the whole queue is stale and
            // is cleared.
            lib.edit { d -> d.copy(upNext = emptyList()) }
        }

        // Nothing usable is queued: fall back to a downloaded episode from the feed,
        // preferring finished edits in the user's feed order.
        val readyNext = lib.myFeed()
            .filter { it.id != eid && it.isDownloaded && it.state.isDone }
            .let { lib.sortFeed(v.feedSort, it).firstOrNull() }
            ?: lib.myFeed().firstOrNull { it.id != eid && it.isDownloaded }
        if (readyNext != null) {
            // The fallback pick from the unsorted feed may lack a finished edit, and then it is
            // loaded without auto-advance even with continuous playback on.
            val autoAdvance = v.continuousPlayback && readyNext.state.isDone && !sleepEndOfEpisode
            hub.play(readyNext, autoAdvance = autoAdvance)
            Feedback.show(str(if (autoAdvance) R.string.player_playing_next else R.string.player_up_next, readyNext.title), 6)
        } else {
            hub.stop()
            Feedback.show(str(R.string.player_finished))
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Recorded before any early return, so every playback error is noted even with no episode
        // loaded.
        Problems.note("Playback", error)
        val eid = hub.ui.value.episodeId ?: return
        val episode = lib.episode(eid) ?: return
        val file = lib.localFile(episode)
        val streaming = hub.isStreaming()
        // A failed stream of an episode that is also downloaded continues from the file without
        // showing an error.
        if (streaming && file != null) {
            hub.continueFromFile(episode, file)
            return
        }
        hub.savePosition()
        hub.refresh()
        val message = str(if (streaming) R.string.player_error_stream else R.string.player_error_play)
        Feedback.show(message)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Seeks and other jumps re-evaluate muting at the new position, in seconds.
        hub.applyMute(hub.player.currentPosition / 1000.0)
    }

    /** Resolves a string resource, falling back to the built-in English texts when no resources are loaded. */
    private fun str(id: Int, vararg args: Any?): String {
        val resources: Resources? = Words.resources
        return if (resources == null) {
            // With no Resources loaded, the id maps to a name and then to an English template; an
            // unknown id formats an empty template.
            val template = Words.English.strings[Words.English.names[id]]
            Words.English.format(args, template ?: "")
        } else if (args.isEmpty()) {
            resources.getString(id)
        } else {
            resources.getString(id, *args)
        }
    }
}
