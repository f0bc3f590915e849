/*
 * Function0 that passes a Picking's current picked set to the captured callback and then calls
 * stop to end picking. All classId values run the same steps. The order matters, because stop
 * replaces picked with an empty set, so reading it afterwards would deliver nothing.
 */
package app.galrator.android.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final /* synthetic */ class PickingKt$$ExternalSyntheticLambda5 implements Function0 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Function1 f$0;
    public final /* synthetic */ Picking f$1;

    public /* synthetic */ PickingKt$$ExternalSyntheticLambda5(Function1 onPicked, Picking picking, int classId) {
        this.$r8$classId = classId;
        this.f$0 = onPicked;
        this.f$1 = picking;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                Picking picking = this.f$1;
                this.f$0.invoke(picking.getPicked());
                picking.stop();
                return Unit.INSTANCE;
            }
            case 1: {
                Picking picking = this.f$1;
                this.f$0.invoke(picking.getPicked());
                picking.stop();
                return Unit.INSTANCE;
            }
            default: {
                Picking picking = this.f$1;
                this.f$0.invoke(picking.getPicked());
                picking.stop();
                return Unit.INSTANCE;
            }
        }
    }
}
