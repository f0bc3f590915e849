/*
 * Per-show rules, stored with each Podcast in library.json: how the show's episodes are edited,
 * what is cut, how new episodes are handled and how they play. withMode switches the editing mode
 * together with the flags that follow from it.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

/** The rules one show's episodes are edited and played by. */
@Serializable
data class ShowRules(
    /** Editing mode: edit | chapters | transcript | asIs. */
    val mode: String = "edit",
    /** Whether the AI editor runs for this show. */
    val aiEnabled: Boolean = true,
    /** Whether episodes are only transcribed, without an AI edit. */
    val transcriptOnly: Boolean = false,
    /** Which chapters play: whenMissing | always | never (see [Analysis.chapters]). */
    val chapterMode: String = "whenMissing",
    /** Cut kinds (see [Kinds]) that are skipped while playing. */
    val skipKinds: Set<String> = setOf("ad", "selfPromotion"),
    /** Whether scripture passages are looked for and shown. */
    val scripture: Boolean = false,
    /** Whether the scripture read-along is on. */
    val scriptureMode: Boolean = false,
    /** The listener's own instructions to the editor for this show. */
    val customInstructions: String = "",
    /** What the listener changed in earlier episodes (see [Lesson.prompt]). */
    val lessons: List<Lesson> = emptyList(),
    /** Episodes kept per show; null follows the global setting, negative keeps all. */
    val feedLimit: Int? = null,
    /** Playback speed; null follows the global setting. */
    val speed: Float? = null,
    /** New-episode policy: autoEdit | ask | ignore. */
    val newEpisodes: String = "autoEdit",
    /** Whether the show's explicit episodes are hidden. */
    val hidden: Boolean = false,
    /** Clean listening for this show; null follows the global setting. */
    val cleanListening: Boolean? = null,
    /** Seconds skipped at the start of each episode. */
    val skipIntroSeconds: Double = 0.0,
    /** Seconds skipped at the end of each episode. */
    val skipOutroSeconds: Double = 0.0,
    /** Whether cuts are skipped for this show at all. */
    val enabled: Boolean = true,
    /** Episode order on the show's page: newest | oldest. */
    val order: String = "newest",
) {
    /**
     * A copy in [mode]: edit and chapters run the AI editor, transcript only transcribes;
     * leaving transcript mode keeps [transcriptOnly] as it was.
     */
    fun withMode(mode: String): ShowRules = copy(
        mode = mode,
        aiEnabled = mode == "edit" || mode == "chapters",
        transcriptOnly = if (mode == "transcript") true else transcriptOnly,
    )
}
