/*
 * Serializable speaker keyed by an integer id, with a name that defaults to empty.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

@Serializable
data class Speaker(val id: Int, val name: String = "")
