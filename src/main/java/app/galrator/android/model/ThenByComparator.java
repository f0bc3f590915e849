/*
 * One Comparator class that chains a tie-break after a base ordering; classId chooses the pairing.
 * Case 0 orders by the feed comparator and then by episode title. Case 1 ranks Rationals by
 * closeness to a target. The last case orders by the AudioPass comparator and then by Triple
 * third, descending. (Two more cases, Compose's own semantics-node orderings by layout Z order and
 * node id, were library internals and are left to Compose.)
 */
package app.galrator.android.model;

import android.util.Rational;

import java.util.Comparator;

import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;

public final class ThenByComparator implements Comparator {
    public final int classId;
    public final Object base;

    /**
     * The base object must match the type that the chosen case casts it to.
     */
    public ThenByComparator(int classId, Object base) {
        this.classId = classId;
        this.base = base;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        switch (this.classId) {
            case 0:
                int feedResult = ((SortFeedComparator) this.base).compare(left, right);
                return feedResult == 0 ? ComparisonsKt.compareValues(((Episode) left).getTitle(), ((Episode) right).getTitle()) : feedResult;
            case 1:
                // Ratios closer to the target ratio come first
                float target = ((Rational) this.base).floatValue();
                float first = ((Rational) left).floatValue();
                // The fit is the smaller value divided by the larger, in (0, 1], where 1 is an
                // exact match. With a target of 16/9 ≈ 1.778, 4/3 gives 0.75 and 2.0 gives 0.889.
                float firstFit = first > target ? target / first : first / target;
                float second = ((Rational) right).floatValue();
                // The second item's fit is compared against the first's, so the higher fit sorts
                // first. In the example, 2.0 comes before 4/3.
                return Float.compare(second > target ? target / second : second / target, firstFit);
            default:
                int passResult = ((Comparator) this.base).compare(left, right);
                // Right is passed before left, so ties are broken by third in descending order.
                return passResult == 0 ? ComparisonsKt.compareValues((Comparable) ((Triple) right).getThird(), (Comparable) ((Triple) left).getThird()) : passResult;
        }
    }
}
