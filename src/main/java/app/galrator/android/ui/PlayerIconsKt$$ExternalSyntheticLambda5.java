/*
 * Replays one of three icon functions, ChapterListIcon, SkipIcon or TranscriptIcon, chosen by
 * $r8$classId, feeding back a stored size, boolean and two ints. The two constructors fill the
 * same fields in different roles, so which int holds the flag word depends on the case.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.RegexKt;

public final class PlayerIconsKt$$ExternalSyntheticLambda5 implements Function2 {
    public final int $r8$classId;
    public final int f$2;
    public final boolean f$1;
    public final float f$0;
    public final int f$3;

    /**
     * Always sets $r8$classId to 1, the SkipIcon case; f$2 holds the amount and f$3 the flag word.
     */
    public PlayerIconsKt$$ExternalSyntheticLambda5(float size, int amount, int changed, boolean forward) {
        this.$r8$classId = 1;
        this.f$2 = amount;
        this.f$1 = forward;
        this.f$0 = size;
        this.f$3 = changed;
    }

    /**
     * Serves the other cases: f$2 holds the flag word and f$3 the defaults, so it must not be
     * given classId 1, where f$2 would be read as the amount.
     */
    public PlayerIconsKt$$ExternalSyntheticLambda5(float size, boolean flag, int changed, int defaults, int classId) {
        this.$r8$classId = classId;
        this.f$0 = size;
        this.f$1 = flag;
        this.f$2 = changed;
        this.f$3 = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        int updateChangedFlags;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        switch (this.$r8$classId) {
            case 0:
                updateChangedFlags = AnchoredGroupPath.updateChangedFlags(this.f$2 | 1);
                RegexKt.ChapterListIcon__orJrPs(this.f$0, updateChangedFlags, this.f$3, composerImpl, this.f$1);
                return Unit.INSTANCE;
            case 1:
                // In the SkipIcon case the low bit goes on f$3, matching the first constructor;
                // ChapterListIcon and TranscriptIcon get f$3 as it was stored.
                updateChangedFlags = AnchoredGroupPath.updateChangedFlags(this.f$3 | 1);
                RegexKt.SkipIcon_6a0pyJM(this.f$0, this.f$2, updateChangedFlags, composerImpl, this.f$1);
                return Unit.INSTANCE;
            // Any classId other than 0 or 1 draws TranscriptIcon.
            default:
                updateChangedFlags = AnchoredGroupPath.updateChangedFlags(this.f$2 | 1);
                RegexKt.TranscriptIcon__orJrPs(this.f$0, updateChangedFlags, this.f$3, composerImpl, this.f$1);
                return Unit.INSTANCE;
        }
    }
}
