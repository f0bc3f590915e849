/*
 * Value type for a bar's placement: start and span, page count, and flags for going back and for
 * more content. It provides field-by-field equality, a matching hash and a readable toString.
 */
package app.galrator.android.ui;

public final class BarPlace {
    public final boolean canBack;
    public final boolean more;
    public final int pages;
    public final float span;
    public final float start;

    /**
     * Argument order is start, span, pages, canBack, more, which differs from the field
     * declaration order.
     */
    public BarPlace(float start, float span, int pages, boolean canBack, boolean more) {
        this.start = start;
        this.span = span;
        this.canBack = canBack;
        this.more = more;
        this.pages = pages;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BarPlace)) {
            return false;
        }
        BarPlace barPlace = (BarPlace) other;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Float.compare(this.start, barPlace.start) == 0 && Float.compare(this.span, barPlace.span) == 0 && this.canBack == barPlace.canBack && this.more == barPlace.more && this.pages == barPlace.pages;
    }

    public final int hashCode() {
        // Folds start, span, canBack and more through the helper with factor 31, then adds the
        // hash of pages. Any field added to equals must also be added here.
        return Integer.hashCode(this.pages) + (((Float.hashCode(this.start) * 31 + Float.hashCode(this.span)) * 31 + Boolean.hashCode(this.canBack)) * 31 + Boolean.hashCode(this.more)) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("BarPlace(start=");
        sb.append(this.start);
        sb.append(", span=");
        sb.append(this.span);
        sb.append(", canBack=");
        sb.append(this.canBack);
        sb.append(", more=");
        sb.append(this.more);
        sb.append(", pages=");
        sb.append(this.pages);
        sb.append(")");
        return sb.toString();
    }
}
