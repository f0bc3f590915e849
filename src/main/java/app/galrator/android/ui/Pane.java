/*
 * Four pane choices. Name and ordinal follow the declarations, so renaming or reordering changes
 * any stored value.
 */
package app.galrator.android.ui;

public enum Pane {
    Art,
    Chapters,
    Transcript,
    Scripture
}
