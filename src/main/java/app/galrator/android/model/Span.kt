/*
 * Serializable pair of start and end values marking one range; both must always be supplied.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

@Serializable
data class Span(val start: Double, val end: Double)
