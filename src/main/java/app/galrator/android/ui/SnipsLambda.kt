/*
 * Returns a copy of the settings with one snip switch set to value, chosen by kind 0 to 3, while
 * any other kind sets skipAds and every other field stays unchanged.
 */
package app.galrator.android.ui

import app.galrator.android.model.Settings

/** Sets one of the snip switches, picked by [kind], to [value]. */
internal class SnipsLambda(
    private val kind: Int,
    private val value: Boolean
) : Function1<Settings.Values, Settings.Values> {
    override fun invoke(old: Settings.Values) =
        when (kind) {
            0 -> old.copy(showSnipMarks = value)
            1 -> old.copy(autoSkip = value)
            2 -> old.copy(skipIntros = value)
            3 -> old.copy(skipOutros = value)
            else -> old.copy(skipAds = value)
        }
}
