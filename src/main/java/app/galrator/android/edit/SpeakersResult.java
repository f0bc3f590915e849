/*
 * Pairs a speakers list with a turns list, stored exactly as passed.
 */
package app.galrator.android.edit;

import java.util.ArrayList;

public final class SpeakersResult {
    public final ArrayList speakers;
    public final ArrayList turns;

    public SpeakersResult(ArrayList speakers, ArrayList turns) {
        this.speakers = speakers;
        this.turns = turns;
    }
}
