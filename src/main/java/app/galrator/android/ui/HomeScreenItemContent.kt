/*
 * Draws one of four home-screen slot bodies as a composable lambda. The branch is picked by the
 * classId fixed at construction, and each branch reads its own kind of value from the shared
 * dataState. Every branch first checks whether Compose may skip it, and only otherwise reads the
 * state and emits content. The note and button branches turn resource ids into text through
 * resolve, which uses the English tables when Words.resources is null. The text-field branch
 * remembers its change callback across recompositions.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.model.LibraryData
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.text_field.TextFieldMMD

// Item content for the home screen list; classId selects which item is drawn and
// what kind of state dataState holds (library data, text or a flag).
internal class HomeScreenItemContent(
    private val dataState: MutableState<*>,
    private val classId: Int,
) : Function3<Any, Composer, Int, Unit> {

    /**
     * Called by Compose with the group's changed flags; no branch reads scope.
     */
    override fun invoke(
        scope: Any,
        currentComposer: Composer,
        changed: Int,
    ) {
        when (classId) {
            0 -> {
                // Feed note: "caught up" when something was played or finished,
                // "nothing new" otherwise, and the add-a-show hint without followed shows.
                val composer = currentComposer as ComposerImpl
                // The body is skipped only when the masked changed bits equal 16 and the composer
                // reports skipping; any other combination redraws the note from the current
                // library.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Throws ClassCastException if this instance was built with classId 0 but
                    // dataState holds something other than LibraryData.
                    val library = dataState.value as LibraryData
                    val empty = library.podcasts.none { it.followed }
                    // Followed shows take priority: with none followed, the add hint shows even if
                    // episodes were played. Example: one followed show plus one played episode
                    // gives home_feed_caught_up, while one followed show with no done or played
                    // episodes gives home_feed_nothing_edited.
                    Note(
                        if (empty) {
                            resolve(R.string.home_empty_add)
                        } else if ((dataState.value as LibraryData)
                                .episodes
                                .values
                                .any { episode -> episode.state.isDone || episode.played }
                        ) {
                            resolve(R.string.home_feed_caught_up)
                        } else {
                            resolve(R.string.home_feed_nothing_edited)
                        },
                        null,
                        composer,
                        0,
                        2,
                    )
                }
            }

            1 -> {
                // Text field bound to the text state.
                val composer = currentComposer as ComposerImpl
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val state = dataState
                    val text = state.value as String
                    val modifier = Modifier.fillMaxWidth().padding(horizontal = Space.Margin)
                    // The replace group brackets the remembered slot so the callback is found in
                    // the same slot on each recomposition.
                    composer.startReplaceGroup(1460083127)
                    var onTextChange = composer.rememberedValue()
                    // The callback is built only on first composition and is not keyed on
                    // dataState, so later recompositions reuse the one that holds the state
                    // captured first.
                    if (onTextChange === Composer.Empty) {
                        onTextChange = ScreensStateLambda(state, 5)
                        composer.updateRememberedValue(onTextChange)
                    }
                    composer.end(false)
                    // The field shows the current string and routes edits to the remembered
                    // callback; the modifier fills the width and adds Space.Margin on both sides.
                    TextFieldMMD(
                        text,
                        onTextChange as (String) -> Unit,
                        modifier,
                        false,
                        false,
                        null,
                        null,
                        ComposableSingletonsPlaylistScreens.lambda_4,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        true,
                        0,
                        0,
                        null,
                        null,
                        null,
                        composer,
                        12582960,
                        12582912,
                        0,
                        8257400,
                    )
                }
            }

            2 -> {
                // New-episodes note: empty hint when followed shows exist, else the
                // add-a-show hint.
                val composer = currentComposer as ComposerImpl
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Unlike branch 0, this branch never looks at episodes: only whether any
                    // podcast is followed decides the text.
                    val library = dataState.value as LibraryData
                    val empty = library.podcasts.none { it.followed }
                    Note(
                        if (empty) {
                            resolve(R.string.home_empty_add)
                        } else {
                            resolve(R.string.home_new_empty)
                        },
                        null,
                        composer,
                        0,
                        2,
                    )
                }
            }

            else -> {
                // Button label toggling between "change model" and "close".
                val composer = currentComposer as ComposerImpl
                // Any classId other than 0, 1 and 2 lands here, so dataState must hold a Boolean
                // or the cast below throws.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val expanded = dataState.value as Boolean
                    // true picks settings_model_close and false picks settings_model_change.
                    val label = if (expanded) resolve(R.string.settings_model_close) else resolve(R.string.settings_model_change)
                    TextMMD(
                        label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070,
                    )
                }
            }
        }
    }

    // Reads a string from the resources, or from the English table when no resources are set.
    private fun resolve(id: Int): String {
        val args = emptyArray<Any?>()
        val resources = Words.resources
        // Without resources, the id is mapped to a name in English.names and then to a template in
        // English.strings. A miss at either step formats an empty template instead, and no
        // arguments are passed.
        if (resources == null) {
            val template = English.names[id]?.let { English.strings[it] } as String?
            return English.format(args, template ?: "")
        }
        return resources.getString(id)
    }
}
