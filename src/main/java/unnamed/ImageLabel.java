/*
 * Item that shows an image, or an alternate text while no image is set. computeSize takes the size
 * from the image or from the text's font, and fixedHeight overrides the height; an image wider
 * than the available width is cut to that width and the excess kept in overflow. While overflow is
 * non-zero, key presses and pointer drags pan the image by moving offsetX between -overflow and 0,
 * and paint clips to the item's width and draws shifted by offsetX. setImage resets the pan and
 * asks for a new layout.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLabel extends Item {
   private Image image;
   private String text;
   private int textColor;
   private Font font;
   private int offsetY;
   /**
    * -1 means no fixed height; any other value replaces the computed height.
    */
   private int fixedHeight = -1;
   /**
    * Horizontal pan in pixels, kept between -overflow and 0; 0 shows the image's left edge.
    */
   private int offsetX;
   /**
    * Pixels by which the image exceeds the width given to computeSize; 0 means it fits and no
    * clipping or panning happens.
    */
   private int overflow;

   public ImageLabel(String label, Image img, int layout, String alt) {
      this(label, img, layout, alt, 0, null);
   }

   public ImageLabel(String label, Image img, int layout, String alt, Style style) {
      this(label, img, layout, alt, 0, style);
   }

   public ImageLabel(String label, Image img, int layout, String alt, int marginY, Style style) {
      super(label, layout, marginY, style);
      this.image = img;
      this.text = alt;
   }

   public void setImage(Image img) {
      this.image = img;
      this.offsetX = 0;
      this.resetLayout();
      this.notifyChanged();
   }

   /**
    * The text only shows while no image is set, so the layout is invalidated only then.
    */
   public void setText(String text) {
      this.text = text;
      if (this.image == null) {
         this.layoutValid = false;
         this.notifyChanged();
      }

   }

   public void paint(int x, int y, int left, int right, Graphics g) {
      if (this.image != null) {
         int oldClipX = 0;
         int oldClipY = 0;
         int oldClipW = 0;
         int oldClipH = 0;
         // Clips horizontally to the item's width at x while keeping the old vertical clip, so the
         // panned image stays inside the item; the old clip is restored after drawing.
         if (this.overflow != 0) {
            oldClipX = g.getClipX();
            oldClipY = g.getClipY();
            oldClipW = g.getClipWidth();
            oldClipH = g.getClipHeight();
            g.clipRect(x, oldClipY, this.width, oldClipH);
         }

         y += this.offsetY;
         x += this.offsetX;
         // Alignment uses the row's right edge: with x 10 and right 230, a centered image is drawn
         // around 120.
         if (this.aligned) {
            if (this.centered) {
               g.drawImage(this.image, x + (right - x) / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else if (this.rightAligned) {
               g.drawImage(this.image, right, y, Graphics.TOP | Graphics.RIGHT);
            } else {
               g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
         }

         if (this.overflow != 0) {
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
         }
      } else if (this.text != null) {
         g.setColor(this.textColor);
         g.setFont(this.font);
         g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   protected void computeSize(int firstWidth, int availWidth) {
      this.overflow = 0;
      if (this.image != null) {
         this.height = this.image.getHeight();
         this.width = this.image.getWidth();
         // image wider than the available space: clip it and allow horizontal scrolling
         if (this.width > availWidth) {
            // E.g. a 300-pixel image with availWidth of 240 gives overflow 60 and width 240.
            this.overflow = this.width - availWidth;
            this.width = availWidth;
            this.focusMode = 3;
         }
      } else if (this.text != null) {
         // Falls back to the default font when no style has supplied one.
         if (this.font == null) {
            this.font = Font.getDefaultFont();
         }

         this.height = this.font.getHeight();
         this.width = this.font.stringWidth(this.text);
      } else {
         this.height = 0;
         this.width = 0;
      }

      if (this.fixedHeight != -1) {
         this.height = this.fixedHeight;
      }

   }

   public void setStyle(Style style) {
      super.setStyle(style);
      this.textColor = style.getTextColor();
      this.font = style.font;
   }

   protected boolean handleKeyPress(int key, int action) {
      if (this.overflow != 0) {
         // RIGHT pans left by 10 pixels, clamped so offsetX never drops below -overflow; with
         // overflow 60 and offsetX -55, -65 becomes -60. Key 6 is excluded even when it maps to
         // RIGHT.
         if (action == Canvas.RIGHT && key != Canvas.KEY_NUM6 && this.offsetX + this.overflow > 0) {
            int tmp = this.offsetX - 10;
            if (tmp + this.overflow < 0) {
               tmp = -this.overflow;
            }

            this.offsetX = tmp;
            return true;
         }

         // LEFT pans back by 10 pixels towards 0 and is clamped at 0; key 4 is excluded like key 6
         // above.
         if (action == Canvas.LEFT && key != Canvas.KEY_NUM4 && this.offsetX < 0) {
            int tmp = this.offsetX + 10;
            if (tmp > 0) {
               tmp = 0;
            }

            this.offsetX = tmp;
            return true;
         }
      }

      return super.handleKeyPress(key, action);
   }

   protected boolean handlePointerDrag(int x, int y) {
      if (this.overflow != 0) {
         // Moves the image by the distance from the item's middle to the pointer: with width 240
         // and x 200, offsetX falls by 80, then is clamped to the range -overflow..0.
         int tmp = this.offsetX + ((this.width >> 1) - x);
         if (tmp + this.overflow < 0) {
            tmp = -this.overflow;
         } else if (tmp > 0) {
            tmp = 0;
         }

         this.offsetX = tmp;
         return true;
      } else {
         return super.handlePointerDrag(x, y);
      }
   }
}
