/*
 * Draws one of two settings-screen pieces, fixed by which constructor built it. The first
 * constructor makes kind 0, which either lays out a column holding a section title and the given
 * content, or calls the content bare. The second makes kind 1, which draws one selectable
 * new-episodes policy row. Its selection is read from a shared settings state, and its click
 * callback is remembered across recompositions.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.galrator.android.Words
import app.galrator.android.model.Settings

/**
 * Two merged composable bodies, picked by [kind]: 0 shows a choice group (titled when
 * [variant] is 0), 1 shows a single new-episodes policy row.
 */
class SettingsScreensChoicesLambda {
    /**
     * Set only by the constructors: 0 for the first and 1 for the second. invoke treats any value
     * other than 0 as kind 1.
     */
    val kind: Int

    /**
     * In kind 0, 0 selects the titled column and any other value the bare content. In kind 1 it is
     * the string resource id for the row text.
     */
    val variant: Int
    /**
     * A composable lambda invoked with payload in kind 0, or the pick callback in kind 1;
     * invoke casts it back according to kind.
     */
    val row: Function<*>
    /**
     * In kind 0, the argument handed to the content lambda. In kind 1, a state holding
     * Settings.Values whose newEpisodes is compared with title.
     */
    val payload: Any?
    val title: String

    constructor(variant: Int, row: @Composable (Any?) -> Unit, payload: Any?, title: String) {
        this.kind = 0
        this.variant = variant
        this.row = row
        this.payload = payload
        this.title = title
    }

    constructor(title: String, variant: Int, row: Function0<*>, payload: MutableState<*>) {
        this.kind = 1
        this.title = title
        this.variant = variant
        this.row = row
        this.payload = payload
    }

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val content = row as @Composable (Any?) -> Unit
                if (variant == 0) {
                    // A column holding the title and the content.
                    Column {
                        SectionTitle(title)
                        content.invoke(payload)
                    }
                } else {
                    content.invoke(payload)
                }
            }
            else -> {
                val label = policyLabel(title)
                @Suppress("UNCHECKED_CAST")
                val selected = (payload as MutableState<Settings.Values>).value.newEpisodes == title
                val args = arrayOf<Any?>()
                val resources = Words.resources
                val text = if (resources == null) {
                    Words.English.format(args, Words.English.strings[Words.English.names[variant]] ?: "")
                } else {
                    resources.getString(variant)
                }
                @Suppress("UNCHECKED_CAST")
                val onPick = row as Function0<Unit>
                // The click lambda is rebuilt only when title or onPick changes or nothing is
                // remembered yet; otherwise ChoiceRow receives the same instance as before.
                @Suppress("UNCHECKED_CAST")
                val click = remember(title, onPick) { PickScreenActionLambda(title, onPick) } as Function0<Unit>
                ChoiceRow(label, selected, text, click)
            }
        }
    }
}
