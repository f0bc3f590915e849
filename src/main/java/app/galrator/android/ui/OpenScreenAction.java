/*
 * Turns a stored Nav and a case number into a click action that, when invoked, opens a screen
 * through that Nav. Cases 1 to 9 each only open one screen, with no back call. Case 0 calls back
 * and then opens Add. Any other number calls back once and then opens Settings followed by
 * SettingsAi.
 */
package app.galrator.android.ui;

import app.galrator.android.Nav;
import app.galrator.android.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenScreenAction implements Function0 {
    /**
     * Fixed at construction and picks the destination; any value above 9 or below 0 takes the
     * default branch.
     */
    public final int classId;
    public final Nav nav;

    public OpenScreenAction(int classId, Nav nav) {
        this.classId = classId;
        this.nav = nav;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0: {
                // Order matters here: back is called first and only then is Add opened, the same
                // pattern the default branch uses.
                this.nav.back();
                this.nav.open(Screen.Add.INSTANCE);
                return Unit.INSTANCE;
            }
            case 1: {
                this.nav.open(Screen.SettingsPlayback.INSTANCE);
                return Unit.INSTANCE;
            }
            case 2: {
                this.nav.open(Screen.SettingsFeed.INSTANCE);
                return Unit.INSTANCE;
            }
            case 3: {
                this.nav.open(Screen.SettingsLook.INSTANCE);
                return Unit.INSTANCE;
            }
            case 4: {
                this.nav.open(Screen.SettingsClean.INSTANCE);
                return Unit.INSTANCE;
            }
            case 5: {
                this.nav.open(Screen.SettingsAi.INSTANCE);
                return Unit.INSTANCE;
            }
            case 6: {
                this.nav.open(Screen.SettingsSnips.INSTANCE);
                return Unit.INSTANCE;
            }
            case 7: {
                this.nav.open(Screen.SettingsHidden.INSTANCE);
                return Unit.INSTANCE;
            }
            case 8: {
                this.nav.open(Screen.SettingsAbout.INSTANCE);
                return Unit.INSTANCE;
            }
            case 9: {
                // Case 9 opens GroqKey directly, while the default branch reaches SettingsAi by
                // way of Settings.
                this.nav.open(Screen.GroqKey.INSTANCE);
                return Unit.INSTANCE;
            }
            default: {
                // Unlike case 5, which opens SettingsAi alone, this branch calls back once and
                // then opens Settings and SettingsAi in that order.
                this.nav.back();
                this.nav.open(Screen.Settings.INSTANCE);
                this.nav.open(Screen.SettingsAi.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }
}
