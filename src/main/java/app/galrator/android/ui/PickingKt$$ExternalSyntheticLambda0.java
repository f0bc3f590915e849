/*
 * Function0 bound to one Picking that performs a single action chosen by classId. Cases 0, 3, 4
 * and 6 end picking through stop. Cases 1 and 2 clear the asking flag. Case 5 and any other value
 * set it. Every case returns Unit.
 */
package app.galrator.android.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final /* synthetic */ class PickingKt$$ExternalSyntheticLambda0 implements Function0 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Picking f$0;

    /**
     * Argument order is picking, then classId.
     */
    public /* synthetic */ PickingKt$$ExternalSyntheticLambda0(Picking picking, int classId) {
        this.$r8$classId = classId;
        this.f$0 = picking;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                this.f$0.stop();
                return Unit.INSTANCE;
            case 1:
                this.f$0.setAsking(false);
                return Unit.INSTANCE;
            case 2:
                this.f$0.setAsking(false);
                return Unit.INSTANCE;
            case 3:
                this.f$0.stop();
                return Unit.INSTANCE;
            case 4:
                this.f$0.stop();
                return Unit.INSTANCE;
            case 5:
                this.f$0.setAsking(true);
                return Unit.INSTANCE;
            case 6:
                this.f$0.stop();
                return Unit.INSTANCE;
            default:
                this.f$0.setAsking(true);
                return Unit.INSTANCE;
        }
    }
}
