/*
 * Holds a color, a size and a saved flag word, and when invoked with a ComposerImpl calls LinkIcon
 * with them, setting bit 0 of the flags first.
 */
package app.galrator.android.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.RegexKt;

public final class PlayerIconsKt$$ExternalSyntheticLambda17 implements Function2 {
    public final long f$0;
    public final float f$1;
    public final int f$2;

    public PlayerIconsKt$$ExternalSyntheticLambda17(long color, float size, int changed) {
        this.f$0 = color;
        this.f$1 = size;
        this.f$2 = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        // The long f$0 goes in as the color ahead of the size; stored flags of 0 reach LinkIcon as
        // updateChangedFlags(1).
        RegexKt.LinkIcon_iPRSM58(this.f$0, this.f$1, (ComposerImpl) composer, AnchoredGroupPath.updateChangedFlags(this.f$2 | 1));
        return Unit.INSTANCE;
    }
}
