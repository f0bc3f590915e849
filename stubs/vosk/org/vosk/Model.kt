/*
 * Stand-in for Vosk's Model (no Vosk model or library can be had here): a speech model folder
 * unpacked by StorageService. Recognition is done by Debian's pocketsphinx with its US English
 * model (package pocketsphinx-en-us), which the Recognizer stand-in runs. Only what the app calls
 * is kept.
 */
package org.vosk

import java.io.File
import java.io.IOException

/** A loaded speech model; [path] is the unpacked model folder, which must exist as Vosk requires. */
class Model(val path: String) : AutoCloseable {
    /** pocketsphinx's acoustic model, language model and dictionary that recognition uses. */
    val acoustic = "$SPHINX/en-us"
    val language = "$SPHINX/en-us.lm.bin"
    val dictionary = "$SPHINX/cmudict-en-us.dict"

    init {
        // Vosk refuses a folder that isn't there; so does the stand-in, and when the recogniser's
        // own model is missing.
        if (!File(path).isDirectory) throw IOException("Failed to create a model")
        if (!File(acoustic).isDirectory) throw IOException("Failed to create a model: no $acoustic")
    }

    override fun close() {}

    private companion object {
        const val SPHINX = "/usr/share/pocketsphinx/model/en-us"
    }
}
