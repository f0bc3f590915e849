/*
 * Handles the three sleep-timer choices, selected by classId: end of chapter (0), end of episode
 * (1), or off (any other id). Each branch follows the same order. It changes the timer on the
 * PlayerHub, builds a confirmation text from string resources or from the bundled English table,
 * shows it through Feedback, and then calls onDismiss.
 */
package app.galrator.android.ui

import app.galrator.android.Words
import app.galrator.android.play.PlayerHub
import app.kompakt.podcasts.R

internal class PlayingScreenSleepAction(
    private val classId: Int,
    private val scope: PlayerHub,
    private val onDismiss: () -> Unit,
) : () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        val scope = scope
        val classId = classId
        val onDismiss = onDismiss
        return run {
            when (classId) {
                0 -> run {
                    // Chapter mode has its own PlayerHub call rather than going through setSleep.
                    scope.setSleepEndOfChapter()
                    // Without loaded resources the bundled English text is used.
                    val resources = Words.resources
                    // The fallback looks the resource id up in Words.English.names and then the
                    // text in Words.English.strings, and formats it with no arguments. If either
                    // lookup misses, an empty message is shown.
                    val text = if (resources == null) {
                        Words.English.format(
                            emptyArray(),
                            Words.English.names[R.string.player_sleep_chapter_set]?.let { Words.English.strings[it] } ?: ""
                        )
                    } else {
                        resources.getString(R.string.player_sleep_chapter_set)
                    }
                    Feedback.show(text)
                    // onDismiss runs last, after the timer is set and the message is shown.
                    onDismiss()
                }

                1 -> run {
                    // This call differs from the off branch only in its boolean: true here, paired
                    // with the episode-set message, and false there, paired with the off message.
                    scope.setSleep(null, true)
                    val resources = Words.resources
                    val text = if (resources == null) {
                        Words.English.format(
                            emptyArray(),
                            Words.English.names[R.string.player_sleep_episode_set]?.let { Words.English.strings[it] } ?: ""
                        )
                    } else {
                        resources.getString(R.string.player_sleep_episode_set)
                    }
                    Feedback.show(text)
                    onDismiss()
                }

                else -> run {
                    // Every classId above 1 ends up here.
                    scope.setSleep(null, false)
                    val resources = Words.resources
                    val text = if (resources == null) {
                        Words.English.format(
                            emptyArray(),
                            Words.English.names[R.string.player_sleep_off]?.let { Words.English.strings[it] } ?: ""
                        )
                    } else {
                        resources.getString(R.string.player_sleep_off)
                    }
                    Feedback.show(text)
                    onDismiss()
                }
            }
        }
    }
}
