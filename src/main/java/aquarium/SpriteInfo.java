package aquarium;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteInfo {
  String filename;
  int animSteps;        // number of pictures per line in image
  int[] animSequence;   // sequence, animSteps repesent a cycle..
  int speed;		// speed in 1 / Config.factor pixel per step 
  int size;
  Image img;
  int width;            // in pixels
  int height;           // in pixels

  public SpriteInfo (String fn, int as, int[] aseq, int s, int z) {
    filename = fn;
    animSteps = as;
    animSequence = aseq;
    speed = s;
    size = z;
    img = null;
    width = 0;
    height = 0;
  }

  /* load image from Jar-Resource and compute the actual number of pixels per sprite-step */
  public boolean init() {
    boolean res = false;
    try {
      img = Image.createImage (filename);
      // The image holds animSteps normal frames followed by animSteps mirrored ones, so a frame is
      // a quarter of a 4-step, 160-pixel-wide image: 20 pixels.
      width = (img.getWidth() / 2) / animSteps; // all images are doubled to the width:
                                                // "original" and a horizontally mirrored version
      height = img.getHeight();
      res = true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (res);
  }

  /* debug */
  public String toString() {
    StringBuffer sb = new StringBuffer (256);
    sb.append ("SpriteInfo{");
    sb.append ("filename='");
    sb.append (filename);
    sb.append ("', animSteps=");
    sb.append (Integer.toString (animSteps));
    sb.append (", animSequence=[");
    sb.append (Config.toString (animSequence));
    sb.append ("], speed=");
    sb.append (Integer.toString (speed));
    sb.append ("}");
    return sb.toString();
  }

  /* create a sprite object from this SpriteInfo object */
  public Sprite createSprite() {
    // All sprites share the one loaded image; the frame size must divide the image size evenly,
    // otherwise the Sprite constructor throws.
    return (new Sprite (img, width, height));
  }
}
