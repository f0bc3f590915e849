/*
 * Captures two booleans, a size and a flag word, and replays them into ChapterCheck each time it
 * is invoked with a ComposerImpl.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.RegexKt;

public final class PlayerIconsKt$$ExternalSyntheticLambda27 implements Function2 {
    public final boolean f$0;
    public final boolean f$1;
    public final float f$2;
    public final int f$3;

    public PlayerIconsKt$$ExternalSyntheticLambda27(boolean isChecked, boolean isCurrent, float size, int changed) {
        this.f$0 = isChecked;
        this.f$1 = isCurrent;
        this.f$2 = size;
        this.f$3 = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        // The argument order follows the constructor, f$0 (isChecked) before f$1 (isCurrent) and
        // then size; both are boolean, so swapping them would still compile but give each the
        // other's role.
        RegexKt.ChapterCheck_6a0pyJM(this.f$0, this.f$1, this.f$2, (ComposerImpl) composer, AnchoredGroupPath.updateChangedFlags(this.f$3 | 1));
        return Unit.INSTANCE;
    }
}
