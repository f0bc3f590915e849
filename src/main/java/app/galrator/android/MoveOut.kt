/*
 * Exposes this app's private library to a caller holding the move permission: call() answers named
 * requests, and openFile() streams single files read-only. The calls fit an order: list files with
 * their sizes, read each listed path through openFile, fetch preferences with secrets opened,
 * retire this install, then end its process. Both entry points check the same permission on every
 * call, and every caller-supplied path goes through inside(), so nothing outside filesDir can be
 * named. Move.state is shared with the background refresh worker, which does nothing once retire
 * has run.
 */
package app.galrator.android

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process

import androidx.work.WorkManager

import app.galrator.android.edit.WorkService
import app.galrator.android.model.Sealed
import app.galrator.android.model.Settings

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Hands this app's library over to CompactCast: its files, its preferences and the
 *  ChatGPT auth store, only to callers holding the move permission. */
class MoveOut : ContentProvider() {

    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // context is null until the provider is attached, so there is nothing to serve yet.
        val app = context ?: throw IllegalStateException()
        // Checked before the method name is looked at, so a caller without the permission gets
        // SecurityException even for an unknown method.
        if (app.checkCallingPermission("app.galrator.permission.MOVE") != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Only CompactCast can move CompactCast's library")
        }
        return Bundle().apply {
            when (method) {
                "files" -> app.filesDir.walkTopDown()
                    .filter { it.isFile }
                    .map { it.relativeTo(app.filesDir).path }
                    // the auth store goes through `prefs`, never as a file; this install's
                    // moved-out marker, the profile installer's files and unfinished writes stay
                    .filter { LearnExternalSyntheticLambda4(12)(it) as Boolean }
                    .toList()
                    .let { paths ->
                        putStringArrayList("paths", ArrayList(paths))
                        // sizes runs parallel to paths, so index i of each describes the same
                        // file, e.g. paths[0] "episodes/a.mp3" with sizes[0] its byte length; an
                        // empty filesDir gives two empty arrays.
                        putLongArray("sizes", paths.map { File(app.filesDir, it).length() }.toLongArray())
                    }

                "prefs" -> {
                    // Each preference file becomes its own nested bundle under its name; a file
                    // with no entries still yields an empty bundle.
                    for (name in Move.PREFS) Bundle().also { bundle ->
                        for ((key, value) in app.getSharedPreferences(name, Context.MODE_PRIVATE).all) {
                            // Only these value types are copied and any other is silently dropped;
                            // secret keys of the settings file go through Sealed.open before
                            // sending, and string sets are sent as lists, leaving out non-string
                            // members.
                            when (value) {
                                is String -> bundle.putString(
                                    key,
                                    if (name == "settings" && key in Settings.SECRET_KEYS) Sealed.open(value) else value,
                                )
                                is Boolean -> bundle.putBoolean(key, value)
                                is Int -> bundle.putInt(key, value)
                                is Long -> bundle.putLong(key, value)
                                is Float -> bundle.putFloat(key, value)
                                is Set<*> -> bundle.putStringArrayList(key, ArrayList(value.filterIsInstance<String>()))
                            }
                        }
                        putBundle(name, bundle)
                    }

                    // The ChatGPT auth store is a JSON file, not a preference; it is
                    // opened like the sealed settings and travels with them.
                    File(app.filesDir, "chatgpt-auth.json").takeIf { it.exists() }
                        ?.let { Sealed.open(it.readText()) }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { putString("chatgpt", it) }
                }

                "retire" -> {
                    // Only the first retire waits; once state has left NONE the drain is skipped.
                    if (Move.state == Move.State.NONE) {
                        // wait, at most ten seconds, for the main thread to finish what it has queued
                        val latch = CountDownLatch(1)
                        Handler(Looper.getMainLooper()).post { latch.countDown() }
                        // The await result is ignored, so retire goes on even if the main thread
                        // is still busy when the timeout ends.
                        latch.await(10, TimeUnit.SECONDS)
                    }
                    // Failures cancelling work or stopping the service are swallowed, so the
                    // marker file and state are still written and ok is still returned.
                    runCatching { WorkManager.getInstance(app).cancelAllWork() }
                    // marks this install as moved out
                    File(app.filesDir, "moved-out").writeText(System.currentTimeMillis().toString())
                    // Set before the service is stopped, so code checking Move.state, such as the
                    // refresh worker, already sees the move as done.
                    Move.state = Move.State.MOVED_OUT
                    runCatching { app.stopService(Intent(app, WorkService::class.java)) }
                    putBoolean("ok", true)
                }

                "done" -> {
                    // ends this process once the reply has gone out
                    Handler(Looper.getMainLooper()).postDelayed({ Process.killProcess(Process.myPid()) }, 500L)
                    // ok is returned before the kill runs; the caller gets no later confirmation.
                    putBoolean("ok", true)
                }

                "delete" -> {
                    // only files under episodes/, resolved the way openFile resolves them
                    val episodes = File(app.filesDir.canonicalFile, "episodes").path + File.separator
                    // arg must start with episodes/ and, once canonical, still lie under the
                    // canonical episodes directory; e.g. "episodes/../settings.json" passes the
                    // prefix test but resolves to filesDir/settings.json and is refused. A null
                    // arg, a missing file or a directory gives ok false.
                    val file = arg?.takeIf { it.startsWith("episodes/") }
                        ?.let { inside(app, it) }
                        ?.takeIf { it.path.startsWith(episodes) }
                    putBoolean("ok", file?.delete() == true)
                }

                else -> throw IllegalArgumentException(method)
            }
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val app = context ?: throw IllegalStateException()
        if (app.checkCallingPermission("app.galrator.permission.MOVE") != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Only CompactCast can move CompactCast's library")
        }
        // Any mode other than exactly "r", such as "rw" or "w", is refused.
        if (mode != "r") throw SecurityException("Read only")
        // Rebuilt from the segments and resolved through [inside], which refuses
        // anything outside filesDir.
        val segments = uri.pathSegments
        // Example: a URI path /file/episodes/a.mp3 has segments [file, episodes, a.mp3], giving
        // relative "episodes/a.mp3".
        val relative = segments.drop(1).joinToString("/")
        // require throws IllegalArgumentException when the first segment is not file or the path
        // names the auth store.
        require(segments.firstOrNull() == "file" && relative != "chatgpt-auth.json") { relative }
        val file = inside(app, relative) ?: throw FileNotFoundException(relative)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * The table operations are not supported: queries and types return null, and changes report
     * zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /** Resolves a relative path to a file under this app's private storage, proving
         *  the canonical path stays inside the canonical root -- no `..` can walk out. */
        @JvmStatic
        fun inside(context: Context, relative: String): File? {
            val root = context.filesDir.canonicalFile
            val target = File(root, relative).canonicalFile
            // The separator is appended so a sibling directory sharing the root's name as a prefix
            // cannot pass; directories and missing files give null. Example:
            // "../shared_prefs/x.xml" canonicalizes outside root and returns null.
            return if (target.path.startsWith(root.path + File.separator) && target.isFile) target else null
        }
    }
}
