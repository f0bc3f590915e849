/*
 * The player: one ExoPlayer (with the voice-boost processor in its audio sink) and the state the
 * screens show. It loads an episode from its downloaded file or streams it, keeps the speed of the
 * show or the default, skips the cuts that the show's rules remove, mutes swears at their times
 * through player messages, runs the sleep timer (minutes, end of chapter, end of episode), keeps
 * the position and heard chapters in the library and the time-saved and muted-word tallies in the
 * settings, and starts PlaybackService when playback starts.
 *
 * Holds the player's UI snapshot as immutable data classes, with positions and durations in
 * seconds and sleep times in milliseconds. Changes are made by copying Ui, and its helpers derive
 * the remaining sleep time and chapter bounds from its fields.
 */
package app.galrator.android.play

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import app.galrator.android.Actions
import app.galrator.android.lib
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Problems
import app.galrator.android.model.Profanity
import app.galrator.android.model.ShowRules
import app.galrator.android.settings
import app.galrator.android.ui.SkipMessage
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.math.max

/** The app's player, built once by GalratorApp.start() with the app as [app]. */
@OptIn(UnstableApi::class)
class PlayerHub(private val app: Context) {
    data class Loaded(val episodeId: String?, val playing: Boolean)

    data class Ui(
        val episodeId: String? = null,
        val playing: Boolean = false,
        val position: Double = 0.0,
        val duration: Double = 0.0,
        val chapters: List<Chapter> = emptyList(),
        val skips: List<Skip> = emptyList(),
        val speed: Float = 1f,
        val lastSkip: String? = null,
        val lastSkipId: String? = null,
        val sleepAt: Long? = null,
        val sleepEndOfEpisode: Boolean = false,
        val sleepChapterEnd: Double? = null,
        val sleepPausedLeft: Long? = null,
        /** When the last cut was skipped (wall-clock ms), for the skip notice; null when none is shown. */
        val flash: Long? = null,
    ) {
        fun sleepLeftMs(now: Long = System.currentTimeMillis()): Long? {
            // A paused remainder takes precedence over the deadline; otherwise the time left is
            // clamped at 0, and null means no timer is set.
            return sleepPausedLeft ?: sleepAt?.let { maxOf(0L, it - now) }
        }

        fun chapterRange(i: Int): Pair<Double, Double> {
            val start = chapters[i].start
            // The last chapter ends at duration: chapters starting at 0 and 120 with duration 300 give
            // chapterRange(1) = 120 to 300.
            val end = chapters.getOrNull(i + 1)?.start ?: duration
            return start to end
        }

        /** Index of the last chapter starting at or before the position, allowing half a second of slack. */
        val chapterIndex: Int? get() =
            chapters.indexOfLast { it.start <= position + 0.5 }.takeIf { it >= 0 }
    }

    companion object {
        /** The chapters shown for [ep]: the analysis's by the show's chapter mode, else the publisher's. */
        fun chaptersFor(ep: Episode): List<Chapter> {
            val rules = lib.podcast(ep.podcastId)?.rules ?: ShowRules()
            val analysed = lib.analysis(ep.id)?.chapters(rules.chapterMode).orEmpty()
            return analysed.ifEmpty { lib.published(ep.id)?.chapters.orEmpty() }
        }
    }

    /** The main thread's handler: player messages and callbacks run there. */
    val main = Handler(Looper.getMainLooper())

    /** The hub's coroutines (ticker, fades, skip refreshes) run on the main thread. */
    val scope = MainScope()

    /** Voice boost in the player's audio sink; `on` follows the voiceBoost setting. */
    val boost = VoiceBoostProcessor().apply { on = settings.v.voiceBoost }

    /** The ExoPlayer; its audio sink runs [boost]. */
    val player: ExoPlayer = ExoPlayer.Builder(app, object : DefaultRenderersFactory(app) {
        override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
            DefaultAudioSink.Builder(context).setAudioProcessors(arrayOf(boost)).build()
    }).setAudioAttributes(
        AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build(), true,
    ).setHandleAudioBecomingNoisy(true).build()

    /** What the screens show. */
    val ui = MutableStateFlow(Ui())

    /** The loaded episode and whether it plays, mirrored from [ui]. */
    val loaded = MutableStateFlow(Loaded(null, false))

    /** The five-second heartbeat while playing (see startTicker). */
    var ticker: Job? = null

    /** The sleep timer's fade-out, while it runs. */
    var fade: Job? = null

    /** Volume factor of the sleep timer's fade (1 = full). */
    var sleepGain = 1f

    /** Time left on the sleep timer, kept while paused. */
    var sleepLeftWhilePaused: Long? = null

    /** True while the hub itself stops or swaps the media, so the end event does not advance. */
    var stopping = false

    /** The chapter being listened to, marked heard when playback leaves it. */
    var trackChapter: Int? = null

    /** Episodes whose published chapters and transcript are being fetched. */
    val loadingPublished: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private var mutes: List<Profanity.MuteWindow> = emptyList()
    private var muteMessages: List<PlayerMessage> = emptyList()
    private var skipMessages: List<PlayerMessage> = emptyList()
    private var noticeMessages: List<PlayerMessage> = emptyList()
    private var mutedNow: Profanity.MuteWindow? = null
    private var playingCut: String? = null
    private var flashJob: Job? = null
    private var sleepMessage: PlayerMessage? = null

    // Not yet added to the settings' totals (see flushTallies).
    private var savedSeconds = 0.0
    private var mutedWords = 0

    init {
        player.addListener(PlayerHubListener(this))
        player.skipSilenceEnabled = settings.v.smartSpeed
        scope.launch { observeUi() }
    }

    /**
     * Loads [ep] from its downloaded file, or streams it, at its saved position, with the show's
     * speed or the default; starts playing when [autoAdvance].
     */
    fun play(ep: Episode, autoAdvance: Boolean = true) {
        savePosition()
        flushTallies()
        val file = lib.localFile(ep)?.takeIf { it.exists() }
        val start = if (ep.played) 0.0 else ep.position
        load(ep, file?.let { Uri.fromFile(it) } ?: Uri.parse(ep.audioUrl), start)
        val speed = lib.podcast(ep.podcastId)?.rules?.speed ?: settings.v.speed
        player.setPlaybackSpeed(speed)
        trackChapter = null
        playingCut = null
        ui.value = ui.value.copy(
            episodeId = ep.id, position = start, duration = ep.duration ?: 0.0, chapters = emptyList(),
            skips = emptyList(), speed = speed, lastSkip = null, lastSkipId = null, flash = null, sleepChapterEnd = null,
        )
        installMutes(ep.id, emptyList())
        scope.launch { refreshSkips(ep.id) }
        if (lib.published(ep.id) == null && loadingPublished.add(ep.id)) scope.launch { loadPublished(ep, lib) }
        player.playWhenReady = autoAdvance
        refresh()
    }

    /** Puts [uri] in the player at [start] seconds, without the end event of the old item advancing. */
    private fun load(ep: Episode, uri: Uri, start: Double) {
        stopping = true
        val meta = MediaMetadata.Builder().setTitle(ep.title).setArtworkUri(ep.artworkUrl?.let(Uri::parse)).build()
        player.setMediaItem(MediaItem.Builder().setMediaId(ep.id).setUri(uri).setMediaMetadata(meta).build(), (start * 1000).toLong())
        player.prepare()
        stopping = false
    }

    /** Saves the position and unloads the episode. */
    fun stop() {
        savePosition()
        flushTallies()
        stopping = true
        ticker?.cancel()
        fade?.cancel()
        player.stop()
        player.clearMediaItems()
        installMutes("", emptyList())
        applySkips(emptyList(), emptyList())
        installNotices(emptyList())
        sleepGain = 1f
        sleepLeftWhilePaused = null
        ui.value = Ui()
        stopping = false
    }

    /** Plays on (from the start again once ended). */
    fun resume() {
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
        player.play()
    }

    /** Pauses when playing, else plays. */
    fun toggle() {
        if (player.playWhenReady) player.pause() else resume()
    }

    /** Moves to [seconds]. */
    fun seek(seconds: Double) {
        player.seekTo((max(0.0, seconds) * 1000).toLong())
        refresh()
    }

    /** Moves by [seconds], back when negative. */
    fun skipBy(seconds: Int) = seek(player.currentPosition / 1000.0 + seconds)

    /** Plays at [speed] (1 = normal). */
    fun setSpeed(speed: Float) {
        player.setPlaybackSpeed(speed)
        refresh()
    }

    /**
     * Sets the sleep timer to [minutes] from now, or to the end of the episode when [endOfEpisode];
     * with neither, turns it off.
     */
    fun setSleep(minutes: Int?, endOfEpisode: Boolean) {
        fade?.cancel()
        sleepMessage?.cancel()
        sleepGain = 1f
        applyMute(player.currentPosition / 1000.0)
        val left = minutes?.let { it * 60_000L }
        sleepLeftWhilePaused = left?.takeIf { !player.isPlaying }
        ui.value = ui.value.copy(
            sleepAt = left?.let { System.currentTimeMillis() + it }, sleepPausedLeft = sleepLeftWhilePaused,
            sleepEndOfEpisode = endOfEpisode, sleepChapterEnd = null,
        )
    }

    /** Sets the sleep timer to the end of the current chapter: playback fades out and pauses there. */
    fun setSleepEndOfChapter() {
        refresh()
        val state = ui.value
        val end = state.chapterIndex?.let { state.chapterRange(it).second } ?: state.duration
        setSleep(null, false)
        ui.value = ui.value.copy(sleepChapterEnd = end)
        refresh()
        // The fade runs by the clock (startTicker); the pause itself comes at the chapter's end.
        sleepMessage = player.createMessage { _, _ ->
            sleepLeftWhilePaused = null
            ui.value = ui.value.copy(sleepAt = null, sleepPausedLeft = null, sleepChapterEnd = null)
            fade?.cancel()
            player.pause()
            sleepGain = 1f
            applyMute(player.currentPosition / 1000.0)
        }.setLooper(main.looper).setPosition((end * 1000).toLong()).send()
        // Within the last ten seconds the fade starts now, not at the ticker's next beat.
        ui.value.sleepAt?.takeIf { player.isPlaying && it - System.currentTimeMillis() <= 10_000 }
            ?.let { at -> fade = scope.launch { fadeOutAndPause(at) } }
    }

    /** Plays the cut [id] through instead of skipping it. */
    fun playCut(id: String) {
        val cut = ui.value.skips.firstOrNull { it.id == id } ?: return
        playingCut = id
        seek(cut.start)
        resume()
        // Once playback leaves the cut at its end, the next pass skips it again.
        player.createMessage { _, _ -> if (playingCut == id) playingCut = null }.setLooper(main.looper)
            .setPosition((cut.end * 1000).toLong()).send()
    }

    /** Moves to the start of the next chapter. */
    fun nextChapter() {
        val state = ui.value
        val next = state.chapters.getOrNull((state.chapterIndex ?: -1) + 1) ?: return
        state.chapterIndex?.let { markHeard(it) }
        seek(next.start)
    }

    /** Records chapter [i] of the loaded episode as heard. */
    fun markHeard(i: Int) {
        val id = ui.value.episodeId ?: return
        val chapter = ui.value.chapters.getOrNull(i) ?: return
        lib.updateEpisode(id, EpisodeUpdate(chapter.start, 1))
    }

    /** Marks the chapter just left as heard. */
    fun trackListening() {
        val now = ui.value.chapterIndex
        trackChapter?.let { if (it != now) markHeard(it) }
        trackChapter = now
    }

    /** Reads position, duration, speed and playing from the player into [ui]; keeps an end-of-chapter timer on time. */
    fun refresh() {
        val state = ui.value
        val position = player.currentPosition / 1000.0
        val speed = player.playbackParameters.speed
        val chapterEnd = state.sleepChapterEnd
        ui.value = state.copy(
            playing = player.isPlaying,
            position = position,
            duration = if (player.duration > 0) player.duration / 1000.0 else state.duration,
            speed = speed,
            sleepAt = if (chapterEnd != null) System.currentTimeMillis() + ((chapterEnd - position) / speed * 1000).toLong() else state.sleepAt,
        )
    }

    /** Saves the loaded episode's position (and when it was heard) in the library. */
    fun savePosition() {
        val id = ui.value.episodeId ?: return
        if (player.mediaItemCount == 0) return
        lib.updateEpisode(id, EpisodeUpdate(player.currentPosition / 1000.0, 0))
    }

    /** Adds the time skipped and the words muted since the last call to the settings' totals. */
    fun flushTallies() {
        if (savedSeconds <= 0.0 && mutedWords == 0) return
        settings.update(SettingsStatsUpdate(savedSeconds, mutedWords))
        savedSeconds = 0.0
        mutedWords = 0
    }

    /** Starts PlaybackService (the media session and its notification) unless it runs. */
    fun startService() {
        if (PlaybackService.running != null) return
        runCatching { app.startService(Intent(app, PlaybackService::class.java)) }
            .onFailure { Problems.note("Playback service", it) }
    }

    /** Whether the loaded episode plays from the network. */
    fun isStreaming(): Boolean =
        player.currentMediaItem?.localConfiguration?.uri?.scheme?.startsWith("http") == true

    /** Goes on with [ep] from its downloaded [file], at the same position and play state. */
    fun continueFromFile(ep: Episode, file: File) {
        val playing = player.playWhenReady
        load(ep, Uri.fromFile(file), player.currentPosition / 1000.0)
        player.playWhenReady = playing
    }

    /** Loads the episode heard last (paused at its position), if it is not finished. */
    fun restoreLast() {
        val last = lib.data.episodes.values.filter { it.lastPlayedAt != null && !it.played }
            .maxByOrNull { it.lastPlayedAt!! } ?: return
        scope.launch { restoreLast(last) }
    }

    /** Sets the volume for [position] seconds: the mute windows' gain times the sleep fade; counts each swear muted. */
    fun applyMute(position: Double) {
        val inside = mutes.firstOrNull { position >= it.start && position < it.end }
        if (inside != null && inside != mutedNow) mutedWords++
        mutedNow = inside
        player.volume = (mutes.minOfOrNull { it.gain(position) } ?: 1f) * sleepGain
    }

    /** Replaces the mute windows with [mutes] and schedules a volume change at each of their edges. */
    fun installMutes(id: String, mutes: List<Profanity.MuteWindow>) {
        muteMessages.forEach { it.cancel() }
        this.mutes = mutes
        mutedNow = null
        muteMessages = mutes.flatMap { listOf(it.fadeStart, it.start, it.end, it.fadeEnd) }.map { at ->
            player.createMessage(MuteAtPositionTarget(this, at)).setLooper(main.looper)
                .setPosition((at * 1000).toLong()).setDeleteAfterDelivery(false).send()
        }
        applyMute(player.currentPosition / 1000.0)
    }

    /** Shows [skips] and [chapters], and schedules a jump over each skip at its start. */
    fun applySkips(skips: List<Skip>, chapters: List<Chapter>) {
        skipMessages.forEach { it.cancel() }
        ui.value = ui.value.copy(skips = skips, chapters = chapters)
        skipMessages = skips.map { skip ->
            player.createMessage(SkipMessage(this, skip)).setLooper(main.looper)
                .setPosition((skip.start * 1000).toLong()).setDeleteAfterDelivery(false).send()
        }
        // A message at the current position is not delivered, so a cut playback starts in (an intro at 0) is skipped here.
        val position = player.currentPosition / 1000.0
        skips.firstOrNull { position >= it.start && position < it.end }?.let { skipOver(it) }
    }

    /**
     * Schedules the content notice at each of [starts] (seconds, where flagged sexual content
     * begins): with the contentNotice setting on, playback pauses there and the notice opens, to
     * play on (Actions.playNotice) or skip the part.
     */
    fun installNotices(starts: List<Double>) {
        noticeMessages.forEach { it.cancel() }
        noticeMessages = starts.map { at ->
            player.createMessage { _, _ ->
                val id = ui.value.episodeId
                if (id != null && settings.v.contentNotice) {
                    player.pause()
                    Actions.noticeGate.open(id)
                }
            }.setLooper(main.looper).setPosition((at * 1000).toLong()).setDeleteAfterDelivery(false).send()
        }
    }

    /** Jumps to the end of [skip] when playback is in it (and cuts are skipped), counting the time saved. */
    internal fun skipOver(skip: Skip) {
        val position = player.currentPosition / 1000.0
        if (skip.id == playingCut || !settings.v.autoSkip || position < skip.start - 0.5 || position >= skip.end) return
        player.seekTo((skip.end * 1000).toLong())
        savedSeconds += skip.end - position
        ui.value = ui.value.copy(lastSkip = skip.inSentence, lastSkipId = skip.id, flash = System.currentTimeMillis())
        flashJob?.cancel()
        flashJob = scope.launch { showSkipped() }
    }

    /** The mute windows for [ep]'s swears (and vain oaths when set) while clean listening is on for it. */
    fun mutesFor(ep: Episode): List<Profanity.MuteWindow> {
        val v = settings.v
        val clean = ep.cleanListening ?: lib.podcast(ep.podcastId)?.rules?.cleanListening ?: v.cleanListening
        if (!clean) return emptyList()
        val analysis = lib.analysis(ep.id)
        val lines = analysis?.transcript?.takeIf { it.isNotEmpty() } ?: lib.published(ep.id)?.transcript.orEmpty()
        val key = listOf(analysis?.profanityTimingVersion, analysis?.wordTimings?.size, lines.size, v.muteGodsName)
        @Suppress("UNCHECKED_CAST")
        mutesMade[ep.id]?.let { (made, windows) -> if (made == key) return windows as List<Profanity.MuteWindow> }
        val words = analysis?.wordTimings?.let { Profanity.sanitizedWords(it) }
        val windows = if (words != null) {
            Profanity.windowsOf(words, false) + if (v.muteGodsName) Profanity.windowsOf(words, true) else emptyList()
        } else {
            val spans = Profanity.mutesMerge(Profanity.estimatedTimes(lines, Profanity.swearing), analysis?.explicitTimes) +
                if (v.muteGodsName) Profanity.mutesMerge(Profanity.estimatedTimes(lines, Profanity.vain), analysis?.vainTimes) else emptyList()
            spans.map { Profanity.MuteWindow(it.start, it.end, max(0.0, it.start - 0.02), it.end + 0.02) }
        }.sortedBy { it.start }
        mutesMade[ep.id] = key to windows
        return windows
    }

    /**
     * What playback jumps over in [ep]: the show's first and last seconds, the analysis's segments
     * that the show's rules (or the listener) cut, chapters left out, and sexual content when set.
     */
    fun skipsFor(ep: Episode): List<Skip> {
        val rules = lib.podcast(ep.podcastId)?.rules ?: ShowRules()
        val analysis = lib.analysis(ep.id)
        val duration = analysis?.duration?.takeIf { it > 0 } ?: ep.duration ?: 0.0
        val out = ArrayList<Skip>()
        if (rules.skipIntroSeconds > 0) out += Skip(0.0, rules.skipIntroSeconds, "intro", "intro", null)
        if (rules.skipOutroSeconds > 0 && duration > rules.skipOutroSeconds) {
            out += Skip(duration - rules.skipOutroSeconds, duration, "outro", "outro", null)
        }
        if (analysis != null) {
            analysis.segments.filter { it.isSkipped(rules) && it.worthCutting(duration) }
                .mapTo(out) { Skip(it.start, it.end, it.id, it.label, it.kind) }
            val chapters = chaptersFor(ep)
            for (start in analysis.disabledChapterStarts) {
                val i = chapters.indexOfFirst { kotlin.math.abs(it.start - start) < 0.5 }.takeIf { it >= 0 } ?: continue
                val end = chapters.getOrNull(i + 1)?.start ?: duration
                out += Skip(start, end, "chapter-$start", "chapter \u201c${chapters[i].title}\u201d", null)
            }
            if (settings.v.skipSexual) analysis.sexual.mapTo(out) { Skip(it.start, it.end, "sexual-${it.start}", "sexual content", null) }
        }
        return out.sortedBy { it.start }
    }
}
