/*
 * Function0 bound to one Picking that performs a single action chosen by classId. Cases 0, 3, 4
 * and 6 end picking through stop. Cases 1 and 2 clear the asking flag. Case 5 and any other value
 * set it. Every case returns Unit.
 */
package app.galrator.android.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PickingAction implements Function0 {
    public final int classId;
    public final Picking picking;

    /**
     * Argument order is picking, then classId.
     */
    public PickingAction(Picking picking, int classId) {
        this.classId = classId;
        this.picking = picking;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                this.picking.stop();
                return Unit.INSTANCE;
            case 1:
                this.picking.setAsking(false);
                return Unit.INSTANCE;
            case 2:
                this.picking.setAsking(false);
                return Unit.INSTANCE;
            case 3:
                this.picking.stop();
                return Unit.INSTANCE;
            case 4:
                this.picking.stop();
                return Unit.INSTANCE;
            case 5:
                this.picking.setAsking(true);
                return Unit.INSTANCE;
            case 6:
                this.picking.stop();
                return Unit.INSTANCE;
            default:
                this.picking.setAsking(true);
                return Unit.INSTANCE;
        }
    }
}
