/*
 * Records an episode's start-to-end span, a time, and a count starting at one.
 */
package app.galrator.android

class LearnRun (
	val episodeId: String,
	val start: Double,
	var end: Double,
	var at: Long
) {
	var count: Int = 1
}
