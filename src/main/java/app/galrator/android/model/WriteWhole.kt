/*
 * Whole-file writes that never leave a half-written file behind: the text goes to a temporary
 * file first, which is then renamed over the target.
 */
package app.galrator.android.model

import java.io.File

// writes to a temporary file first, then renames it over the target
/** Writes [text] as this file's whole content; false when it couldn't be written. */
fun File.writeWhole(text: String): Boolean {
    // The temporary file sits next to the target with ".tmp" added, so "notes.json" is
    // first written as "notes.json.tmp".
    val file2 = File(path + ".tmp")
    return try {
        file2.writeText(text)
        val renameTo: Boolean = file2.renameTo(this)
        // A failed rename deletes the temporary file so it does not linger, and false is
        // returned.
        if (!renameTo) {
            file2.delete()
        }
        renameTo
    } catch (e: java.lang.Exception) {
        file2.delete()
        false
    }
}
