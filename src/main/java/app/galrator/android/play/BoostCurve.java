/*
 * Precomputes per-sample decay coefficients exp(-1/(time·sampleRate)) for a 3 ms attack and a 120
 * ms release; level holds the running value.
 */
package app.galrator.android.play;

public final class BoostCurve {
    public float level;
    public final float attack;
    public final float release;

    public BoostCurve(int sampleRate) {
        super();
        double rate = (double)sampleRate;
        this.attack = (float)Math.exp(-1.0D / (0.003D * rate));
        this.release = (float)Math.exp(-1.0D / (rate * 0.12D));
    }
}
