/*
 * Byte counts as people read them, for the move progress and the downloads list.
 */
package app.galrator.android.ui

import java.util.Locale

/** [bytes] in B, KB, MB or GB (1024-based, one decimal from MB up), e.g. 1572864 gives "1.5 MB". */
fun sizeText(bytes: Long): String {
    val units = listOf("B", "KB", "MB", "GB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return if (unit < 2) "${value.toLong()} ${units[unit]}" else String.format(Locale.US, "%.1f %s", value, units[unit])
}
