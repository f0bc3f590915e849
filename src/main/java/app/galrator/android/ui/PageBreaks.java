/*
 * Mutable holder for a column's layout coordinates, null until assigned, plus a snapshot-observed
 * map of extra entries.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.layout.LayoutCoordinates;

public final class PageBreaks {
    public LayoutCoordinates column;
    public final SnapshotStateMap extra = new SnapshotStateMap();
}
