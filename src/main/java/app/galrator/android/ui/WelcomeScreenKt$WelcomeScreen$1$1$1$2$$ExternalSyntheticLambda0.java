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

public final class WelcomeScreenKt$WelcomeScreen$1$1$1$2$$ExternalSyntheticLambda0 implements Function0 {
    /**
     * Fixed at construction and picks the destination; any value above 9 or below 0 takes the
     * default branch.
     */
    public final int $r8$classId;
    public final Nav f$0;

    public WelcomeScreenKt$WelcomeScreen$1$1$1$2$$ExternalSyntheticLambda0(int i, Nav nav) {
        this.$r8$classId = i;
        this.f$0 = nav;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                Nav nav = this.f$0;
                // Order matters here: back is called first and only then is Add opened, the same
                // pattern the default branch uses.
                nav.back();
                nav.open(Screen.Add.INSTANCE);
                return Unit.INSTANCE;
            }
            case 1: {
                Screen.SettingsPlayback settingsPlayback = Screen.SettingsPlayback.INSTANCE;
                this.f$0.open(settingsPlayback);
                return Unit.INSTANCE;
            }
            case 2: {
                Screen.SettingsFeed settingsFeed = Screen.SettingsFeed.INSTANCE;
                this.f$0.open(settingsFeed);
                return Unit.INSTANCE;
            }
            case 3: {
                Screen.SettingsLook settingsLook = Screen.SettingsLook.INSTANCE;
                this.f$0.open(settingsLook);
                return Unit.INSTANCE;
            }
            case 4: {
                Screen.SettingsClean settingsClean = Screen.SettingsClean.INSTANCE;
                this.f$0.open(settingsClean);
                return Unit.INSTANCE;
            }
            case 5: {
                Screen.SettingsAi settingsAi = Screen.SettingsAi.INSTANCE;
                this.f$0.open(settingsAi);
                return Unit.INSTANCE;
            }
            case 6: {
                Screen.SettingsSnips settingsSnips = Screen.SettingsSnips.INSTANCE;
                this.f$0.open(settingsSnips);
                return Unit.INSTANCE;
            }
            case 7: {
                Screen.SettingsHidden settingsHidden = Screen.SettingsHidden.INSTANCE;
                this.f$0.open(settingsHidden);
                return Unit.INSTANCE;
            }
            case 8: {
                Screen.SettingsAbout settingsAbout = Screen.SettingsAbout.INSTANCE;
                this.f$0.open(settingsAbout);
                return Unit.INSTANCE;
            }
            case 9: {
                // Case 9 opens GroqKey directly, while the default branch reaches SettingsAi by
                // way of Settings.
                Screen.GroqKey groqKey = Screen.GroqKey.INSTANCE;
                this.f$0.open(groqKey);
                return Unit.INSTANCE;
            }
            default: {
                Nav nav = this.f$0;
                // Unlike case 5, which opens SettingsAi alone, this branch calls back once and
                // then opens Settings and SettingsAi in that order.
                nav.back();
                nav.open(Screen.Settings.INSTANCE);
                nav.open(Screen.SettingsAi.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }
}
