/*
 * Hands out tickets for the content notice: one notice is current at a time, held by a ticket
 * naming its episode, with the deadline after which the notice's countdown plays on.
 */
package app.galrator.android.play

import kotlinx.coroutines.flow.MutableStateFlow

/** Holds the one current content-notice ticket and its countdown deadline. */
class NoticeGate {
    /** One notice for [episode]; [release] gives the gate up once the notice is gone. */
    inner class Ticket(val id: Long, val episode: String) {
        /** Clears the gate when this ticket is still the current one. */
        fun release() {
            synchronized(this@NoticeGate) { if (state.value === this) close() }
        }
    }

    private var nextId = 0L

    /** The current ticket, watched by the screens that show the notice. */
    val state = MutableStateFlow<Ticket?>(null)

    /** The current ticket, or null when no notice is up. */
    val current: Ticket? get() = state.value

    /** When the countdown ends, in elapsedRealtime ms; null until the notice's timer sets it. */
    @Volatile var deadline: Long? = null

    /** Opens a notice for [episode], replacing any current one. */
    @Synchronized
    fun open(episode: String): Ticket {
        deadline = null
        return Ticket(++nextId, episode).also { state.value = it }
    }

    /** Closes the current notice. */
    @Synchronized
    fun close() {
        deadline = null
        state.value = null
    }
}
