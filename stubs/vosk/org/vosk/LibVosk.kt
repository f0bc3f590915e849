/*
 * Stand-in for Vosk's LibVosk (the Vosk library can't be had here): holds the log level that the
 * pocketsphinx-backed Recognizer stand-in obeys. Only what edit/AudioPass.kt calls is kept.
 */
package org.vosk

object LibVosk {
    /** The level set last; the recogniser keeps pocketsphinx's log only at [LogLevel.DEBUG]. */
    @Volatile
    var level: LogLevel = LogLevel.INFO
        private set

    /** Sets how much the recogniser logs. */
    @JvmStatic
    fun setLogLevel(level: LogLevel) {
        this.level = level
    }
}
