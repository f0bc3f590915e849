/*
 * Bundles the results of one run into a single object: lists of chapters, scripture, segments and
 * sexual items, plus a summary string. Each value can be read as a public final field or through
 * its getter.
 */
package app.galrator.android.edit;

import app.galrator.android.model.Chapter;
import app.galrator.android.model.Flagged;
import app.galrator.android.model.ScriptureRef;
import app.galrator.android.model.Segment;
import java.util.List;

public final class EditResult {
    public final List<Chapter> chapters;
    public final List<ScriptureRef> scripture;
    public final List<Segment> segments;
    public final List<Flagged> sexual;
    public final String summary;

    /**
     * The arguments come in a different order from the fields (chapters, segments, summary,
     * scripture, sexual), so callers must match positions carefully. The lists are stored as given
     * and are not copied.
     */
    public EditResult(List<Chapter> chapters, List<Segment> segments, String summary, List<ScriptureRef> scripture, List<Flagged> sexual) {
        this.chapters = chapters;
        this.segments = segments;
        this.summary = summary;
        this.scripture = scripture;
        this.sexual = sexual;
    }

    public final List<Chapter> getChapters() {
        return this.chapters;
    }

    public final List<ScriptureRef> getScripture() {
        return this.scripture;
    }

    public final List<Segment> getSegments() {
        return this.segments;
    }

    public final List<Flagged> getSexual() {
        return this.sexual;
    }

    public final String getSummary() {
        return this.summary;
    }
}
