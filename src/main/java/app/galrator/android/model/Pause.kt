/*
 * A pause in the speech: the gap between the end of one heard word and the start of the next,
 * as the transcription reports it.
 */
package app.galrator.android.model

/** A silence between words, in seconds on the episode's timeline. */
data class Pause(val start: Double, val end: Double)
