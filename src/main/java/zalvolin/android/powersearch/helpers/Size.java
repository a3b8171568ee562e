/*
 * Mutable width and height, both starting at zero.
 */
package zalvolin.android.powersearch.helpers;

public class Size {
  public int width;
  public int height;
}
