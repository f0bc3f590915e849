/*
 * Publishes the player position snapped to marks, then sleeps until the next mark while playback
 * runs and the screen is resumed.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import app.galrator.android.play.PlayerHub

import kotlinx.coroutines.delay

/** Keeps [pos] on the snapped playback position, waking at the next mark while playing. */
internal suspend fun followPositionLoop(
	hub: PlayerHub,
	ui: PlayerHub.Ui,
	marks: List<Double>,
	pos: MutableDoubleState,
	resumed: MutableState<Boolean>,
	snapped: (List<Double>, Double) -> Double
) {
	while (true) {
		// Converts milliseconds to seconds with a 0.4 s lead; for example, 10000 ms gives 10.4.
		val at = hub.player.currentPosition / 1000.0 + 0.4
		pos.doubleValue = snapped(marks, at)
		// The position is published once even when paused, and then the loop ends.
		if (!(ui.playing && resumed.value)) return
		val found = marks.binarySearch(at)
		// marks must be sorted. On a miss, -found-1 is the first mark after at; past the last
		// mark, the loop ends.
		val next = marks.getOrNull(if (found >= 0) found + 1 else -found - 1) ?: return
		// For example, 0.5 s to the next mark at speed 2 gives 250 ms, clamped to 30..1000 ms.
		delay(((next - at) / ui.speed * 1000).toLong().coerceIn(30L, 1000L))
	}
}
