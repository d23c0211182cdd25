/*
 * Holds one level's settings (its number, a start value, an appearance rate per fish type and a
 * food-waste value), and renders them as a debug string.
 */
package aquarium;

public class Level {
  public int nr;
  public int start;
  public int[] fishDistribution; // appearance-rate per fish type
  public int foodWaste;

  public Level (int nr, int st, int[] fd, int fw) {
    this.nr = nr;
    this.start = st;
    // The caller's array is kept by reference, so later changes to it show up in this level.
    this.fishDistribution = fd;
    this.foodWaste = fw;
  }

  /* debug */
  public String toString() {
    StringBuffer sb = new StringBuffer (256);
    sb.append ("Level{");
    sb.append ("nr=");
    sb.append (Integer.toString (nr));
    sb.append (", start=");
    sb.append (Integer.toString (start));
    sb.append (", fishDistribution=[");
    sb.append (Config.toString (fishDistribution));
    sb.append ("], foodWaste=");
    sb.append (Integer.toString (foodWaste));
    sb.append ("}");
    return sb.toString();
  }
}
