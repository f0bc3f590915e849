/*
 * Reports whether the system restricts this app's background work, and publishes the answer in the
 * shared blocked flow, which starts false. Each call to check asks ActivityManager again and
 * pushes the result, so observers see changes.
 */
package app.galrator.android.play;

import android.app.ActivityManager;
import android.content.ContextWrapper;
import android.os.Build;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class BackgroundPlay {
    public static final MutableStateFlow<Boolean> blocked;
    public static final BackgroundPlay INSTANCE = new BackgroundPlay();
    public static boolean sentToSettings;

    static {
        Boolean bool = Boolean.FALSE;
        blocked = StateFlowKt.MutableStateFlow(bool);
    }

    public static boolean check(ContextWrapper context) {
        Boolean restricted;
        // isBackgroundRestricted exists only from API 28, so older devices are always reported as
        // unrestricted.
        if (Build.VERSION.SDK_INT < 28 || !context.getSystemService(ActivityManager.class).isBackgroundRestricted()) {
            restricted = Boolean.FALSE;
        } else {
            restricted = Boolean.TRUE;
        }
        MutableStateFlow<Boolean> stateFlowImpl = blocked;
        stateFlowImpl.getClass();
        // Sets the new value unconditionally.
        stateFlowImpl.setValue(restricted);
        return restricted.booleanValue();
    }
}
