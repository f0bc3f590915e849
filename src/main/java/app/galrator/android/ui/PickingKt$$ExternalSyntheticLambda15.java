/*
 * Function2 that calls one of two composables again with a captured on flag and size. ClassId 0
 * calls MathKt.PickMark_rAjV9yQ; any other value calls RegexKt.PlayPauseIcon_rAjV9yQ. The first
 * argument supplies the composer. The second is only cast and null-checked by getClass.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.text.RegexKt;

public final /* synthetic */ class PickingKt$$ExternalSyntheticLambda15 implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ boolean f$0;
    public final /* synthetic */ float f$1;
    public final /* synthetic */ int f$2;

    /**
     * Argument order is size, changed, classId, on, while the fields hold on in f$0 and size in
     * f$1.
     */
    public /* synthetic */ PickingKt$$ExternalSyntheticLambda15(float size, int changed, int classId, boolean on) {
        this.$r8$classId = classId;
        this.f$0 = on;
        this.f$1 = size;
        this.f$2 = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedArg) {
        switch (this.$r8$classId) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                // Sets bit 0 of the captured changed mask before updateChangedFlags adjusts it.
                // The other case does the same.
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$2 | 1);
                MathKt.PickMark_rAjV9yQ(this.f$0, this.f$1, composerImpl, flags);
                return Unit.INSTANCE;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$2 | 1);
                RegexKt.PlayPauseIcon_rAjV9yQ(this.f$0, this.f$1, composerImpl, flags);
                return Unit.INSTANCE;
            }
        }
    }
}
