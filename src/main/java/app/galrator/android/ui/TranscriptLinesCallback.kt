/*
 * Saves each line array it receives into the shared map under its fixed index, replacing the
 * previous one.
 */
package app.galrator.android.ui

import java.util.HashMap

internal class TranscriptLinesCallback(private val lines: HashMap<Int, IntArray>, private val index: Int) :
    (IntArray) -> Unit {
    override fun invoke(it: IntArray) {
        lines[index] = it
    }
}
