/*
 * Holds, in one app-wide snapshot state, the id string of the row currently swiped open.
 */
package app.galrator.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

object RowSwipe {
    /**
     * Starts as null, before any row id has been stored.
     */
    var openId: String? by mutableStateOf(null, neverEqualPolicy())
}
