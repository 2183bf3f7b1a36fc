/*
 * Static helpers: getIndex gives the focused container's index, or -1 when none is focused, and
 * renderPixels paints an item offscreen and returns its ARGB pixels with the background made
 * transparent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

  private ImageUtil() {}

  public static int getIndex (BaseForm form) {
    if (form.focusedContainer != null) {
      return form.focusedContainer.getIndex();
    }
    return -1;
  }

  public static Item unwrap(Item item) {
      return item;
  }


  public static int[] renderPixels (Item item, int alpha) {
    int width = item.width,
        height = item.height;

    Image img = Image.createImage(width, height);
    Graphics g = img.getGraphics();
    g.setColor(0x12345678);
    g.fillRect(0, 0, width, height);

    // sample the fill colour as the device stored it
    int[] sample = new int[1];
    img.getRGB(sample, 0, 1, 0, 0, 1, 1);
    int backgroundColor = sample[0];

    item.paint(0, 0, 0, item.width, g);

    int[] pixels = new int[width*height];
    img.getRGB(pixels, 0, width, 0, 0, width, height);

    boolean active = (alpha != 0xff);
    // With alpha 0x80 the mask is 0x80ffffff, so 0xff336699 becomes 0x80336699; alpha 0xff skips
    // masking entirely.
    int mask = (alpha << 24) | 0x00ffffff;

    for (int i=0; i<pixels.length; i++) {
      // Item pixels that happen to match the sampled fill also turn transparent.
      if (pixels[i] == backgroundColor) {
        pixels[i] = 0;
      }
      else if (active) {
        pixels[i] &= mask;
      }
    }
    return pixels;
  }
}
