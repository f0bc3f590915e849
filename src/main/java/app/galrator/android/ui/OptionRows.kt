/*
 * Fills a settings sub-page with option rows, and kind picks which option set is used. For
 * playback speed and the two skip lengths, the fixed presets are merged with the value currently
 * in state, so a custom value still shows as a row. Every other kind emits a fixed list. Each row
 * gets the same onSelect callback and the same state, so a pick writes into one shared
 * Settings.Values.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

class OptionRows(
    private val onSelect: () -> Unit,
    private val state: MutableState<Settings.Values>,
    private val kind: Int,
) : (PagedScope) -> Unit {
    override fun invoke(scope: PagedScope) {
        when (kind) {
            0 -> {
                // The current speed is merged in, then deduplicated and sorted. A speed of 1.3f
                // gives 1.0, 1.2, 1.3, 1.5, 1.8, 2.0, while a speed of 1.5f adds no extra row.
                listOf(1.0f, 1.2f, 1.5f, 1.8f, 2.0f)
                    .plus(state.value.speed)
                    .distinct()
                    .sorted()
                    .forEach { s ->
                        scope.item { PickSpeed(s, onSelect, state) }
                    }
            }

            1 -> {
                // This is the same merge for skipBack. PickSkip's second argument (0 to 3 across
                // the kinds) lets one composable serve four different settings.
                listOf(10, 15, 30, 45)
                    .plus(state.value.skipBack)
                    .distinct()
                    .sorted()
                    .forEach { n ->
                        scope.item { PickSkip(n, 0, onSelect, state) }
                    }
            }

            2 -> {
                listOf(15, 30, 45, 60)
                    .plus(state.value.skipForward)
                    .distinct()
                    .sorted()
                    .forEach { n ->
                        scope.item { PickSkip(n, 1, onSelect, state) }
                    }
            }

            3 -> {
                feedOrders.forEach { (o, r) ->
                    scope.item { ShowSettingsPart(selected = onSelect, values = state, order = o, label = r) }
                }
            }

            4 -> {
                // This list is neither merged with the current value nor sorted, so -1 stays last
                // and a value outside these four has no row.
                listOf(1, 3, 5, -1)
                    .forEach { n ->
                        scope.item { PickSkip(n, 2, onSelect, state) }
                    }
            }

            5 -> {
                // The header row always comes before the three choices.
                scope.item { SaveHead() }
                listOf(
                    "autoEdit" to R.string.home_new_auto_as_is,
                    "ask" to R.string.home_new_ask_detail,
                    "ignore" to R.string.home_new_ignore_detail,
                ).forEach { (e, r) ->
                    scope.item { Choice(e, r, onSelect, state) }
                }
            }

            6 -> {
                listOf(1, 2, 6, 12)
                    .forEach { n ->
                        scope.item { PickSkip(n, 3, onSelect, state) }
                    }
            }

            else -> {
                // Any kind outside 0 to 6 falls through to these four rows.
                listOf("edit", "chapters", "transcript", "asIs")
                    .forEach { m ->
                        scope.item { SnipRow(m, onSelect, state) }
                    }
            }
        }
    }
}
