package app.galrator.android.model

import kotlinx.serialization.Serializable

/** A line of text with its start and end times. */
@Serializable
data class Line(val start: Double, val end: Double, val text: String)
