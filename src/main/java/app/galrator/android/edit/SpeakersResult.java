/*
 * Pairs a speakers list with a turns list, stored exactly as passed.
 */
package app.galrator.android.edit;

import app.galrator.android.model.Speaker;
import app.galrator.android.model.Turn;
import java.util.List;

public final class SpeakersResult {
    public final List<Speaker> speakers;
    public final List<Turn> turns;

    public SpeakersResult(List<Speaker> speakers, List<Turn> turns) {
        this.speakers = speakers;
        this.turns = turns;
    }
}
