package aquarium;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Rules that need no phone. Config reads its text only once, so each test forgets it first.
 */
public class RulesTest {
    @Before
    public void forgetConfig() throws Exception {
        // configText is private; setting it to null makes the next init read its file again.
        Field text = Config.class.getDeclaredField("configText");
        text.setAccessible(true);
        text.set(null, null);
    }

    @Test
    public void configKeysAtLineStartWithDefaults() {
        Config.init("/rules-config.txt");
        assertEquals(3, Config.factor); // at the start of the text
        assertEquals(4, Config.numFishes); // not inside xnumFishes
        assertEquals(50, Config.delayMillis); // bad number
        assertEquals(0, Config.levels[0].start); // missing
        assertArrayEquals(new int[] {30, 70}, Config.levels[0].fishDistribution);
        assertArrayEquals(new int[] {20, 20, 20, 20, 20}, Config.playerSizeFishDistribution[1]); // bad element
        assertArrayEquals(new int[] {20, 20, 20, 20, 20}, Config.playerSizeFishDistribution[0]);
        assertArrayEquals(new int[] {0, 2}, Config.compSpriteInfos[0].animSequence); // spaces
    }

    @Test
    public void missingConfigGivesDefaults() {
        // A missing file throws nothing and gives the defaults.
        Config.init("/no-such-config.txt");
        assertEquals("?", Config.background);
        assertEquals(0, Config.levels.length);
    }

    @Test
    public void randomStaysBelowMax() {
        // The fixed seed makes the 1000 draws the same on every run.
        CLDC10Random random = new CLDC10Random(1);
        for (int i = 0; i < 1000; i++) {
            int r = random.nextInt(3);
            assertTrue(r >= 0 && r < 3);
        }
    }
}
