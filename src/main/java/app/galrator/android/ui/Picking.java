/*
 * Snapshot state for a selection mode. Each instance has flags for whether picking is on and
 * whether it is asking, plus the picked set. One anyOn flag is shared by all instances. stop
 * resets all of them, including the shared flag. Every state uses NeverEqualPolicy, so each write
 * notifies readers even when the value is unchanged.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableState;

import java.util.Set;

import kotlin.collections.EmptySet;

public final class Picking {
    /**
     * This flag is static, so stop on any instance clears it for every Picking.
     */
    public static final ParcelableSnapshotMutableState anyOn$delegate = AnchoredGroupPath.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableState asking$delegate;
    public final ParcelableSnapshotMutableState on$delegate;
    public final ParcelableSnapshotMutableState picked$delegate;

    public Picking() {
        Boolean off = Boolean.FALSE;
        NeverEqualPolicy policy = NeverEqualPolicy.INSTANCE$3;
        this.on$delegate = AnchoredGroupPath.mutableStateOf(off, policy);
        this.picked$delegate = AnchoredGroupPath.mutableStateOf(EmptySet.INSTANCE, policy);
        this.asking$delegate = AnchoredGroupPath.mutableStateOf(off, policy);
    }

    public final boolean getOn() {
        return ((Boolean)this.on$delegate.getValue()).booleanValue();
    }

    public final Set getPicked() {
        return (Set)this.picked$delegate.getValue();
    }

    public final void setAsking(boolean asking) {
        this.asking$delegate.setValue(asking);
    }

    public final void stop() {
        Boolean off = false;
        this.on$delegate.setValue(off);
        // Picked is replaced with an empty set, so anything that needs the selection must read it
        // before calling stop.
        this.picked$delegate.setValue(EmptySet.INSTANCE);
        this.setAsking(false);
        anyOn$delegate.setValue(off);
    }
}
