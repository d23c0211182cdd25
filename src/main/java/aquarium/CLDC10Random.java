package aquarium;

import java.util.Random;

/**
 * Random whose nextInt(max) is computed from nextInt().
 */
public class CLDC10Random extends Random {
    public CLDC10Random() {
        super();
    }

    public CLDC10Random(long seed) {
        super(seed);
    }

    /**
     * The sign bit is masked so the result lies in 0..max-1. max must be positive.
     */
    public int nextInt(int max) {
        // Masking, not Math.abs, whose result for Integer.MIN_VALUE stays negative.
        return (nextInt() & 0x7FFFFFFF) % max;  
    }
}
