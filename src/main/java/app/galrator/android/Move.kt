/*
 * Pulls another install's data into this app's files folder through a content provider. moveIn
 * drives every step, and the helpers handle retries, path checks and single-file copies. moveIn
 * blocks the calling thread while it sleeps between retries and copies streams, and it writes
 * running byte counts into the Progress it is given. Provider calls go in a fixed order: retire,
 * files, per-file streams and deletes, prefs, then done. Each failure surfaces as an IOException
 * with a localized message, or with the English table's text when no resources are set.
 */
package app.galrator.android

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.kompakt.podcasts.R
import java.io.File
import java.io.IOException

/**
 * Moves the library and the settings over from the other install through
 * its move provider.
 *
 *  - the retire call is the handshake: no answer or a refusal stops the move.
 *  - files are copied through the provider into a ".moving" file, synced,
 *    checked against the expected size and renamed into place; files already
 *    present at the right size are skipped, so a new attempt resumes.
 *  - library.json is copied last, after the settings, and then the provider
 *    is told the move is done.
 */
object Move {
    /**
     * Volatile so that a write from one thread is seen by the others; moveIn itself never changes
     * it.
     */
    @Volatile var state = State.NONE

    /**
     * Only these shared-preferences files are replaced from the prefs answer; any other bundle the
     * provider returns is ignored.
     */
    val PREFS = listOf("settings", "ready", "playlistRouting", "headphones")

    private fun uri(path: String = ""): Uri =
        Uri.parse("content://app.galrator.android.move/$path")

    enum class State { NONE, MOVING_IN, MOVED_OUT }

    class Progress {
        /**
         * Both are byte counts; total is fixed before any copying starts, and done then grows
         * toward it.
         */
        @Volatile var done = 0L
        @Volatile var total = 0L
    }

    fun moveIn(ctx: Context, progress: Progress): Boolean {
        val resolver = ctx.contentResolver
        val answer = resolver.call(uri(), "retire", null, null)
            ?: throw IOException(Words.resources?.getString(R.string.home_move_err_no_answer)
                ?: Words.English.format(arrayOf(), Words.English.strings[
                    Words.English.names[R.string.home_move_err_no_answer]] ?: ""))
        // getBoolean returns false for a missing key, so an answer without ok counts as a refusal.
        if (!answer.getBoolean("ok")) {
            throw IOException(Words.resources?.getString(R.string.home_move_err_couldnt_stop)
                ?: Words.English.format(arrayOf(), Words.English.strings[
                    Words.English.names[R.string.home_move_err_couldnt_stop]] ?: ""))
        }
        val files = callRetrying(resolver, "files")
        // A missing list becomes empty, which then takes the no-library branch below.
        val paths = files.getStringArrayList("paths") ?: arrayListOf()
        val sizes = files.getLongArray("sizes") ?: LongArray(0)
        // Nothing to move without a library.
        if ("library.json" !in paths) {
            skip(ctx)
            return false
        }
        val home = ctx.filesDir
        // Only entries that stay inside the files folder are taken over.
        val manifest = paths.zip(sizes.toList())
            .filter { (relative, _) -> isInside(home, relative) }

        // zip pairs paths with sizes by position and drops the extras of the longer list; total
        // includes library.json.
        progress.total = manifest.sumOf { it.second }
        // Bytes already present at the right size; with 2 GB in total and 500 MB present, the
        // free-space test compares against the remaining 1.5 GB.
        val resumed = manifest.sumOf { (relative, size) ->
            val local = File(home, relative)
            if (local.exists() && local.length() == size) size else 0L
        }
        // Too little room for the rest (keeping 300 MB spare): each episode
        // is deleted at the source once it is here.
        val dropLocalEpisodes = home.usableSpace - 300L * 1024 * 1024 <
            progress.total - resumed

        // Everything but library.json, other files before episodes;
        // library.json is copied on its own at the very end.
        val ordered = manifest.filter { it.first != "library.json" }
            .sortedBy { it.first.startsWith("episodes/") }
        // sortedBy on a Boolean puts false first and is stable, so non-episode files keep the
        // provider's order and come before episodes.
        for ((relative, size) in ordered) {
            val local = File(home, relative)
            // A local file of the wrong size is copied again, while one of the right size is
            // skipped, which lets an earlier attempt resume.
            if (!local.exists() || local.length() != size) {
                copy(ctx, relative, size, local)
            }
            if (dropLocalEpisodes && relative.startsWith("episodes/")) {
                // A failed delete is ignored, and the source copy is deleted even when the local
                // file was skipped as already present.
                runCatching { resolver.call(uri(), "delete", relative, null) }
            }
            // Skipped files still count, so done reaches total once every entry has been handled.
            progress.done += size
        }

        // Settings replace the local ones file by file.
        val prefs = callRetrying(resolver, "prefs")
        for (name in PREFS) {
            val source = prefs.getBundle(name) ?: continue
            val target = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
            // clear() first means keys missing from the source bundle are removed locally.
            val writer = target.edit().clear()
            // An ArrayList becomes a string set with non-string elements dropped; values of any
            // other type are skipped.
            for (key in source.keySet()) when (val value = source[key]) {
                is String -> writer.putString(key, value)
                is Boolean -> writer.putBoolean(key, value)
                is Int -> writer.putInt(key, value)
                is Long -> writer.putLong(key, value)
                is Float -> writer.putFloat(key, value)
                is ArrayList<*> -> writer.putStringSet(key,
                    value.filterIsInstance<String>().toSet())
            }
            // commit writes synchronously and returns false on failure, which stops the move
            // before library.json is copied.
            if (!writer.commit()) throw IOException(
                Words.resources?.getString(R.string.home_move_err_settings)
                    ?: Words.English.format(arrayOf(), Words.English.strings[
                        Words.English.names[R.string.home_move_err_settings]] ?: ""))
        }
        // A string under "chatgpt" in the prefs answer is written verbatim to chatgpt-auth.json.
        prefs.getString("chatgpt")?.let {
            File(home, "chatgpt-auth.json").writeText(it)
        }
        // Any earlier failure throws before this copy, so library.json is written only after the
        // other files and settings are in place.
        val library = manifest.first { it.first == "library.json" }
        copy(ctx, library.first, library.second,
            File(home, library.first))
        progress.done += library.second
        // done is best effort; if the call fails, the move is still reported as successful.
        runCatching { resolver.call(uri(), "done", null, null) }
        return true
    }

    /** Calls [method] on the move provider up to ten times, half a second
     *  apart, until it answers. */
    private fun callRetrying(
        resolver: android.content.ContentResolver, method: String
    ): Bundle {
        var last: Exception? = null
        // Every attempt, the last included, is followed by a 500 ms sleep, so a silent provider
        // costs about five seconds. A null answer leaves last unchanged.
        repeat(10) {
            try {
                resolver.call(uri(), method, null, null)?.let { return it }
            } catch (e: Exception) {
                last = e
            }
            Thread.sleep(500)
        }
        throw IOException(Words.resources?.getString(R.string.home_move_err_stopped)
            ?: Words.English.format(arrayOf(), Words.English.strings[
                Words.English.names[R.string.home_move_err_stopped]] ?: ""), last)
    }

    /** Whether [relative] resolves to a file below [base]. */
    private fun isInside(base: File, relative: String): Boolean {
        // Canonical paths resolve ".." and symlinks, so "../x" lands outside and is rejected.
        // Appending the separator keeps a sibling such as "files2" and the base folder itself from
        // matching.
        val root = base.canonicalFile
        val file = File(root, relative).canonicalFile
        return file.path.startsWith(root.path + File.separator)
    }

    /** Records when the move was skipped. */
    fun skip(ctx: Context) {
        runCatching {
            // Stores the time in milliseconds since the epoch; write errors are swallowed.
            File(ctx.filesDir, "move-skipped")
                .writeText(System.currentTimeMillis().toString())
        }
    }

    private fun copy(context: Context, relative: String, size: Long, target: File) {
        target.parentFile?.mkdirs()
        // The temp file sits beside the target, so the rename stays on one filesystem.
        val temp = File(target.path + ".moving")
        try {
            val source = context.contentResolver.openInputStream(
                uri("file/${Uri.encode(relative, "/")}"))
                ?: throw IOException("no stream")
            source.use { input ->
                temp.outputStream().use { output ->
                    input.copyTo(output, 1 shl 18)
                    // On disk before the rename.
                    output.fd.sync()
                }
            }
            // Catches a stream that ended early, even though copyTo finished without an error.
            if (temp.length() != size) throw IOException(
                "short: ${temp.length()} of $size")
            // renameTo reports failure by returning false rather than by throwing.
            if (!temp.renameTo(target)) throw IOException("rename")
        } catch (e: Exception) {
            // Removes the partial temp file so a later attempt starts clean; the existing target
            // is left as it was.
            temp.delete()
            android.util.Log.w("Galrator",
                "Move: $relative", e)
            // A full disk gets its own message.
            val full = e.message.orEmpty().contains("ENOSPC") ||
                target.parentFile?.usableSpace == 0L
            // Disk is treated as full when the error text contains ENOSPC or the target folder
            // reports zero usable space.
            throw IOException(if (full) {
                Words.resources?.getString(R.string.home_move_err_no_room)
                    ?: Words.English.format(arrayOf(), Words.English.strings[
                        Words.English.names[R.string.home_move_err_no_room]] ?: "")
            } else {
                // The message names only the file, not its folder path.
                Words.resources?.getString(R.string.home_move_err_copy, File(relative).name)
                    ?: Words.English.format(arrayOf(File(relative).name), Words.English.strings[
                        Words.English.names[R.string.home_move_err_copy]] ?: "")
            }, e)
        }
    }
}
