/*
 * Drives the real game through MicroEmulator's headless phone. The class setup starts the MIDlet
 * once and keeps its canvas, display and first screen in static fields that every test shares, and
 * before each test the canvas is paused and reinitialised. Test bodies go through onPhone onto the
 * display's serial queue, and starting waits for the one step the Mover takes. After that, most
 * tests advance the game by calling step and paintOffscreen themselves and check the canvas and
 * Config fields.
 */
package aquarium;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's rules, on the MIDlet that MicroEmulator's headless phone starts with the real config
 * and art. Each body runs on the phone's event thread, so that no paint comes in between; a Mover
 * takes one step when started and then sleeps for good.
 */
public class AquariumTest {
    /**
     * Set once in startPhone and shared by every test, since the emulator starts the MIDlet a
     * single time for the whole class.
     */
    static AquariumMIDlet midlet;
    static AquariumCanvas canvas;
    static Display display;
    static Displayable firstScreen;

    @BeforeClass
    public static void startPhone() throws Throwable {
        Headless.main(new String[] {"--usesystemclassloader", "aquarium.AquariumMIDlet"});
        // The MIDlet is taken from the bridge after Headless.main has started it, and its canvas
        // becomes the object all tests drive.
        midlet = (AquariumMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        display = Display.getDisplay(midlet);
        // With this delay the Mover never wakes for a second step, so the game moves only when a
        // test calls step.
        Config.delayMillis = Integer.MAX_VALUE;
        // Read on the event thread after launch, so the first test can check which screen the
        // phone showed at start.
        onPhone(() -> firstScreen = display.getCurrent());
    }

    @Before
    public void newGame() throws Throwable {
        // Makes the canvas current again in case an earlier test left another screen, such as the
        // result Alert, in front.
        display.setCurrent(canvas);
        onPhone(() -> {
            canvas.pause();
            canvas.init();
        });
    }

    /**
     * The body runs on the display's serial queue while this thread waits up to ten seconds on a
     * latch. Any throwable, including a failed assertion, is kept in a one-element array and
     * rethrown here so that JUnit reports it. The countdown comes after the catch, so a failing
     * body still releases the wait.
     */
    static void onPhone(Runnable body) throws Throwable {
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(() -> {
            try {
                body.run();
            }
            catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs a body that starts the Mover, and waits for the one step that it takes. */
    static void starting(Runnable body) throws Throwable {
        // A change in food is taken as the sign that a step ran. The loop polls up to 1000 times,
        // 5 ms apart (about five seconds), and the assert fails if no step came.
        int food = canvas.playerFishFood;
        onPhone(body);
        for (int i = 0; i < 1000 && canvas.playerFishFood == food; i++) {
            Thread.sleep(5);
        }
        assertNotEquals(food, canvas.playerFishFood);
    }

    static void press(int gameAction) {
        // Sends the key code that the canvas maps to the game action, as a real key press would
        // arrive.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Puts another fish of the given size onto the player, as painted last. */
    static Fish meet(int size) {
        Fish player = canvas.playerFish;
        Fish fish = new Fish(false, player.sprite.getX(), player.sprite.getY(), 0, 0,
            Config.compSpriteInfos[size], true);
        // This fish becomes the only one in the table. It has zero speed, so it stays where the
        // player is until the paint.
        canvas.fishs[0] = fish;
        canvas.numFishs = 1;
        canvas.paintOffscreen();
        return fish;
    }

    @Test
    public void startShowsPausedGameFromConfig() throws Throwable {
        assertSame(canvas, firstScreen);
        assertEquals(2, Config.levels.length);
        assertEquals(16, Config.playerSpriteInfos[1].width); // player2.png is 32 x 10
        assertEquals(10, Config.playerSpriteInfos[1].height);
        assertEquals(AquariumCanvas.width, AquariumCanvas.aqua.getWidth());
        assertEquals(AquariumCanvas.height, AquariumCanvas.aqua.getHeight());
        onPhone(() -> {
            assertTrue(canvas.isPaused());
            assertEquals(1, canvas.playerFishSize);
            assertEquals(500, canvas.playerFishFood);
            assertEquals(0, canvas.playerFishScore);
        });
    }

    @Test
    public void arrowsSteerThePlayerWithinTheScreen() throws Throwable {
        starting(() -> press(Canvas.RIGHT));
        onPhone(() -> {
            Fish fish = canvas.playerFish;
            int x = fish.posX, y = fish.posY;
            press(Canvas.DOWN);
            canvas.step();
            assertTrue(fish.posX > x && fish.posY > y);
            canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
            canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
            x = fish.posX;
            y = fish.posY;
            canvas.step();
            assertEquals(x, fish.posX);
            assertEquals(y, fish.posY);
            press(Canvas.RIGHT);
            // With no food waste, 200 steps cannot starve the player and end the game before it
            // reaches the edge.
            canvas.currentFoodWaste = 0;
            for (int i = 0; i < 200; i++) {
                canvas.step();
            }
            // posX is kept in pixels times Config.factor, so the right edge is the screen width
            // minus the sprite width, multiplied by the factor.
            assertEquals((AquariumCanvas.width - fish.sinfo.width) * Config.factor, fish.posX);
        });
    }

    @Test
    public void otherFishComeByTheTableAndLeave() throws Throwable {
        starting(() -> press(Canvas.FIRE));
        onPhone(() -> {
            // level 1 weights 50,30,20 times the default 20 per size, summed up
            assertArrayEquals(new int[] {1000, 1600, 2000, 2000, 2000}, canvas.currentFishSizes[1]);
            // In the cumulative table only index 3 has a share (0 up to 1 out of a sum of 1), so
            // every fish that comes by has size 3.
            canvas.currentFishSizes[1] = new int[] {0, 0, 0, 1, 1};
            canvas.sumCurrentFishSizes[1] = 1;
            canvas.numFishs = 0;
            canvas.currentFoodWaste = 0;
            for (int i = 0; i < 1000 && canvas.numFishs == 0; i++) {
                canvas.step();
            }
            Fish fish = canvas.fishs[0];
            assertSame(Config.compSpriteInfos[3], fish.sinfo);
            for (int i = 0; i < 1000 && !fish.isFinished(); i++) {
                canvas.step();
                // Setting the count back to 1 drops any fish a step added, so this fish stays the
                // only one. The final paint then removes it once finished and leaves zero.
                canvas.numFishs = 1;
            }
            canvas.paintOffscreen();
            assertEquals(0, canvas.numFishs);
        });
    }

    @Test
    public void fishComingWhileAnotherLeavesIsKept() throws Throwable {
        starting(() -> press(Canvas.FIRE));
        SpriteInfo comp = Config.compSpriteInfos[0];
        Thread[] paint = new Thread[1];
        // The new fish's sprite is made while another thread paints and removes the finished fish.
        SpriteInfo slow = new SpriteInfo(comp.filename, comp.animSteps, comp.animSequence, comp.speed, 0) {
            public Sprite createSprite() {
                paint[0] = new Thread(canvas::paintOffscreen);
                paint[0].start();
                try {
                    paint[0].join(300);
                }
                catch (InterruptedException e) {
                }
                return super.createSprite();
            }
        };
        slow.init();
        onPhone(() -> {
            // A finished fish in slot 0 gives the concurrent paint something to remove.
            canvas.fishs[0] = new Fish(false, 0, 0, 0, 0, comp, true);
            canvas.fishs[0].finished = true;
            canvas.numFishs = 1;
        });
        CLDC10Random random = AquariumCanvas.random;
        // A random that always returns 0 makes the new fish come from compSpriteInfos[0], which is
        // swapped for slow below, as the last assert expects.
        AquariumCanvas.random = new CLDC10Random() {
            public int nextInt(int max) {
                return 0;
            }
        };
        Config.compSpriteInfos[0] = slow;
        try {
            canvas.step();
            // Waits for the paint thread, so the asserts see its removal completed.
            paint[0].join();
        }
        finally {
            AquariumCanvas.random = random;
            Config.compSpriteInfos[0] = comp;
        }
        // After the finished fish is removed, the new fish must remain as the only one.
        assertEquals(1, canvas.numFishs);
        assertSame(slow, canvas.fishs[0].sinfo);
    }

    @Test
    public void smallerFishIsEatenSameSizeNot() throws Throwable {
        onPhone(() -> {
            canvas.paintOffscreen();
            int food = canvas.playerFishFood;
            assertFalse(meet(1).isFinished() || canvas.playerIsBone); // same size
            Fish fish = meet(0);
            assertTrue(fish.isFinished());
            assertEquals(1, canvas.playerFishScore);
            assertEquals(food + 250, canvas.playerFishFood);
        });
    }

    @Test
    public void largerFishTurnsPlayerToBonesUntilTheTop() throws Throwable {
        starting(() -> press(Canvas.FIRE));
        onPhone(() -> {
            canvas.paintOffscreen();
            meet(2);
            assertTrue(canvas.playerIsBone);
            assertSame(Config.fishboneSpriteInfos[1], canvas.playerFish.sinfo);
            // The loop steps with no other fish and no food waste until the bones have risen and
            // the player is back.
            canvas.currentFoodWaste = 0;
            for (int i = 0; i < 1000 && canvas.playerIsBone; i++) {
                canvas.step();
                canvas.numFishs = 0;
                canvas.paintOffscreen();
            }
            assertFalse(canvas.playerIsBone);
            assertTrue(canvas.playerFish.isPlayer);
            assertSame(Config.playerSpriteInfos[1], canvas.playerFish.sinfo);
            // The restored player starts at the top of the screen.
            assertEquals(0, canvas.playerFish.posY);
        });
    }

    @Test
    public void foodGrowsAndShrinksThePlayer() throws Throwable {
        onPhone(() -> {
            // Reaching foodGrow at size 1 grows the player to size 2 and halves the food. Food at
            // 0 shrinks it back and leaves half of foodGrow. At size 4, food above foodGrow is
            // capped and the size stays 4.
            canvas.playerFishFood = Config.foodGrow;
            canvas.paintOffscreen();
            assertEquals(2, canvas.playerFishSize);
            assertEquals(Config.foodGrow / 2, canvas.playerFishFood);
            assertSame(Config.playerSpriteInfos[2], canvas.playerFish.sinfo);
            canvas.playerFishFood = 0;
            canvas.paintOffscreen();
            assertEquals(1, canvas.playerFishSize);
            assertEquals(Config.foodGrow / 2, canvas.playerFishFood);
            canvas.playerFishSize = 4;
            canvas.playerFishFood = Config.foodGrow + 5;
            canvas.paintOffscreen();
            assertEquals(4, canvas.playerFishSize);
            assertEquals(Config.foodGrow, canvas.playerFishFood);
        });
    }

    @Test
    public void starvingAtSizeOneEndsTheGame() throws Throwable {
        // HighScore is static, so setting it to 2 lets a final score of 3 beat it.
        AquariumCanvas.HighScore = 2;
        starting(() -> press(Canvas.FIRE));
        onPhone(() -> {
            canvas.playerFishScore = 3;
            // At size 1 with food 1, one step of food waste starves the player.
            canvas.playerFishFood = 1;
            canvas.step();
        });
        // Checked in a second serial call, after the call that ran the step has returned.
        onPhone(() -> {
            assertEquals("Result: 3", ((Alert) display.getCurrent()).getTitle());
            assertEquals(3, AquariumCanvas.HighScore);
            assertTrue(canvas.isPaused());
            assertEquals(0, canvas.playerFishScore);
            assertEquals(500, canvas.playerFishFood);
        });
        display.setCurrent(canvas); // the Alert's OK
        // Starting again after the Alert shows that a new game runs.
        starting(() -> press(Canvas.FIRE));
    }

    @Test
    public void levelChangesAtItsStartAndTheLastNeverEnds() throws Throwable {
        starting(() -> press(Canvas.FIRE));
        onPhone(() -> {
            // One step before level 1 starts, so a single step reaches it. As the last of two
            // levels, it sets nextLevelStart to the largest int.
            canvas.steps = Config.levels[1].start - 1;
            canvas.step();
            assertEquals(1, canvas.currentLevel);
            assertEquals(Config.levels[1].foodWaste, canvas.currentFoodWaste);
            assertEquals(Integer.MAX_VALUE, canvas.nextLevelStart);
        });
    }

    @Test
    public void numberKeysSetFoodFishesAndFactor() throws Throwable {
        starting(() -> press(Canvas.FIRE));
        onPhone(() -> {
            int fishes = Config.numFishes, factor = Config.factor;
            // Key 1 sets food to 1, and key 0 sets it to foodGrow plus 10. Keys 6 and 5 raise and
            // lower numFishes, and keys 8 and 7 do the same for factor. Each pair undoes itself,
            // so the shared Config ends as it began.
            canvas.keyPressed(Canvas.KEY_NUM1);
            assertEquals(1, canvas.playerFishFood);
            canvas.keyPressed(Canvas.KEY_NUM0);
            assertEquals(Config.foodGrow + 10, canvas.playerFishFood);
            canvas.keyPressed(Canvas.KEY_NUM6);
            assertEquals(fishes + 1, Config.numFishes);
            canvas.keyPressed(Canvas.KEY_NUM5);
            assertEquals(fishes, Config.numFishes);
            canvas.keyPressed(Canvas.KEY_NUM8);
            assertEquals(factor + 1, Config.factor);
            canvas.keyPressed(Canvas.KEY_NUM7);
            assertEquals(factor, Config.factor);
        });
    }

    @Test
    public void hostPausesAndResumes() throws Throwable {
        starting(() -> press(Canvas.FIRE));
        onPhone(() -> {
            // While paused, step leaves the step count unchanged. startApp then resumes the game,
            // because the canvas exists and doRestart is false, and starting waits for the resumed
            // step.
            midlet.pauseApp();
            int steps = canvas.steps;
            canvas.step();
            assertEquals(steps, canvas.steps);
        });
        starting(() -> midlet.startApp());
    }

    @Test
    public void stretchTakesTheNearestPixel() {
        // Distinct opaque values make each source pixel recognisable after stretching 2x2 to 4x3.
        int a = 0xFF000001, b = 0xFF000002, c = 0xFF000003, d = 0xFF000004;
        Image image = ImageUtils.Stretch(Image.createRGBImage(new int[] {a, b, c, d}, 2, 2, true), 4, 3);
        int[] rgb = new int[12];
        image.getRGB(rgb, 0, 4, 0, 0, 4, 3);
        // Read row by row, columns 0–1 come from source column 0 and columns 2–3 from column 1,
        // while rows 0–1 come from source row 0 and row 2 from row 1.
        assertArrayEquals(new int[] {a, a, b, b, a, a, b, b, c, c, d, d}, rgb);
    }
}
