/*
 * Label text shared by the rows that show a speed or a feed limit.
 */
package app.galrator.android.ui

import app.galrator.android.Words
import app.kompakt.podcasts.R

/** A playback speed as "1.5×": up to two decimals, trailing zeros dropped. */
fun speedText(speed: Float): String =
    "%.2f".format(java.util.Locale.US, speed).trimEnd('0').trimEnd('.') + "\u00d7"

/** A feed limit as "Up to N episodes"; [limit] 0 or less keeps all episodes. */
fun limitLabel(limit: Int): String =
    if (limit <= 0) Words.of(R.string.home_feed_all) else Words.many(R.plurals.home_feed_up_to, limit, Words.number(limit))
