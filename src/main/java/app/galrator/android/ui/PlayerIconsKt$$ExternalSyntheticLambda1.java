/*
 * Keeps an icon size and a saved flag word, and when called with a ComposerImpl redraws one of
 * nine icon functions chosen by $r8$classId. Every branch gets the same size and the same adjusted
 * flags, so one class can serve as the recompose callback for many single-size icons.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.text.RegexKt;

public final class PlayerIconsKt$$ExternalSyntheticLambda1 implements Function2 {
    /**
     * $r8$classId picks the icon: 0 is DownloadIcon, 1 is QrCode from MathKt, 2 through 7 are the
     * other named RegexKt icons, and any other value, including 8 or a negative, falls to
     * StopIcon.
     */
    public final int $r8$classId;
    public final float f$0;
    public final int f$1;

    public PlayerIconsKt$$ExternalSyntheticLambda1(float size, int changed, int classId) {
        this.$r8$classId = classId;
        this.f$0 = size;
        this.f$1 = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        // Flags are worked out once, before the switch, from the value stored at construction
        // rather than from the second argument; a stored 6 becomes 6 | 1 = 7 before
        // updateChangedFlags.
        int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(this.f$1 | 1);
        ComposerImpl composerImpl = (ComposerImpl) composer;
        switch (this.$r8$classId) {
            case 0:
                RegexKt.DownloadIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                MathKt.QrCode_ziNgDLE(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 2:
                RegexKt.NextChapterIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 3:
                RegexKt.ChevronDownIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 4:
                RegexKt.TimerIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 5:
                RegexKt.MoreIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 6:
                RegexKt.AudioIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            case 7:
                RegexKt.ScissorsIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                RegexKt.StopIcon_kHDZbjc(this.f$0, composerImpl, updateChangedFlags);
                return Unit.INSTANCE;
        }
    }
}
