/*
 * Checks a number read from outside (a feed, a transcript, a companion's write) before it is used
 * as a point on an episode's timeline, in seconds.
 */
package app.galrator.android

/**
 * [seconds] when it is a usable time: present, finite and not negative; otherwise null, so
 * callers drop the value or keep what they had.
 */
fun asTime(seconds: Double?): Double? = seconds?.takeIf { it.isFinite() && it >= 0.0 }
