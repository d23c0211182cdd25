package aquarium;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

class Fish {
  SpriteInfo sinfo;	// might be shared between fishes of same kind
  boolean isPlayer;	// then it completely operated by the user(!)
  int cnt;		// counter: used to compute current animation step
  boolean finished;	// true if that fish isn't moving anymore
  int posX, posY;	// in 1 / Config.factor pixel
  int speedX, speedY;	// in 1 / Config.factor pixel per step
  boolean leftToRight;  // fishes move from one side to the other side!
  Sprite sprite;

  /** create a fish with a given start position, a given movement direction and a SpriteInfo
      @param dx new X-axis step width:  < 0 = left, > 0 = right, = 0 = no horizontal move
      @param dy new Y-axis step height: < 0 = up,   > 0 = down,  = 0 = no vertical move */
  Fish (boolean ip, int posx, int posy, int dx, int dy, SpriteInfo si, boolean l2r) {
    isPlayer = ip;
    posX = posx * Config.factor; posY = posy * Config.factor;
    speedX = dx * si.speed; speedY = dy * si.speed;
    sinfo = si;
    leftToRight = l2r;
    finished = false;
    sprite = si.createSprite();
    if (l2r == false) {
      sprite.setFrame (sinfo.animSteps);	// reverse sprite horizontally
    }
    cnt = 0;
  }

  /* move the fish and change the animation step */
  public void step() {
    if (isPlayer) {
      // The player's fish is clamped so it stays fully on screen; its sprite's left or top edge
      // runs from 0 to screen size minus sprite size, scaled by Config.factor.
      posX = Math.min (Math.max (posX + speedX, 0), (AquariumCanvas.width - sinfo.width) * Config.factor);
      posY = Math.min (Math.max (posY + speedY, 0), (AquariumCanvas.height - sinfo.height) * Config.factor);
    }
    else {
      // Other fish may leave the screen: X runs from one sprite width left of 0 to the right edge,
      // so they can swim fully off either side.
      int newPosX = Math.min (Math.max (posX + speedX, -sinfo.width * Config.factor), AquariumCanvas.width * Config.factor);
      int newPosY = Math.min (Math.max (posY + speedY, 0), (AquariumCanvas.height - sinfo.height) * Config.factor);
      // Once clamped at a bound, the position stops changing, so a fish with zero speed is
      // finished after its first step.
      if ((newPosX == posX) && (newPosY == posY)) {
        finished = true; // a computer-controlled fish gets finished if its position doesn't change
      }
      posX = newPosX;
      posY = newPosY;
    }
    cnt = cnt + 1;
    // The counter wraps through animSequence; an empty sequence would throw here.
    int idx = cnt % sinfo.animSequence.length;
    int animCnt = sinfo.animSequence [idx];
    if (leftToRight == false) {
      // Mirrored frames come after the normal ones in reversed order; with animSteps 3, frame 0
      // maps to 5 and frame 2 to 3.
      animCnt = 2 * sinfo.animSteps - animCnt - 1;	// reverse sprite horizontally
    }
    sprite.setFrame (animCnt);
  }

  /* paint sprite at computed position: coordinates are divided by Config.factor */
  void paint (Graphics g) {
    sprite.setPosition (posX / Config.factor, posY / Config.factor);
    sprite.paint (g);
  }

  /* check, if the fish hits another fish: their frames overlap. Not pixel-level, as MicroEmulator
     2.0.4 reads any frame but the first from the wrong place there and throws */
  boolean hit (Fish f) {
    return (sprite.collidesWith (f.sprite, false));
  }

  /* debug */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append ("fish{");
    sb.append ("x="); sb.append (posX);
    sb.append (",y="); sb.append (posY);
    sb.append ("}");
    return sb.toString();
  }

  /* user interaction: only do the following for the player's fish; stop X axis move */
  public void stopHorizontalMove() {
    if (isPlayer) {
      speedX = 0;
    }
  }
  public void stopVerticalMove() {
    if (isPlayer) {
      speedY = 0;
    }
  }
  public void moveLeft() {
    if (isPlayer) {
      speedX = -sinfo.speed;
      leftToRight = false;
      // Frame 1 is used as the left-facing frame here, not the mirrored block starting at
      // animSteps.
      sprite.setFrame (1); // set animation step
    }
  }
  public void moveRight() {
    if (isPlayer) {
      speedX = sinfo.speed;
      leftToRight = true;
      sprite.setFrame (0); // set animation step
    }
  }
  public void moveUp() {
    if (isPlayer) {
      speedY = -sinfo.speed;
    }
  }
  public void moveDown() {
    if (isPlayer) {
      speedY = sinfo.speed;
    }
  }

  /* check, if the fish is finished, e.g. moved completely off-screen */
  public boolean isFinished() {
    return (finished);
  }
}
