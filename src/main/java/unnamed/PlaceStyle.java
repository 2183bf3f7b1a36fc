/*
 * paint draws one place at its screen point and skips it when the point falls outside the view
 * widened by the place's margins. It starts at most one background image load per place, because
 * the loading flag is set before the thread starts. paintSelected draws rings around the same
 * point and an info box that is centred on the anchor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * How a place is drawn: its marker (or image) with an optional label, and, when selected, a
 * highlight and an info box above the view centre at Place.anchorX/anchorY.
 */
public class PlaceStyle {
    public static PlaceStyle DEFAULT = new PlaceStyle();

    public void paint(Graphics g, Place p, MapScreen screen) {
        int sx = screen.xToScreen(p.x);
        int sy = screen.yToScreen(p.y);
        if (sx <= -p.marginX || sy <= -p.marginY || sx >= screen.originX + screen.width + p.marginX
            || sy >= screen.originY + screen.height + p.marginY) {
            return;
        }
        // The place itself is the Runnable, and loading is set first so that later repaints during
        // the load start no second thread.
        if (p.imageUrl != null && p.image == null && !p.loading) {
            p.loading = true;
            new Thread(p).start();
        }
        if (p.image != null) {
            g.drawImage(p.image, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // With no image yet, the marker is a 12 px disc in colorA with an 8 px disc in
            // highlightColor on top, both centred on the point.
            g.setColor(p.colorA);
            g.fillArc(sx - 6, sy - 6, 12, 12, 0, 360);
            g.setColor(p.highlightColor);
            g.fillArc(sx - 4, sy - 4, 8, 8, 0, 360);
        }
        if (screen.labelsVisible && p.name != null) {
            screen.drawText(g, p.name, sx + 7, sy - 7);
        }
    }

    public void paintSelected(Graphics g, Place p, MapScreen screen) {
        int sx = screen.xToScreen(p.x);
        int sy = screen.yToScreen(p.y);
        g.setColor(p.textColor);
        g.drawArc(sx - 9, sy - 9, 18, 18, 0, 360);
        g.setColor(p.colorB);
        g.drawArc(sx - 10, sy - 10, 20, 20, 0, 360);

        // Address joins only when non-empty and phone only when non-null, so a place with name,
        // description and phone gives three lines.
        String[] lines = Util.explodeOn(p.name + "\n" + p.description
            + (p.address == null || p.address.length() == 0 ? "" : "\n" + p.address)
            + (p.phone == null ? "" : "\n" + p.phone), '\n');
        Font f = g.getFont();
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, f.stringWidth(lines[i]));
        }
        // The box is the widest line plus 8 wide, and its bottom edge sits at the anchor. For
        // example, 3 lines at font height 12 give h = 40 and top = originY + anchorY - 40.
        int h = lines.length * f.getHeight() + 4;
        int left = screen.originX + Place.anchorX - w / 2 - 4;
        int top = screen.originY + Place.anchorY - h;
        g.setColor(0xffffff);
        g.fillRoundRect(left, top, w + 8, h, 6, 6);
        g.setColor(p.colorB);
        g.drawRoundRect(left, top, w + 8, h, 6, 6);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], left + 4, top + 2 + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
