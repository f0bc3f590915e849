/*
 * Collects fixed spacing sizes as floats, plus one text size in sp, so that layouts share one set
 * of measurements.
 */
package app.galrator.android.ui;

import kotlin.time.DurationKt;

public abstract class Space {
    public static final float Margin = 16;
    public static final float Header = 64;
    public static final float Rule = 3;
    /**
     * BackSlot, Row and IconColumn all chain back to Header, so changing Header to 72 moves all
     * three to 72 as well.
     */
    public static final float BackSlot = Header;
    public static final float Row = BackSlot;
    public static final float RowPad = 14;
    public static final float RowArt = 56;
    public static final float RowArtText = 88;
    public static final float IconColumn = Row;
    public static final float ChoiceText = 60;
    public static final float ChoiceDivider = 57;
    public static final float DividerEnd = 8;
    public static final float Section = 28;
    public static final float Slot;
    public static final float SheetRule = 2;
    public static final float Sheet = 12;
    public static final long BannerText = DurationKt.getSp(20.5d);
    public static final float GutterEnd = 4;

    static {
        // Slot is set here, after Header has its value, giving 1 + 64 = 65.
        float f = 1;
        Slot = f + Header;
    }
}
