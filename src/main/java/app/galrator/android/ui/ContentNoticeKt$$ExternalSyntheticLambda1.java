/*
 * Function2 that calls one of two row composables again with a captured label and value. ClassId 0
 * calls HexFormatKt.ContentRow; any other value calls SettingsScreensKt.ValueRow. The first
 * argument supplies the composer. The second is unboxed as an Integer only, so null or a
 * non-Integer throws, and its value is ignored.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.HexFormatKt;

public final /* synthetic */ class ContentNoticeKt$$ExternalSyntheticLambda1 implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ String f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ int f$2;

    /**
     * Argument order is changed, classId, label, value; label becomes f$0 and value becomes f$1.
     */
    public /* synthetic */ ContentNoticeKt$$ExternalSyntheticLambda1(int changed, int classId, String label, String value) {
        this.$r8$classId = classId;
        this.f$0 = label;
        this.f$1 = value;
        this.f$2 = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedArg) {
        switch (this.$r8$classId) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).intValue();
                // Sets bit 0 of the captured changed mask before updateChangedFlags adjusts it for
                // this call. The same step appears in the other case.
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$2 | 1);
                HexFormatKt.ContentRow(this.f$0, this.f$1, composerImpl, flags);
                return Unit.INSTANCE;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).intValue();
                int flags = AnchoredGroupPath.updateChangedFlags(this.f$2 | 1);
                SettingsScreensKt.ValueRow(this.f$0, this.f$1, composerImpl, flags);
                return Unit.INSTANCE;
            }
        }
    }
}
