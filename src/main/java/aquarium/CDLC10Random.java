package aquarium;

import java.util.Random;

/**
 * Random whose nextInt(max) is computed from nextInt().
 */
public class CDLC10Random extends Random {
    public CDLC10Random() {
        super();
    }

    public CDLC10Random(long seed) {
        super(seed);
    }

    /**
     * The sign bit is masked so the result lies in 0..max-1. max must be positive.
     */
    public int nextInt(int max) {
        return (nextInt() & 0x7FFFFFFF) % max;  
    }
}
