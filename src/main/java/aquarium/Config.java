/*
 * Holds the game's settings in static fields, filled once by init() from a text resource of
 * key=value lines. init() reads the whole resource into configText, then getParam finds each key
 * at the start of a line, and getIntParam, getIntArrayParam, getParamSpriteInfo and getParamLevel
 * turn its text into typed values, falling back to defaults for missing or unparsable entries.
 * Later init() calls do nothing because configText is already set. configToString() builds the
 * readable dump printed at the end of loading.
 */
package aquarium;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Game configuration, read from a "key=value" resource. All members are static.
 */
public class Config {
    // Parameters
    static int numFishes = 6;
    /**
     * Sleep between steps of the game loop.
     */
    static int delayMillis = 50;
    static int factor = 2;
    /**
     * init() does not read this key, so it stays at 1000.
     */
    static int foodGrow = 1000; // size grows when reached this value.

    // Global variable
    static Level[] levels;
    /**
     * Row i comes from key playersize[i+1]; its weights are multiplied with a level's fish weights
     * when spawning.
     */
    static int[][] playerSizeFishDistribution; // 5 sizes, 5 fishes.
    static String background;
    static SpriteInfo[] playerSpriteInfos;
    static SpriteInfo[] fishboneSpriteInfos;
    static SpriteInfo[] compSpriteInfos;
    /**
     * Null until init() runs, and empty after a failed read, so every lookup then returns its
     * default.
     */
    private static String configText;

    public Config() {
    }

    /**
     * The first call does the work; a missing or unreadable resource leaves every setting at its
     * default.
     */
    public static void init(String configResourceName) {
        if (configText == null) {
            try {
                configText = new Config().read(configResourceName);
            }
            catch (IOException e) {
                e.printStackTrace();
                configText = "";
            }

            numFishes = getIntParam("numFishes", 6);
            delayMillis = getIntParam("delayMillis", 50);
            factor = getIntParam("factor", 2);
            background = getParam("background", "?");
            System.out.println("background=" + background);

            System.out.println("player");
            playerSpriteInfos = new SpriteInfo[5];
            // Sprite keys are numbered from 1 while the size argument starts at 0.
            playerSpriteInfos[0] = getParamSpriteInfo("player1", 0);
            playerSpriteInfos[1] = getParamSpriteInfo("player2", 1);
            playerSpriteInfos[2] = getParamSpriteInfo("player3", 2);
            playerSpriteInfos[3] = getParamSpriteInfo("player4", 3);
            playerSpriteInfos[4] = getParamSpriteInfo("player5", 4);

            System.out.println("fishbone");
            fishboneSpriteInfos = new SpriteInfo[5];
            fishboneSpriteInfos[0] = getParamSpriteInfo("fishbone1", 0);
            fishboneSpriteInfos[1] = getParamSpriteInfo("fishbone2", 1);
            fishboneSpriteInfos[2] = getParamSpriteInfo("fishbone3", 2);
            fishboneSpriteInfos[3] = getParamSpriteInfo("fishbone4", 3);
            fishboneSpriteInfos[4] = getParamSpriteInfo("fishbone5", 4);

            System.out.println("comp");
            compSpriteInfos = new SpriteInfo[5];
            compSpriteInfos[0] = getParamSpriteInfo("comp1", 0);
            compSpriteInfos[1] = getParamSpriteInfo("comp2", 1);
            compSpriteInfos[2] = getParamSpriteInfo("comp3", 2);
            compSpriteInfos[3] = getParamSpriteInfo("comp4", 3);
            compSpriteInfos[4] = getParamSpriteInfo("comp5", 4);

            // levels
            int numLevels = getIntParam("levels", 0);
            levels = new Level[numLevels];
            for (int i = 0; i < numLevels; i++) {
                levels[i] = getParamLevel(i + 1);
            }

            playerSizeFishDistribution = new int[5][];
            for (int i = 0; i < 5; i++) {
                // Defaults to equal weights over all five fish sizes.
                playerSizeFishDistribution[i] = getIntArrayParam("playersize[" + (i + 1) + "].fishDistribution",
                        "20,20,20,20,20");
            }

            System.out.println(configToString());
        }
    }

    /**
     * Missing keys give start 0, food waste 0 and the single weight "100", which spawns only size
     * 0 fish.
     */
    private static Level getParamLevel(int num) {
        int start = getIntParam("level[" + num + "].start", 0);
        int[] fishDistribution = getIntArrayParam("level[" + num + "].fishDistribution", "100");
        int foodWaste = getIntParam("level[" + num + "].foodWaste", 0);
        return new Level(num, start, fishDistribution, foodWaste);
    }

    /**
     * A missing file gives null; the default sequence "2" becomes frame index 1 after the shift
     * below, and "1,2,3" becomes 0,1,2.
     */
    private static SpriteInfo getParamSpriteInfo(String name, int size) {
        String sprite_file = getParam("sprite[" + name + "].file", null);
        int sprite_animSteps = getIntParam("sprite[" + name + "].animSteps", 1);
        int[] sprite_animSequence = getIntArrayParam("sprite[" + name + "].animSequence", "2");
        // -1 for 0 base.
        for (int i = 0; i < sprite_animSequence.length; i++)
            sprite_animSequence[i] -= 1;
        int sprite_speed = getIntParam("sprite[" + name + "].speed", 2);
        SpriteInfo sinfo = new SpriteInfo(sprite_file, sprite_animSteps, sprite_animSequence,
            sprite_speed, size);
        sinfo.init();
        return sinfo;
    }

    /**
     * Splits on commas and trims each element. Any bad element prints the stack trace and makes
     * the whole result the default, which a null key reads directly.
     */
    private static int[] getIntArrayParam(String key, String defaultValue) {
        // "3, 5 ,7" gives {3,5,7}; an empty value or a trailing comma leaves an empty element that
        // fails parsing, so the default is used.
        int[] a = null;
        try {
            String params = key == null ? defaultValue : getParam(key, defaultValue);
            Vector v = new Vector();
            int i = -1;
            for (;;) {
                int j = params.indexOf(',', i + 1);
                if (j < 0) {
                    v.addElement(params.substring(i + 1));
                    break;
                }
                v.addElement(params.substring(i + 1, j));
                i = j;
            }
            a = new int[v.size()];
            for (int k = 0; k < v.size(); k++) {
                a[k] = Integer.parseInt(((String) v.elementAt(k)).trim());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The retry passes a null key so the default text is parsed directly; if that also
            // fails the result is null and no further retry occurs.
            a = key == null ? null : getIntArrayParam(null, defaultValue);
        }
        return a;
    }

    /**
     * A match counts only at the very start of the text or right after a line break, so "b="
     * inside "ab=1" is skipped: in "a=1\nb=2" key b is found at 4 and yields "2".
     */
    private static String getParam(String key, String defaultValue) {
        String value = defaultValue;
        int i = -1;
        // find "key=" at the start of the text or of a line
        for (;;) {
            i = configText.indexOf(key + "=", i + 1);
            if (i < 0) {
                return value;
            }
            if (i == 0) {
                break;
            }
            char c = configText.charAt(i - 1);
            if (c == '\n' || c == '\r') {
                break;
            }
        }
        if (i >= 0) {
            // The value ends at the first \n or \r, so both line ending styles work; it is not
            // trimmed here, and an empty value gives "".
            int j = configText.indexOf('\n', i);
            int k = configText.indexOf('\r', i);
            if (j == -1) {
                j = configText.length();
            }
            if (k == -1) {
                k = configText.length();
            }
            int min = Math.min(j, k);
            value = configText.substring(i + key.length() + 1, min);
        }
        return value;
    }

    private String read(String resource) throws IOException {
        StringBuffer sb = new StringBuffer();
        InputStream is = getClass().getResourceAsStream(resource);
        InputStreamReader r;
        // Uses the platform default encoding. A missing resource gives a null stream, which is
        // reported as an IOException.
        if (is == null)
            throw new IOException("no resource " + resource);
        r = new InputStreamReader(is);
        char[] cbuf = new char[4096];
        int count;
        // read() returns -1 at end of stream, which ends the loop.
        while ((count = r.read(cbuf)) > 0) {
            sb.append(cbuf, 0, count);
        }
        r.close();
        return sb.toString();
    }

    /**
     * A missing key gives the default; an unparsable value prints its stack trace and also gives
     * the default.
     */
    private static int getIntParam(String key, int defaultValue) {
        int value = defaultValue;
        String valueStr = getParam(key, null);
        if (valueStr != null) {
            try {
                value = Integer.parseInt(valueStr.trim());
            }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Joins with commas without spaces; an empty array gives "".
     */
    public static String toString(int[] a) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(Integer.toString(a[i]));
        }
        return sb.toString();
    }

    /**
     * Call only after init() has filled the arrays, since the loops read their lengths directly;
     * each line ends with \r\n.
     */
    public static String configToString() {
        String str = "";
        str += "numFishes: " + numFishes + "\r\n";
        str += "delayMillis: " + delayMillis + "\r\n";
        str += "factor: " + factor + "\r\n";
        str += "background: " + background + "\r\n";
        str += "levels: " + (levels == null ? "null" : Integer.toString(levels.length))
                + "\r\n";
        for (int i = 0; i < levels.length; i++) {
            Level level = levels[i];
            str += "levels[" + i + "]: " +
                   (level == null ? "null" : level.toString()) + "\r\n";
        }
        // Rows print with 0-based indices although their keys are numbered from 1.
        for (int i = 0; i < 5; i++) {
            str += "playersize[" + i + "].fishDistribution: "
                   + (playerSizeFishDistribution[i] == null ? "null" : toString(playerSizeFishDistribution[i])) + "\r\n";
        }

        str += "playerSpriteInfos: "
                + (playerSpriteInfos == null ? "null" : Integer.toString(playerSpriteInfos.length))
                + "\r\n";
        for (int i = 0; i < playerSpriteInfos.length; i++) {
            SpriteInfo sinfo = playerSpriteInfos[i];
            str += "playerSpriteInfo[" + i + "]: "
                   + (sinfo == null ? "null" : sinfo.toString()) + "\r\n";
        }

        str += "fishboneSpriteInfos: "
                + (fishboneSpriteInfos == null ? "null" : Integer.toString(fishboneSpriteInfos.length))
                + "\r\n";
        for (int i = 0; i < fishboneSpriteInfos.length; i++) {
            SpriteInfo sinfo = fishboneSpriteInfos[i];
            str += "fishboneSpriteInfo[" + i + "]: "
                   + (sinfo == null ? "null" : sinfo.toString()) + "\r\n";
        }

        str += "compSpriteInfos: "
                + (compSpriteInfos == null ? "null" : Integer.toString(compSpriteInfos.length))
                + "\r\n";
        for (int i = 0; i < compSpriteInfos.length; i++) {
            SpriteInfo sinfo = compSpriteInfos[i];
            str += "compSpriteInfo[" + i + "]: "
                   + (sinfo == null ? "null" : sinfo.toString()) + "\r\n";
        }

        return str;
    }
}
