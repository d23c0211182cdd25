/*
 * Runs the fish game on a full-screen canvas: a Mover thread calls step() every Config.delayMillis
 * to move fish, add computer fish, drain food, raise the level and detect game over, while each
 * repaint runs paintOffscreen() to draw the frame and apply eating, being hit, growing and
 * shrinking. Keys steer the player fish, and the first press after init() starts the game. step()
 * and paintOffscreen() both lock the canvas and share the fish array, the player fish and its
 * size, food and score. Config must be loaded before construction, because the constructor and
 * init() read its background, sprite and level tables.
 */
package aquarium;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AquariumCanvas extends Canvas {
    /**
     * Its nextInt(max) masks off the sign bit before taking the remainder, so results lie in
     * 0..max-1 for a positive max.
     */
    static CLDC10Random random = new CLDC10Random();

    Mover mover;
    Display display;
    /**
     * Static images shared by all canvases; offscreen is screen-sized and goff draws into it.
     */
    public static Image aqua;
    public static Image offscreen;
    public static Graphics goff;
    public static int width, height;
    static int HighScore = 0;
    /**
     * Index into the player and fishbone sprite tables and row of currentFishSizes; init sets 1,
     * growth stops at 4 and shrinking stops at 1.
     */
    int playerFishSize;
    /**
     * Drained by currentFoodWaste each step and raised by 250 per fish eaten; reaching
     * Config.foodGrow grows the player, reaching 0 shrinks it or ends the game.
     */
    int playerFishFood;
    int playerFishScore;
    /**
     * While true the player shows a fishbone sprite and collisions are ignored, until that sprite
     * finishes.
     */
    boolean playerIsBone;
    Fish playerFish;
    /**
     * Capacity is fixed by the constructor; only slots 0..numFishs-1 hold live fish.
     */
    Fish[] fishs;
    int numFishs;
    boolean paused;
    boolean doRestart;
    /**
     * Counts unpaused steps and is compared with nextLevelStart.
     */
    int steps;
    int currentLevel;
    int nextLevelStart;
    /**
     * Cumulative spawn weights per player size and fish size, with sumCurrentFishSizes holding
     * each row's total; rebuilt by setLevel.
     */
    int[][] currentFishSizes;
    int[] sumCurrentFishSizes;
    int currentFoodWaste;
    String msg = null;

    /**
     * The game starts paused and only runs after start(); an image loading failure prints its
     * stack trace and construction goes on.
     */
    public AquariumCanvas(Display display, int numFishs) {
        super();
        setFullScreenMode(true);
        this.display = display;

        width = getWidth();
        height = getHeight();
        fishs = new Fish[numFishs];

        try {
            aqua = Image.createImage(Config.background);
            // Stretched only when the screen is larger in either dimension; otherwise the image is
            // drawn from the top-left and clipped.
            if (width > aqua.getWidth() || height > aqua.getHeight())
                aqua = ImageUtils.Stretch(aqua, width, height);

            offscreen = Image.createImage(width, height);
            goff = offscreen.getGraphics();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        init();
    }

    /**
     * Used at construction and after game over; centres a size-1 player using that sprite's
     * dimensions.
     */
    void init() {
        playerFishSize = 1;
        playerFishFood = 500;
        playerFishScore = 0;
        playerIsBone = false;
        SpriteInfo sinfo = Config.playerSpriteInfos[playerFishSize];
        playerFish = new Fish(true, (width - sinfo.width) / 2,
            (height - sinfo.height) / 2, 0, 0, sinfo, true);
        numFishs = 0;
        doRestart = true;
        steps = 0;
        // Needs at least one entry in Config.levels.
        setLevel(0);
    }

    /**
     * Each weight is the level's fish weight times the player-size weight, summed cumulatively:
     * level weights 40,30,20,10,0 with equal weights 20 give 800,1400,1800,2000,2000 and a total
     * of 2000. A level distribution must have at most five entries to fit a row.
     */
    void setLevel(int level) {
        currentLevel = level;
        currentFoodWaste = Config.levels[level].foodWaste;
        // On the last level no step count reaches Integer.MAX_VALUE, so the level never advances.
        if (level == Config.levels.length - 1)
            nextLevelStart = Integer.MAX_VALUE;
        else
            nextLevelStart = Config.levels[level + 1].start;

        currentFishSizes = new int[5][5];
        sumCurrentFishSizes = new int[5];
        for (int psize = 0; psize < 5; psize++) {
            int[] psdist = Config.playerSizeFishDistribution[psize];
            int[] fdist = Config.levels[level].fishDistribution;
            int sum = 0;
            for (int i = 0; i < fdist.length; i++) {
                sum += fdist[i] * psdist[i];
                System.out.println("currentFishSizes[" + psize + "][" + i + "] = " + sum);
                currentFishSizes[psize][i] = sum;
            }
            sumCurrentFishSizes[psize] = sum;
            System.out.println("sumCurrentFishSizes[" + psize + "] = " + sum);
        }
    }

    /**
     * Draws one frame and applies the rules for eating, being hit, growing and shrinking. It runs
     * on each repaint, so these rules follow the paint rate and not step(). It holds the canvas's
     * lock, as step() does, so the two never change the fish list or the food at once.
     */
    protected synchronized void paintOffscreen() {
        // The full-size background overwrites the whole offscreen image, erasing the previous
        // frame.
        goff.drawImage(aqua, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Once the bone animation ends, the player reappears at the bone's position and direction
        // with its current size.
        if (playerIsBone && playerFish.isFinished()) {
            // change to non-bone version.
            SpriteInfo sinfo = Config.playerSpriteInfos[playerFishSize];
            playerFish = new Fish(true,
                playerFish.sprite.getX(),
                playerFish.sprite.getY(),
                0, 0,
                sinfo, playerFish.leftToRight);
            playerIsBone = false;
        }

        // Handle other fishs
        for (int i = 0; i < numFishs; i++) {
            fishs[i].paint(goff);

            // A finished fish is painted once more, then removed by shifting later fish left; i--
            // keeps the fish moved into slot i from being skipped.
            if (fishs[i].isFinished()) {
                // move from i + 1 to i
                for (int j = i; j < numFishs - 1; j++) {
                    fishs[j] = fishs[j + 1];
                }
                numFishs--;
                System.out.println("numFishs=" + numFishs);
                i--;
            }
            else if (!playerIsBone && fishs[i].hit(playerFish)) {
                // Only strictly smaller fish are eaten and equal sizes pass through each other;
                // the eaten fish is marked finished and removed on a later frame.
                if (fishs[i].sinfo.size < playerFishSize) {
                    System.err.println("EATEN:" + fishs[i].posX);
                    fishs[i].finished = true;
                    playerFishScore++;
                    playerFishFood += 250;
                }
                else if (fishs[i].sinfo.size > playerFishSize) {
                    System.err.println("HIT:" + fishs[i].posX);
                    SpriteInfo sinfo = Config.fishboneSpriteInfos[playerFishSize];
                    playerFish = new Fish(false,
                        playerFish.sprite.getX(),
                        playerFish.sprite.getY(),
                        0, -1, sinfo, playerFish.leftToRight);
                    playerIsBone = true;
                }
            }
        }

        // With foodGrow 1000, a size 2 player at 1050 food becomes size 3 with 500 food; at size 4
        // food is simply held at foodGrow.
        if (playerFishFood >= Config.foodGrow) {
            // grow up
            playerFishFood = Config.foodGrow;
            if (playerFishSize < 4) {
                playerFishSize++;
                playerFishFood = Config.foodGrow / 2;
                SpriteInfo sinfo = Config.playerSpriteInfos[playerFishSize];
                playerFish = new Fish(true, playerFish.sprite.getX(), playerFish.sprite.getY(), 0, 0,
                    sinfo, playerFish.leftToRight);
            }
        }
        else if (playerFishFood <= 0) {
            // shrink
            if (playerFishSize > 1) {
                playerFishFood = Config.foodGrow / 2;
                playerFishSize--;
                SpriteInfo sinfo = Config.playerSpriteInfos[playerFishSize];
                playerFish = new Fish(true, playerFish.sprite.getX(), playerFish.sprite.getY(), 0, 0,
                    sinfo, playerFish.leftToRight);
            }
        }
        playerFish.paint(goff);

        // Shows level, score, high score in parentheses, and food.
        String str = currentLevel + " " + playerFishScore + " (" + HighScore + ") "
            + playerFishFood;
        goff.setColor(0xFFFFFF);
        goff.drawString(str, 5, 5, 0);
    }

    /**
     * The frame is drawn offscreen first so a half-drawn frame never reaches the screen.
     */
    protected void paint(Graphics g) {
        paintOffscreen();

        g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        // The key that starts the game is also handled as a move below.
        if (doRestart) {
            start();
        }

        switch (getGameAction(keyCode)) {
            case Canvas.LEFT:
                playerFish.moveLeft();
                break;
            case Canvas.DOWN:
                playerFish.moveDown();
                break;
            case Canvas.RIGHT:
                playerFish.moveRight();
                break;
            case Canvas.UP:
                playerFish.moveUp();
                break;
            // Number keys set food to 1 (the next step shrinks the player) or above foodGrow (the
            // next paint grows it), or change Config.numFishes and Config.factor.
            default:
                switch (keyCode) {
                    case Canvas.KEY_NUM1:
                        playerFishFood = 1;
                        break;
                    case Canvas.KEY_NUM0:
                        playerFishFood = Config.foodGrow + 10;
                        break;
                    case Canvas.KEY_NUM5:
                        Config.numFishes--;
                        break;
                    case Canvas.KEY_NUM6:
                        Config.numFishes++;
                        break;
                    case Canvas.KEY_NUM7:
                        Config.factor--;
                        break;
                    case Canvas.KEY_NUM8:
                        Config.factor++;
                        break;
                }
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        super.keyReleased(keyCode);

        // Each release stops only its own axis, so a move on the other axis continues.
        switch (getGameAction(keyCode)) {
            case Canvas.LEFT:
                playerFish.stopHorizontalMove();
                break;
            case Canvas.DOWN:
                playerFish.stopVerticalMove();
                break;
            case Canvas.RIGHT:
                playerFish.stopHorizontalMove();
                break;
            case Canvas.UP:
                playerFish.stopVerticalMove();
                break;
        }
    }

    /**
     * Slots fill from index 0 and removal never writes null into them, so the first null marks the
     * end of used slots.
     */
    void destroy() {
        numFishs = 0;
        for (int i = 0; i < fishs.length; i++) {
            if (fishs[i] == null) {
                break;
            }
            fishs[i] = null;
        }
    }

    boolean isPaused() {
        return paused;
    }

    /**
     * The Mover exits at its next loop turn; repaint runs either way.
     */
    void pause() {
        if (!paused) {
            paused = true;
            mover.stop();
        }
        repaint();
    }

    /**
     * Makes the canvas current again, replacing the result Alert, and only starts a new Mover when
     * paused, so a running game never gets a second thread.
     */
    void start() {
        doRestart = false;
        if (paused) {
            paused = false;
            display.setCurrent(this);
            mover = new Mover();
            new Thread(mover).start();
        }
        repaint();
    }

    synchronized void step() {
        if (!paused) {
            steps++;
            // Advances at most one level per step.
            if (steps >= nextLevelStart) {
                // level up
                setLevel(currentLevel + 1);
            }

            // move player fish
            playerFish.step();

            // move other fishs
            for (int i = 0; i < numFishs; i++) {
                Fish otherFish = fishs[i];
                if (otherFish != null) {
                    otherFish.step();
                }
            }

            // maybe add other fish
            if (numFishs < fishs.length && random.nextInt(100) < 5) {
                // pick a size weighted by the cumulative distribution for the player's size
            	int newFishSize = 0;
            	int[] cfs = currentFishSizes[playerFishSize];
            	int sum = sumCurrentFishSizes[playerFishSize];
                // Picks the first cumulative weight above rnd: with 800,1400,1800,2000,2000, rnd
                // 1500 gives size 2.
                int rnd = random.nextInt(sum);
                for (int i = 0; i < cfs.length; i++) {
                    if (rnd < cfs[i]) {
                        // Found it.
                        newFishSize = i;
                        break;
                    }
                }

            	int direction = random.nextInt(2);
            	int y, x, vx, vy;
            	boolean leftToRight;
            	SpriteInfo sinfo;
                vx = direction == 0 ? 1 : -1;
                vy = 0;
                sinfo = Config.compSpriteInfos[newFishSize];
                // Keeps the fish fully on screen vertically, which needs the screen taller than
                // the sprite.
                y = random.nextInt(height - sinfo.height);
                leftToRight = direction == 0;
                // Starts just off the left edge moving right, or at the right edge moving left.
                x = direction == 0 ? -sinfo.width : width;
                fishs[numFishs] = new Fish(false, x, y, vx, vy, sinfo, leftToRight);
                numFishs++;
                System.out.println("numFishs=" + numFishs);
            }

            playerFishFood -= currentFoodWaste;

            repaint();

            // Only a size-1 player ends the game; larger players shrink in paintOffscreen instead.
            if (playerFishFood <= 0 && playerFishSize <= 1) {
                // game over.
                pause();
                Alert alert = new Alert("Result: " + playerFishScore);
                HighScore = Math.max(HighScore, playerFishScore);

                display.setCurrent(alert);
                // init() leaves the game waiting, so the next key press calls start().
                init();
                doRestart = true; // Restart will be executed when first key is pressed.
            }

        }
    }

    /**
     * One Mover per start(); pause() stops it through its flag.
     */
    class Mover implements Runnable {
        private volatile boolean abort;

        /**
         * abort is set from another thread and is volatile, so the loop sees stop() at its next
         * turn.
         */
        public void run() {
            abort = false;
            while (!abort) {
                // While the result Alert or any other screen is current the loop keeps running but
                // steps are skipped.
                if (display.getCurrent() instanceof AquariumCanvas) {
                    step();
                }

                try {
                    // This delay sets the step rate; an interrupt only cuts the sleep short.
                    Thread.sleep(Config.delayMillis);
                }
                catch (InterruptedException e) {
                }
            }
        }

        public void stop() {
            abort = true;
        }
    }
}
