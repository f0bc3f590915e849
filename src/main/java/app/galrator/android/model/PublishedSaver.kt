/*
 * Serializes the Published state to JSON and writes it to out, skipping the write if serialization
 * fails.
 */
package app.galrator.android.model

import java.io.File

internal class PublishedSaver(private val state: Published, private val out: File) {
    suspend fun run() {
                val text = runCatching { Library.json.encodeToString(Published.serializer(), state) }.getOrNull() ?: return
                out.writeWhole(text) }
}
