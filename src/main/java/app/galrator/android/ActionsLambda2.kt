/*
 * Wraps one of three actions as a no-argument callable: the constructor used fixes kind and fills
 * the shared first, second and third slots, and invoke() casts them back according to kind. Kind 0
 * edits the library and announces how many items were marked unplayed. Kind 1 starts a sleep
 * timer, announces it and dismisses. Kind 2 hands an index and the page at the current playback
 * position to a save callback.
 */
package app.galrator.android

import app.galrator.android.model.Library
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.Feedback
import app.galrator.android.ui.Page
import app.kompakt.podcasts.R

internal class ActionsLambda2 : () -> Unit {
    // Selects which of the bundled actions invoke() runs.
    val kind: Int
    /**
     * Slot types depend on kind: first is a Library, a PlayerHub or a save callback, and second is
     * an ArrayList, a dismiss callback or a Page.Book.
     */
    val first: Any?
    val second: Any?
    val third: Int

    constructor(snipEndConsumed: Int, hub: PlayerHub, dismiss: () -> Unit) {
        kind = 1
        first = hub
        third = snipEndConsumed
        second = dismiss
    }

    constructor(library: Library, list: ArrayList<String>, i: Int) {
        kind = 0
        first = library
        second = list
        third = i
    }

    constructor(
        onSave: (Int, Int?) -> Unit,
        escAt: Int,
        book: Page.Book,
        activeClipLabels: List<*>,
        playerHub: PlayerHub.Ui,
    ) {
        kind = 2
        first = onSave
        third = escAt
        second = book
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val library = first as Library
                val list = second as ArrayList<String>
                val i = third
                list.forEach { library.markPlayed(it, false) }
                // A count of exactly 1 uses the singular string; every other count, 0 included,
                // goes through the plural resource with the number formatted in.
                val text = if (i == 1) {
                    val resources = Words.resources
                    if (resources == null) {
                        // No resources available yet: fall back to the built-in English strings.
                        val strings = Words.English.strings
                        val s1 = strings[Words.English.names[R.string.app_marked_unplayed]]
                        Words.English.format(arrayOf<Any>(), s1 ?: "")
                    } else {
                        resources.getString(R.string.app_marked_unplayed)
                    }
                } else {
                    Words.many(R.plurals.app_marked_n_unplayed, i, Words.number(i))
                }
                Feedback.show(text)
            }

            1 -> {
                val hub = first as PlayerHub
                val dismiss = second as () -> Unit
                val snipEndConsumed = third

                hub.setSleep(snipEndConsumed, false)
                Feedback.show(
                    Words.many(R.plurals.player_sleep_stopping_minutes, snipEndConsumed, Words.number(snipEndConsumed))
                )
                // dismiss() runs only after the timer is set and the message is shown.
                dismiss()
            }

            else -> {
                val onSave = first as (Int, Int?) -> Unit
                val book = second as Page.Book
                val escAt = third

                // The player position is divided by 1000.0 before the page lookup, so 90500
                // becomes 90.5.
                onSave(
                    escAt,
                    book.pageAt((GalratorApp.player.player.currentPosition / 1000.0))
                )
            }
        }
    }
}
