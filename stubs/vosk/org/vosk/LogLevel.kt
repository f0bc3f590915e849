/*
 * Stand-in for Vosk's LogLevel (the Vosk library can't be had here): the levels LibVosk takes.
 * Only what edit/AudioPass.kt uses is kept.
 */
package org.vosk

/** How much the recogniser logs; [value] is Vosk's number for the level. */
enum class LogLevel(val value: Int) {
    WARNINGS(-1),
    INFO(0),
    DEBUG(1),
}
