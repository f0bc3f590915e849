/*
 * One Comparator class whose classId, fixed in the constructor, selects the ordering. It can sort
 * chapters by start, parsed feed items newest first, transcript links by PublishedTranscript.rank
 * of their type, cues by start, pairs by their Double first element, or skips by start. Each case
 * casts both arguments to the type it expects, so an instance must only sort lists of that type or
 * it throws ClassCastException.
 */
package app.galrator.android.feeds;

import app.galrator.android.model.Chapter;
import app.galrator.android.model.TranscriptLink;
import app.galrator.android.play.Skip;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class SortByComparator implements Comparator {
    public final int classId;

    public SortByComparator(int classId) {
        this.classId = classId;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        Long firstDate = null;
        switch (this.classId) {
            case 0:
                return ComparisonsKt.compareValues(((Chapter) left).getStart(), ((Chapter) right).getStart());
            case 1:
                return ComparisonsKt.compareValues(((Chapter) left).getStart(), ((Chapter) right).getStart());
            case 2:
                // Newest first; items without a date count as 0
                Long secondPub = ((ParsedItem) right).getPubDate();
                long secondTime = secondPub != null ? secondPub.longValue() : 0L;
                Long firstPub = ((ParsedItem) left).getPubDate();
                if (firstPub != null) {
                    firstDate = firstPub;
                }
                // Right is passed before left, so the order is descending. For example, pubDates
                // 200 and 100 put 200 first. A missing date counts as 0, so undated items sort
                // last.
                return ComparisonsKt.compareValues(secondTime, firstDate != null ? firstDate.longValue() : 0L);
            case 3:
                // Links with a lower rank sort first.
                return ComparisonsKt.compareValues(Integer.valueOf(PublishedTranscript.INSTANCE.rank(((TranscriptLink) left).getType())), Integer.valueOf(PublishedTranscript.INSTANCE.rank(((TranscriptLink) right).getType())));
            case 4:
                return ComparisonsKt.compareValues(((PublishedTranscript.Cue) left).getStart(), ((PublishedTranscript.Cue) right).getStart());
            case 5:
                // Both first elements must be Doubles.
                return ComparisonsKt.compareValues((Double) ((Pair) left).getFirst(), (Double) ((Pair) right).getFirst());
            case 6:
                return ComparisonsKt.compareValues(((Skip) left).getStart(), ((Skip) right).getStart());
            default:
                return ComparisonsKt.compareValues(((Skip) left).getStart(), ((Skip) right).getStart());
        }
    }
}
