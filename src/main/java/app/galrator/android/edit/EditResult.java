/*
 * Bundles the results of one run into a single object: lists of chapters, scripture, segments and
 * sexual items, plus a summary string. Each value can be read as a public final field or through
 * its getter.
 */
package app.galrator.android.edit;

import java.util.ArrayList;
import java.util.List;

public final class EditResult {
    public final List chapters;
    public final List scripture;
    public final ArrayList segments;
    public final List sexual;
    public final String summary;

    /**
     * The arguments come in a different order from the fields (chapters, segments, summary,
     * scripture, sexual), so callers must match positions carefully. The lists are stored as given
     * and are not copied.
     */
    public EditResult(List chapters, ArrayList segments, String summary, List scripture, List sexual) {
        this.chapters = chapters;
        this.segments = segments;
        this.summary = summary;
        this.scripture = scripture;
        this.sexual = sexual;
    }

    public final List getChapters() {
        return this.chapters;
    }

    public final List getScripture() {
        return this.scripture;
    }

    public final List getSegments() {
        return this.segments;
    }

    public final List getSexual() {
        return this.sexual;
    }

    public final String getSummary() {
        return this.summary;
    }
}
