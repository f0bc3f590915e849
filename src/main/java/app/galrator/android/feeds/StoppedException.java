/*
 * Checked exception that always carries the fixed message "Stopped" and no cause.
 */
package app.galrator.android.feeds;

public final class StoppedException extends Exception {
    public StoppedException() {
        super("Stopped");
    }
}
