/*
 * Packs many small callbacks into one function object, picking the behaviour with the classId
 * fixed at construction. invoke casts its argument to the type the chosen branch expects. A
 * mismatched argument therefore throws ClassCastException, so each caller must pair an id with the
 * right argument type. The branches trim or format values, return changed copies of episodes and
 * settings, and extract ids. Others set accessibility descriptions through Words, draw icons on a
 * DrawScope, or start bulk Actions on sets of ids.
 */
package app.galrator.android.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.Playlist
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/** The dotted line of case 6: 2 dp dashes 3 dp apart. */
private val DrawScope.dots get() = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 3.dp.toPx()))

/** The 2 dp round-capped stroke of the ring icons (cases 18 and 20). */
private fun DrawScope.line() = Stroke(2.dp.toPx(), cap = StrokeCap.Round)

/**
 * Any classId outside 0–28 reaches the else branch and marks the given ids as played.
 */
class DocLambda(private val classId: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> (p1 as String).trim()
            // Returns a copy stamped with the current wall-clock time in milliseconds.
            1 -> (p1 as Episode).copy(playedAt = System.currentTimeMillis())
            // Two lowercase hex digits: 10 gives "0a", and a negative byte such as -1 is formatted
            // unsigned as "ff".
            2 -> "%02x".format(p1 as Byte)
            3 -> {
                val configuration = p1 as SemanticsConfiguration
                val args = arrayOf<Any>("https://www.tipjar.example/coffee")
                val resources = Words.resources
                // Without Words.resources, the English table is used: names maps the resource id
                // to a key, and strings maps that key to a template. A missing entry formats as an
                // empty string.
                configuration.contentDescription = if (resources == null) {
                    Words.English.format(
                        args,
                        Words.English.strings[Words.English.names[R.string.settings_qr_description]] ?: "",
                    )
                } else {
                    resources.getString(R.string.settings_qr_description, *args)
                }
                Unit
            }
            // Ignores its argument and returns Unit.
            4 -> Unit
            5 -> with(p1 as DrawScope) {
                // Draws an X from corner to corner. The ends are inset by half the stroke width so
                // the square caps stay inside the bounds; at density 2 the stroke is 4.5 px and
                // the inset is 2.25 px.
                val width = 2.25.dp.toPx()
                val half = width / 2
                drawLine(
                    Color.Black, Offset(half, half), Offset(size.width - half, size.height - half),
                    width, StrokeCap.Square,
                )
                drawLine(
                    Color.Black, Offset(size.width - half, half), Offset(half, size.height - half),
                    width, StrokeCap.Square,
                )
            }
            6 -> with(p1 as DrawScope) {
                // At y = 0.5 the one-pixel dotted line is centred on the first pixel row.
                drawLine(Color.Black, Offset(0f, 0.5f), Offset(size.width, 0.5f), 1f, pathEffect = dots)
            }
            // Draws a left arrow whose head arms end at x = height / 2, one arm height away from
            // the tip, so on a square canvas they meet the shaft at 45°.
            7 -> with(p1 as DrawScope) {
                val width = 2.25.dp.toPx()
                val mid = size.height / 2
                val half = width / 2
                drawLine(Color.Black, Offset(half, mid), Offset(size.width, mid), width, StrokeCap.Square)
                drawLine(Color.Black, Offset(half, mid), Offset(mid, half), width, StrokeCap.Square)
                drawLine(Color.Black, Offset(half, mid), Offset(mid, size.height - half), width, StrokeCap.Square)
            }
            8 -> with(p1 as DrawScope) {
                // Draws a white plus through the centre, spanning the full width and height.
                val width = 2.dp.toPx()
                drawLine(Color.White, Offset(size.width / 2, 0f), Offset(size.width / 2, size.height), width)
                drawLine(Color.White, Offset(0f, size.height / 2), Offset(size.width, size.height / 2), width)
            }
            // Clears both account fields to empty strings in the returned copy.
            9 -> (p1 as Settings.Values).copy(accountId = "", accountToken = "")
            10 -> (p1 as Settings.Values).copy(opmlUrl = "")
            11 -> {
                // The number is truncated, not rounded: ("Speed", 1.5) gives "Speed 1".
                val pair = p1 as Pair<*, *>
                (pair.first as String) + " " + (pair.second as Number).toInt()
            }
            12 -> (p1 as Episode).id
            13 -> {
                val configuration = p1 as SemanticsConfiguration
                val args = arrayOf<Any>()
                val resources = Words.resources
                configuration.contentDescription = if (resources == null) {
                    Words.English.format(
                        args,
                        Words.English.strings[Words.English.names[R.string.home_search_hint]] ?: "",
                    )
                } else {
                    resources.getString(R.string.home_search_hint)
                }
                Unit
            }
            14 -> {
                val result = p1 as MatchResult
                // Lowercases with Locale.ROOT and turns the right single quote into an apostrophe,
                // paired with the match's start offset: "Don’t" at 7 gives ("don't", 7).
                Pair(result.value.lowercase(Locale.ROOT).replace('\u2019', '\''), result.range.first)
            }
            15 -> Unit
            16 -> {
                val configuration = p1 as SemanticsConfiguration
                val args = arrayOf<Any>()
                val resources = Words.resources
                configuration.contentDescription = if (resources == null) {
                    Words.English.format(
                        args,
                        Words.English.strings[Words.English.names[R.string.common_done]] ?: "",
                    )
                } else {
                    resources.getString(R.string.common_done)
                }
                Unit
            }
            17 -> with(p1 as DrawScope) {
                // All coordinates scale with the smaller side, so the icon stays square and
                // anchored top-left in non-square bounds. The wings meet at 0.7, just below the
                // stem's end at 0.68, above a base line at 0.92.
                val side = size.minDimension
                val width = 2.dp.toPx()
                val mid = side / 2
                drawLine(Color.Black, Offset(mid, 0.08f * side), Offset(mid, 0.68f * side), width, StrokeCap.Round)
                val wingY = side * 0.44f
                val tipY = side * 0.7f
                drawLine(Color.Black, Offset(0.24f * side, wingY), Offset(mid, tipY), width, StrokeCap.Round)
                drawLine(Color.Black, Offset(0.76f * side, wingY), Offset(mid, tipY), width, StrokeCap.Round)
                val baseY = 0.92f * side
                drawLine(Color.Black, Offset(side * 0.14f, baseY), Offset(side * 0.86f, baseY), width, StrokeCap.Round)
            }
            18 -> with(p1 as DrawScope) {
                val side = size.minDimension
                val stroke = line()
                val width = stroke.width
                // The ring's radius is reduced by the full stroke width, keeping the stroke inside
                // the bounds; a triangle is filled and a bar drawn to its right.
                drawCircle(Color.Black, side / 2 - width, style = stroke)
                val path = Path()
                val left = 0.34f * side
                val top = 0.3f * side
                path.moveTo(left, top)
                path.lineTo(0.6f * side, side * 0.5f)
                val bottom = side * 0.7f
                path.lineTo(left, bottom)
                path.close()
                drawPath(path, Color.Black)
                val barX = side * 0.66f
                drawLine(Color.Black, Offset(barX, top), Offset(barX, bottom), width * 1.2f, StrokeCap.Round)
            }
            19 -> with(p1 as DrawScope) {
                val side = size.minDimension
                val width = 2.5.dp.toPx()
                // Draws a downward chevron of two rounded strokes meeting at 0.66 of the side.
                val armY = side * 0.36f
                val mid = side * 0.5f
                val tipY = 0.66f * side
                drawLine(Color.Black, Offset(0.18f * side, armY), Offset(mid, tipY), width, StrokeCap.Round)
                drawLine(Color.Black, Offset(mid, tipY), Offset(side * 0.82f, armY), width, StrokeCap.Round)
            }
            20 -> with(p1 as DrawScope) {
                val side = size.minDimension
                val stroke = line()
                val radius = side / 2 - stroke.width
                val topLeft = Offset(center.x - radius, center.y - radius)
                val diameter = 2 * radius
                // The arc starts at -60° (up and right of 3 o'clock) and sweeps 300° clockwise,
                // leaving a 60° gap at the top. A hand then runs from the centre toward -60° for
                // 60% of the radius.
                drawArc(Color.Black, -60f, 300f, false, topLeft, Size(diameter, diameter), style = stroke)
                val angle = Math.toRadians(-60.0)
                val reach = (radius * 0.6f).toDouble()
                drawLine(
                    Color.Black, center,
                    Offset(center.x + (cos(angle) * reach).toFloat(), center.y + (sin(angle) * reach).toFloat()),
                    stroke.width, StrokeCap.Round,
                )
            }
            21 -> with(p1 as DrawScope) {
                val side = size.minDimension
                // i takes -1, 0 and 1: for a side of 40 the dots sit at x = 8.8, 20 and 31.2, each
                // with radius 3.2.
                for (i in -1 until 2) {
                    val mid = side / 2
                    drawCircle(Color.Black, side * 0.08f, Offset(i * side * 0.28f + mid, mid))
                }
            }
            22 -> with(p1 as DrawScope) {
                val side = size.minDimension
                val width = 2.dp.toPx()
                listOf(0.3f, 0.6f, 0.9f, 0.6f, 0.3f).forEachIndexed { i, height ->
                    val x = (i * 0.18f + 0.14f) * side
                    val half = height / 2
                    drawLine(
                        Color.Black, Offset(x, (0.5f - half) * side), Offset(x, (half + 0.5f) * side),
                        width, StrokeCap.Round,
                    )
                }
            }
            23 -> with(p1 as DrawScope) {
                val side = size.minDimension
                val width = 1.8.dp.toPx()
                // Draws two stroked rings of radius 0.15 of the side at 0.78 down, and two
                // crossing strokes above them.
                val radius = side * 0.15f
                val ringY = 0.78f * side
                drawCircle(Color.Black, radius, Offset(0.27f * side, ringY), style = Stroke(width))
                drawCircle(Color.Black, radius, Offset(0.73f * side, ringY), style = Stroke(width))
                val crossY = side * 0.66f
                val tipY = 0.06f * side
                drawLine(Color.Black, Offset(0.35f * side, crossY), Offset(ringY, tipY), width, StrokeCap.Round)
                drawLine(Color.Black, Offset(0.65f * side, crossY), Offset(side * 0.22f, tipY), width, StrokeCap.Round)
            }
            24 -> with(p1 as DrawScope) {
                val corner = size.minDimension * 0.15f
                // Fills the whole bounds; the corner radius is 15% of the smaller side.
                drawRoundRect(Color.Black, cornerRadius = CornerRadius(corner, corner))
            }
            // Returns the episode id, the same as branch 12.
            25 -> (p1 as Episode).id
            26 -> (p1 as Playlist).id
            27 -> {
                val configuration = p1 as SemanticsConfiguration
                val args = arrayOf<Any>()
                val resources = Words.resources
                configuration.contentDescription = if (resources == null) {
                    Words.English.format(
                        args,
                        Words.English.strings[Words.English.names[R.string.settings_scan_camera_description]] ?: "",
                    )
                } else {
                    resources.getString(R.string.settings_scan_camera_description)
                }
                Unit
            }
            28 -> {
                // The cast to Set<String> is unchecked, so a wrong element type only fails when an
                // element is used.
                Actions.deleteMany(p1 as Set<String>)
                Unit
            }
            else -> {
                Actions.markPlayedMany(p1 as Set<String>)
                Unit
            }
        }
    }
}
