/*
 * Stand-in for vosk-android's StorageService, which Maven Central does not serve: unpacks a speech
 * model folder from the app's assets into the app's external files and loads it as an
 * org.vosk.Model (from the desktop Vosk jar). Only the member that edit/AudioPass.kt calls is here.
 */
package org.vosk.android

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.IOException
import org.vosk.Model

object StorageService {

    /**
     * Copies the asset folder [sourcePath] into `<external files>/[targetPath]` and loads the
     * model from there, on a background thread. [onComplete] gets the loaded model; [onError]
     * gets the IOException when the asset is missing, the copy fails or the model will not load.
     */
    @JvmStatic
    fun unpack(
        context: Context,
        sourcePath: String,
        targetPath: String,
        onComplete: (Model) -> Unit,
        onError: (IOException) -> Unit
    ) {
        Thread({
            val model = try {
                val target = File(context.getExternalFilesDir(null), targetPath)
                copyAssets(context.assets, sourcePath, target)
                Model(target.absolutePath)
            } catch (e: IOException) {
                onError(e)
                return@Thread
            }
            onComplete(model)
        }, "vosk-unpack").start()
    }

    /** Copies asset [path] (a folder, recursively, or a single file) to [to]. */
    private fun copyAssets(assets: AssetManager, path: String, to: File) {
        val children = assets.list(path).orEmpty()
        if (children.isEmpty()) {
            // Not a folder: a missing asset throws FileNotFoundException here.
            to.parentFile?.mkdirs()
            assets.open(path).use { input -> to.outputStream().use { input.copyTo(it) } }
            return
        }
        to.mkdirs()
        for (child in children) copyAssets(assets, "$path/$child", File(to, child))
    }
}
