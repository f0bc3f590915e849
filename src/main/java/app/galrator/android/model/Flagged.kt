package app.galrator.android.model

import kotlinx.serialization.Serializable

/**
 * A time range paired with a label.
 */
@Serializable data class Flagged(val start: Double, val end: Double, val label: String = "")
