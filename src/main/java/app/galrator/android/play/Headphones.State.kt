/*
 * An immutable value holding an optional name and address, a connected flag and a known count.
 */
package app.galrator.android.play

data class State(val name: String?, val address: String?, val connected: Boolean, val known: Int)
