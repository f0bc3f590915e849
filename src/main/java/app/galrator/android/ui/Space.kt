/*
 * Collects fixed spacing sizes, plus one text size in sp, so that layouts share one set
 * of measurements.
 */
package app.galrator.android.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Space {
    val Margin = 16.dp
    val Header = 64.dp
    val Rule = 3.dp
    /**
     * BackSlot, Row and IconColumn all chain back to Header, so changing Header to 72 moves all
     * three to 72 as well.
     */
    val BackSlot = Header
    val Row = BackSlot
    val RowPad = 14.dp
    val RowArt = 56.dp
    val RowArtText = 88.dp
    val IconColumn = Row
    val ChoiceText = 60.dp
    val ChoiceDivider = 57.dp
    val DividerEnd = 8.dp
    val Section = 28.dp
    // Slot is set after Header has its value, giving 1 + 64 = 65.
    val Slot = 1.dp + Header
    val SheetRule = 2.dp
    val Sheet = 12.dp
    val BannerText = 20.5.sp
    val GutterEnd = 4.dp
}
