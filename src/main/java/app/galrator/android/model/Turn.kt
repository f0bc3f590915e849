/*
 * Serializable record holding a start time and an integer speaker value.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

@Serializable
data class Turn(val start: Double, val speaker: Int)
