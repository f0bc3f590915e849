/*
 * Holds, in one app-wide snapshot state, the id string of the row currently swiped open, which
 * setOpenId replaces.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableState;

public abstract class RowSwipe {
    /**
     * Starts as null, before any row id has been stored.
     */
    public static final ParcelableSnapshotMutableState openId$delegate = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    public static void setOpenId(String str) {
        openId$delegate.setValue(str);
    }
}
