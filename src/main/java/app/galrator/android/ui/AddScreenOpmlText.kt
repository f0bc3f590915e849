/*
 * Copies the stream into memory in 64 KiB blocks and stops once the limit is passed. runCatching
 * turns any exception into null, and a null stream from the resolver also yields null.
 */
package app.galrator.android.ui

import android.content.Context
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope

// Reads the picked document as UTF-8; null when it can't be opened or read, or is larger than 2 MiB.
internal suspend fun CoroutineScope.readOpmlText(
    context: android.content.Context,
    uri: Uri,
): String? = runCatching {
    context.contentResolver.openInputStream(uri)?.use { stream ->
        val buffer = java.io.ByteArrayOutputStream()
        val block = ByteArray(64 * 1024)
        // The loop keeps going while the size is at or under 2 MiB, so it can read one block past
        // the limit. At exactly 2 MiB it reads once more.
        while (buffer.size() <= 2 * 1024 * 1024) {
            val read = stream.read(block)
            if (read < 0) break
            buffer.write(block, 0, read)
        }
        // Any byte past 2 MiB rejects the file, while a file of exactly 2 MiB is accepted.
        if (buffer.size() > 2 * 1024 * 1024) {
            null
        } else {
            buffer.toString("UTF-8")
        }
    }
}.getOrNull()
