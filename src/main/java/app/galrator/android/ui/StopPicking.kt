/*
 * Delegates to the given Picking's stop method and returns its result.
 */
package app.galrator.android.ui

fun stopPicking(picking: Picking) = picking.stop()
