/*
 * Holds one visible entry, a FIFO of waiting choices and a single waiting notice. offer() decides
 * where a new entry goes, and expire() promotes the next waiting entry, with choices ahead of the
 * notice.
 */
package app.galrator.android.ui

import kotlin.collections.ArrayDeque

/** One visible banner at a time; choices queue behind a held choice, plain notices keep only the latest. */
internal class FeedbackQueue {
	data class Entry(
		val id: Long,
		val text: String,
		val seconds: Long,
		val actionLabel: String?,
		val onAction: (() -> Unit)?,
		val onExpire: (() -> Unit)?
	) {
		/** Offers a choice; such entries are not replaced by later banners. */
		val protected get() = actionLabel != null && onAction != null
	}

	val offers = ArrayDeque<Entry>()
	var notice: Entry? = null
	private var nextId = 0L
	var active: Entry? = null

	/** A choice drops the pending notice and waits behind an active choice; a notice waits as the only pending one. */
	fun offer(text: String, seconds: Long, actionLabel: String?, onAction: (() -> Unit)?, onExpire: (() -> Unit)?) {
		// Ids start at 1 and only grow, so each id names one entry; seconds below 1 become 1.
		val entry = Entry(++nextId, text, seconds.coerceAtLeast(1), actionLabel, onAction, onExpire)
		if (entry.protected) {
			notice = null
			// A choice never replaces an active choice; it waits in arrival order behind it.
			if (active?.protected == true) offers.addLast(entry) else active = entry
		} else {
			// A notice replaces a visible notice outright; behind a choice, a newer notice
			// overwrites the waiting one.
			if (active?.protected == true) notice = entry else active = entry
		}
	}

	fun expire(id: Long): Entry? {
		val current = active ?: return null
		// A stale id from an entry that was already replaced leaves the queue unchanged.
		if (current.id != id) return null
		advance()
		return current
	}

	fun advance() {
		// With nothing waiting, active becomes null.
		active = if (offers.isNotEmpty()) offers.removeFirst() else notice.also { notice = null }
	}
}
