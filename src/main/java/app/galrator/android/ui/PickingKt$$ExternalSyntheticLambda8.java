/*
 * Function2 that calls MathKt.PickSheet again with a captured Picking and callback, taking the
 * composer from its first argument. Both classId values run the same call. The second argument is
 * only cast and null-checked.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;

public final /* synthetic */ class PickingKt$$ExternalSyntheticLambda8 implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Picking f$1;
    public final /* synthetic */ Function1 f$2;
    public final /* synthetic */ int f$3;

    /**
     * Argument order is picking, onPicked, changed, classId.
     */
    public /* synthetic */ PickingKt$$ExternalSyntheticLambda8(Picking picking, Function1 onPicked, int changed, int classId) {
        this.$r8$classId = classId;
        this.f$1 = picking;
        this.f$2 = onPicked;
        this.f$3 = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedArg) {
        switch (this.$r8$classId) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                // Sets bit 0 of the captured changed mask before updateChangedFlags adjusts it for
                // this call.
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$3 | 1);
                MathKt.PickSheet(this.f$1, this.f$2, composerImpl, flags);
                return Unit.INSTANCE;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$3 | 1);
                MathKt.PickSheet(this.f$1, this.f$2, composerImpl, flags);
                return Unit.INSTANCE;
            }
        }
    }
}
