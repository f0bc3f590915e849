/*
 * Reports whether the system restricts this app's background work, and publishes the answer in the
 * shared blocked flow, which starts false. Each call to check asks ActivityManager again and
 * pushes the result, so observers see changes.
 */
package app.galrator.android.play;

import android.app.ActivityManager;
import android.content.ContextWrapper;
import android.os.Build;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowImpl;

public final class BackgroundPlay {
    public static final StateFlowImpl blocked;
    public static final BackgroundPlay INSTANCE = new BackgroundPlay();
    public static boolean sentToSettings;

    static {
        Boolean bool = Boolean.FALSE;
        blocked = FlowKt.MutableStateFlow(bool);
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
        StateFlowImpl stateFlowImpl = blocked;
        stateFlowImpl.getClass();
        // A null expected value makes updateState set the new value unconditionally.
        stateFlowImpl.updateState(null, restricted);
        return restricted.booleanValue();
    }
}
