/*
 * Text effect that draws a string twice: first in the shadow color, shifted by offsetX and offsetY
 * (1 pixel each by default), then in the text color at the given position. setStyle takes the
 * shadow color from the style when it defines one. readFrom and writeTo handle the color and both
 * offsets after the base class's fields, in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ShadowText extends TextEffect {
   public int color;
   public int offsetX = 1;
   public int offsetY = 1;

   public void setStyle(Style s) {
      super.setStyle(s);
      // Without a value the previous color stays, 0 on a new instance.
      Integer val = s.getIntValue(89);
      if (val != null) {
         this.color = val.intValue();
      }

   }

   public void drawText(String text, int textColor, int x, int y, int anchor, Graphics g) {
      // shadow first, then the text on top
      g.setColor(this.color);
      g.drawString(text, x + this.offsetX, y + this.offsetY, anchor);
      g.setColor(textColor);
      g.drawString(text, x, y, anchor);
   }

   public void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.color = in.readInt();
      this.offsetX = in.readInt();
      this.offsetY = in.readInt();
   }

   public void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeInt(this.color);
      out.writeInt(this.offsetX);
      out.writeInt(this.offsetY);
   }
}
