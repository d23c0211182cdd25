package aquarium;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Rules that need no phone. Runs in a JVM of its own, since Config reads its text only once.
 */
public class RulesTest {
    @Test
    public void configKeysAtLineStartWithDefaults() {
        Config.init("/rules-config.txt");
        assertEquals(3, Config.factor); // at the start of the text
        assertEquals(4, Config.numFishes); // not inside xnumFishes
        assertEquals(50, Config.delayMillis); // bad number
        assertEquals(0, Config.levels[0].start); // missing
        assertArrayEquals(new int[] {30, 70}, Config.levels[0].fishDistribution);
        assertNull(Config.playerSizeFishDistribution[1]); // bad element
        assertArrayEquals(new int[] {20, 20, 20, 20, 20}, Config.playerSizeFishDistribution[0]);
    }

    @Test
    public void randomStaysBelowMax() {
        CDLC10Random random = new CDLC10Random(1);
        for (int i = 0; i < 1000; i++) {
            int r = random.nextInt(3);
            assertTrue(r >= 0 && r < 3);
        }
    }
}
