/*
 * Function2 that calls one of two composables again from captured arguments; the constructor that
 * ran decides which. ClassId 0 feeds MathKt.PickActions a Picking, an item list, two callbacks, a
 * label and flags. ClassId 1 feeds PlayingScreenKt.BarCell a label, a detail, a selected flag, a
 * click handler and content. The fields are loosely typed so both uses can share them, and each
 * case casts them back.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;

public final /* synthetic */ class PickingKt$$ExternalSyntheticLambda7 implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Serializable f$1;
    public final /* synthetic */ Function f$2;
    public final /* synthetic */ Function f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ int f$5;
    public final /* synthetic */ int f$6;

    /**
     * Sets classId 0, with f$0 holding the Picking and f$1 the item list.
     */
    public /* synthetic */ PickingKt$$ExternalSyntheticLambda7(Picking picking, ArrayList items, Function1 callback, Function1 otherCallback, String label, int changed, int defaults) {
        this.$r8$classId = 0;
        this.f$0 = picking;
        this.f$1 = items;
        this.f$2 = callback;
        this.f$3 = otherCallback;
        this.f$4 = label;
        this.f$5 = changed;
        this.f$6 = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedArg) {
        switch (this.$r8$classId) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$5 | 1);
                // Only the changed mask gets bit 0 set; f$6 is passed through unchanged.
                MathKt.PickActions((Picking) this.f$0, (ArrayList) this.f$1, (Function1) this.f$2, (Function1) this.f$3, this.f$4, composerImpl, flags, this.f$6);
                return Unit.INSTANCE;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$5 | 1);
                // Here f$0 is the detail string and f$1 the selected Boolean, which differs from
                // their meaning in case 0.
                PlayingScreenKt.BarCell(this.f$4, (String) this.f$0, (Boolean) this.f$1, (Function0) this.f$2, (ComposableLambdaImpl) this.f$3, composerImpl, flags, this.f$6);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Sets classId 1 and reuses the same fields; f$4 holds the label in both uses.
     */
    public /* synthetic */ PickingKt$$ExternalSyntheticLambda7(String label, String detail, Boolean selected, Function0 onClick, ComposableLambdaImpl content, int changed, int defaults) {
        this.$r8$classId = 1;
        this.f$4 = label;
        this.f$0 = detail;
        this.f$1 = selected;
        this.f$2 = onClick;
        this.f$3 = content;
        this.f$5 = changed;
        this.f$6 = defaults;
    }
}
