package aquarium;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The suite's MIDlet, started by the phone: reads the configuration once and shows the game
 * canvas, which waits paused for the first key.
 */
public class AquariumMIDlet extends MIDlet {
    AquariumCanvas canvas;

    /**
     * Called on the first start and again after pauseApp, where a running game is resumed.
     */
    protected void startApp() {
        // Null only on the first start, so the configuration is read and the canvas is made once.
        if (canvas == null) {
            Config.init("/config.txt");
            canvas = new AquariumCanvas(Display.getDisplay(this), Config.numFishes);
            Display.getDisplay(this).setCurrent(canvas);
        }
        else if (canvas.isPaused() && !canvas.doRestart) {
            canvas.start();
        }
    }

    /**
     * The phone calls this only after startApp, so canvas is set.
     */
    protected void pauseApp() {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.pause();
        canvas.destroy();
    }
}
