/*
 * Holds three counts, fresh, shows and failed, compared by value.
 */
package app.galrator.android.model

data class Checked(val fresh: Int, val shows: Int, val failed: Int)
