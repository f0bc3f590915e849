/*
 * Function0 that passes a Picking's current picked set to the captured callback and then calls
 * stop to end picking. All classId values run the same steps. The order matters, because stop
 * replaces picked with an empty set, so reading it afterwards would deliver nothing.
 */
package app.galrator.android.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PickedAction implements Function0 {
    public final int classId;
    public final Function1 onPicked;
    public final Picking picking;

    public PickedAction(Function1 onPicked, Picking picking, int classId) {
        this.classId = classId;
        this.onPicked = onPicked;
        this.picking = picking;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0: {
                this.onPicked.invoke(this.picking.getPicked());
                this.picking.stop();
                return Unit.INSTANCE;
            }
            case 1: {
                this.onPicked.invoke(this.picking.getPicked());
                this.picking.stop();
                return Unit.INSTANCE;
            }
            default: {
                this.onPicked.invoke(this.picking.getPicked());
                this.picking.stop();
                return Unit.INSTANCE;
            }
        }
    }
}
