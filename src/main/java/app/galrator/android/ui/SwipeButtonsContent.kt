/*
 * Emits the contents of a swipe row for one podcast, choosing by classId between a
 * settings-plus-delete button pair and a two-step unsubscribe row. The callbacks are
 * SwipeNavigateAction, SwipeDeleteAction or ActionsClickLambda objects, cached in the composer's
 * remembered slots. Each cached callback sits inside its own replace group so the slot order stays
 * fixed. The unsubscribe branch keeps a remembered Boolean state that its launched effect, its
 * label and its click callback all share.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.galrator.android.ActionsClickLambda
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.model.Podcast
import app.kompakt.podcasts.R

// Swipe row buttons (settings and delete), or an unsubscribe row that asks for
// confirmation on the first tap.
internal class SwipeButtonsContent(
    private val nav: Nav,
    private val podcast: Podcast,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(
        currentComposer: Composer,
        changed: Int,
    ) {
        when (classId) {
            0 -> {
                val composer = currentComposer as ComposerImpl
                // Skipping happens only when the low two changed bits equal 2 and the composer
                // reports skipping.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val transform = Words.of(R.string.common_settings)
                    val box = SlidersIcon
                    composer.startReplaceGroup(-1419327889)
                    // The settings callback is rebuilt when nav or the podcast instance changes,
                    // so it never holds an old Nav or show; otherwise the remembered one is
                    // reused.
                    val navChanged = composer.changed(nav)
                    val inputsChanged = navChanged or composer.changedInstance(podcast)
                    var swiftKit = composer.rememberedValue()
                    if (inputsChanged || swiftKit === Composer.Empty) {
                        // Variant 1 clears the open swipe row before opening the show settings.
                        swiftKit = SwipeNavigateAction(nav, podcast, 1)
                        composer.updateRememberedValue(swiftKit)
                    }
                    composer.end(false)
                    SwipeButton(transform, false, box, swiftKit as () -> Unit, composer, 48)
                    Spacer(composer, Modifier.width(6.dp))
                    val typeName = Words.of(R.string.common_delete)
                    val winner = Delete
                    composer.startReplaceGroup(-1419319999)
                    // Only the podcast is a key here, because the delete callback does not capture
                    // nav.
                    val podcastChanged = composer.changedInstance(podcast)
                    var token = composer.rememberedValue()
                    if (podcastChanged || token === Composer.Empty) {
                        // Variant 1 clears the open swipe row before deleting the show.
                        token = SwipeDeleteAction(podcast, 1)
                        composer.updateRememberedValue(token)
                    }
                    composer.end(false)
                    SwipeButton(typeName, true, winner, token as () -> Unit, composer, 48)
                }
            }
            else -> {
                val composer = currentComposer as ComposerImpl
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Confirmation flag: the first tap arms it, the effect reacts to changes.
                    composer.startReplaceGroup(-1626979881)
                    var flag = composer.rememberedValue()
                    // The flag is created once for this slot and starts false, so the label starts
                    // as home_unsubscribe.
                    if (flag === Composer.Empty) {
                        flag = mutableStateOf(false)
                        composer.updateRememberedValue(flag)
                    }
                    val shake = flag as MutableState<Boolean>
                    composer.end(false)
                    val armed = shake.value
                    composer.startReplaceGroup(-1626977575)
                    var effect = composer.rememberedValue()
                    // The effect object is remembered once without keys and keeps a reference to
                    // the same flag state.
                    if (effect === Composer.Empty) {
                        effect = ShowsScreenEffect(shake, null)
                        composer.updateRememberedValue(effect)
                    }
                    composer.end(false)
                    // Keying on armed restarts the effect each time the flag changes value, for
                    // example from false to true after a tap, and cancels the previous run.
                    LaunchedEffect(composer, armed, effect as Function2<*, *, *>)
                    val progress =
                        if (shake.value) {
                            resolve(R.string.home_unsubscribe_confirm)
                        } else {
                            resolve(R.string.home_unsubscribe)
                        }
                    composer.startReplaceGroup(-1626971489)
                    // The callback is rebuilt when nav or the podcast instance changes; the flag
                    // state is the same object across recompositions, so it is not a key.
                    val inputsChanged = composer.changed(nav) or composer.changedInstance(podcast)
                    var callback = composer.rememberedValue()
                    if (inputsChanged || callback === Composer.Empty) {
                        callback = ActionsClickLambda(nav, podcast, shake, 7)
                        composer.updateRememberedValue(callback)
                    }
                    composer.end(false)
                    // The label reads the flag, so a change to it recomposes the row with the
                    // other string.
                    ActionRow(progress, callback as () -> Unit, composer, 0)
                }
            }
        }
    }

    // Reads a string from the resources, or from the English table when no resources are set.
    private fun resolve(res: Int): String {
        val args = emptyArray<Any?>()
        val resources = Words.resources
        // Uses the same fallback as HomeScreenItemContent.resolve: id to name, name to English
        // template, an empty template on a miss, and no arguments.
        if (resources == null) {
            val template = English.names[res]?.let { English.strings[it] } as String?
            return English.format(args, template ?: "")
        }
        return resources.getString(res)
    }
}
