/*
 * Three fixed pattern choices. Ordinals follow declaration order, so reordering changes any value
 * stored by ordinal.
 */
package app.galrator.android.ui;

public enum CutPattern {
    Stripes,
    Zigzag,
    Dots
}
