/*
 * One Comparator class that chains a tie-break after a base ordering; classId chooses the pairing.
 * Case 0 orders by the feed comparator and then by episode title. Case 1 ranks Rationals by
 * closeness to a target. Case 2 orders by a wrapped comparator and then by LayoutNode Z order.
 * Case 3 orders by a nested instance and then by SemanticsNode id. The last case orders by the
 * AudioPass comparator and then by Triple third, descending.
 */
package app.galrator.android.model;

import android.util.Rational;

import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.SemanticsNode;

import app.galrator.android.edit.AudioPass$run$$inlined$sortedBy$1;

import java.util.Comparator;

import kotlin.Triple;
import kotlin.math.MathKt;

public final /* synthetic */ class LibraryKt$newReleases$$inlined$thenBy$1 implements Comparator {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object $this_thenBy;

    /**
     * The base object must match the type that the chosen case casts it to.
     */
    public /* synthetic */ LibraryKt$newReleases$$inlined$thenBy$1(int classId, Object base) {
        this.$r8$classId = classId;
        this.$this_thenBy = base;
    }

    /**
     * Always selects case 2, the general comparator followed by layout Z order.
     */
    public /* synthetic */ LibraryKt$newReleases$$inlined$thenBy$1(Comparator comparator) {
        this.$r8$classId = 2;
        this.$this_thenBy = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        switch (this.$r8$classId) {
            case 0:
                int feedResult = ((Library$sortFeed$$inlined$sortedBy$1) this.$this_thenBy).compare(left, right);
                return feedResult == 0 ? MathKt.compareValues(((Episode) left).title, ((Episode) right).title) : feedResult;
            case 1:
                // Ratios closer to the target ratio come first
                float target = ((Rational) this.$this_thenBy).floatValue();
                float first = ((Rational) left).floatValue();
                // The fit is the smaller value divided by the larger, in (0, 1], where 1 is an
                // exact match. With a target of 16/9 ≈ 1.778, 4/3 gives 0.75 and 2.0 gives 0.889.
                float firstFit = first > target ? target / first : first / target;
                float second = ((Rational) right).floatValue();
                // The second item's fit is compared against the first's, so the higher fit sorts
                // first. In the example, 2.0 comes before 4/3.
                return Float.compare(second > target ? target / second : second / target, firstFit);
            case 2:
                int baseResult = ((Comparator) this.$this_thenBy).compare(left, right);
                if (baseResult != 0) {
                    return baseResult;
                }
                return LayoutNode.ZComparator.compare(((SemanticsNode) left).layoutNode, ((SemanticsNode) right).layoutNode);
            case 3:
                int parentResult = ((LibraryKt$newReleases$$inlined$thenBy$1) this.$this_thenBy).compare(left, right);
                return parentResult == 0 ? MathKt.compareValues(Integer.valueOf(((SemanticsNode) left).id), Integer.valueOf(((SemanticsNode) right).id)) : parentResult;
            default:
                int passResult = ((AudioPass$run$$inlined$sortedBy$1) this.$this_thenBy).compare(left, right);
                // Right is passed before left, so ties are broken by third in descending order.
                return passResult == 0 ? MathKt.compareValues((Comparable) ((Triple) right).third, (Comparable) ((Triple) left).third) : passResult;
        }
    }
}
