package app.galrator.android.model

/** Scripture read along with an episode. */
object Scripture {
/**
 * A scripture passage spanning the time from [start] to [end].
 */
data class Passage(
    val start: Double,
    val end: Double,
    val reference: String,
    val translation: String,
    /** Index of the first entry in the passage. */
    val first: Int,
    /** Number of entries in the passage. */
    val count: Int,
)
}
