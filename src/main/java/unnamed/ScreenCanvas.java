/*
 * Single full-screen Canvas that hosts screens implementing CanvasEventListener and forwards its
 * paint, key, pointer, size and show/hide callbacks to the current one. showScreen is the entry
 * point: plain Displayables go straight to the Display and detach the hosted screen, while
 * listener screens are swapped into the shared instance, created on first use, which is then made
 * current or repainted. The last reported size is cached so newly shown screens get sizeChanged at
 * once. The static getters and repaint helpers use the shared instance when it exists and
 * otherwise fall back.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends Canvas {
   protected CanvasEventListener currentScreen;
   protected Displayable currentDisplayable;
   private int width;
   private int height;
   /**
    * Set by showScreen; while true, key repeats and the next release are swallowed. A fresh
    * keyPressed clears it.
    */
   private boolean suppressKeyRepeat;
   /**
    * Created by showScreen for the first listener screen; null before that, which every static
    * helper checks.
    */
   public static ScreenCanvas instance;

   /**
    * Private: showScreen is the only place that creates the instance.
    */
   private ScreenCanvas() {
      super.setFullScreenMode(true);
   }

   protected void hideNotify() {
      if (this.currentScreen != null) {
         this.currentScreen.hideNotify();
      }

   }

   protected void showNotify() {
      this.setFullScreenMode(true);
      // Read once: showScreen may drop the listener meanwhile, when a plain Displayable is shown.
      CanvasEventListener screen = this.currentScreen;
      if (screen != null) {
         screen.showNotify();
         // Height 0 means no sizeChanged has arrived yet, so there is no cached size to pass on.
         if (this.height != 0) {
            screen.sizeChanged(this.width, this.height);
         }
      }

   }

   protected void keyPressed(int keyCode) {
      this.suppressKeyRepeat = false;
      if (this.currentScreen != null) {
         this.currentScreen.keyPressed(keyCode);
      }

   }

   protected void keyRepeated(int keyCode) {
      if (this.currentScreen != null) {
         if (this.suppressKeyRepeat) {
            return;
         }

         this.currentScreen.keyRepeated(keyCode);
      }

   }

   protected void keyReleased(int keyCode) {
      if (this.currentScreen != null) {
         // The release ending a suppressed press is dropped and clears the flag.
         if (this.suppressKeyRepeat) {
            this.suppressKeyRepeat = false;
            return;
         }

         this.currentScreen.keyReleased(keyCode);
      }

   }

   protected void pointerPressed(int x, int y) {
      if (this.currentScreen != null) {
         this.currentScreen.pointerPressed(x, y);
      }

   }

   protected void pointerReleased(int x, int y) {
      if (this.currentScreen != null) {
         this.currentScreen.pointerReleased(x, y);
      }

   }

   protected void pointerDragged(int x, int y) {
      if (this.currentScreen != null) {
         this.currentScreen.pointerDragged(x, y);
      }

   }

   protected void sizeChanged(int width, int height) {
      this.height = height;
      this.width = width;
      if (this.currentScreen != null) {
         this.currentScreen.sizeChanged(width, height);
      }

   }

   /**
    * Uses the size cached from sizeChanged, else the canvas's own height; returns 0 while no
    * instance exists.
    */
   public static int getScreenHeight() {
      int i = 0;
      if (instance != null) {
         i = instance.height;
         if (i == 0) {
            i = instance.getHeight();
         }
      }
      
      return i;
   }

   public static int getScreenWidth() {
      int i = 0;
      if (instance != null) {
         i = instance.width;
         if (i == 0) {
            i = instance.getWidth();
         }
      }
      
      return i;
   }

   protected void paint(Graphics graphics) {
      if (this.currentScreen != null) {
         this.currentScreen.paint(graphics);
      }
      // The status icon is drawn last, over the hosted screen, at the canvas width.
      StatusIcon.paint(graphics, this.getWidth());

   }

   public static void showScreen(Display display, Displayable newDisplayable) {
      if (newDisplayable == null) {
         display.setCurrent((Displayable)null);
      } else {
         // Showing the already hosted screen only repaints; no notifications run.
         if (instance != null && instance.currentScreen == newDisplayable) {
            instance.repaint();
            return;
         }

         if (!(newDisplayable instanceof CanvasEventListener)) {
            // The hosted screen is hidden and detached before a plain Displayable takes over, so
            // later callbacks no longer reach it.
            if (instance != null && instance.currentScreen != null && instance.currentDisplayable != newDisplayable) {
               instance.currentScreen.hideNotify();
               instance.currentScreen = null;
               instance.currentDisplayable = null;
            }

            display.setCurrent(newDisplayable);
            return;
         }

         CanvasEventListener oldScreen = null;
         if (instance == null) {
            instance = new ScreenCanvas();
         } else {
            oldScreen = instance.currentScreen;
         }

         CanvasEventListener newScreen = (CanvasEventListener)newDisplayable;
         // An AutoBackForm that is not already hosted gets a return target once, if unset: the
         // hosted displayable, or whatever the Display shows when nothing is hosted.
         if (newDisplayable instanceof AutoBackForm && instance.currentDisplayable != newDisplayable) {
            AutoBackForm form = (AutoBackForm)newDisplayable;
            if (form.returnScreen == null) {
               form.returnScreen = instance.currentDisplayable != null ? instance.currentDisplayable : display.getCurrent();
            }
         }

         // If the canvas is already visible, the new screen is notified now with the cached size;
         // otherwise the canvas's showNotify does it after setCurrent.
         if (instance.isShown()) {
            newScreen.showNotify();
            if (instance.height != 0) {
               newScreen.sizeChanged(instance.width, instance.height);
            }
         }

         instance.currentScreen = newScreen;
         instance.currentDisplayable = newDisplayable;
         // The old screen is hidden only after the new one is installed.
         if (oldScreen != null) {
            oldScreen.hideNotify();
         }

         if (Resources.lastScreen != newDisplayable && !(newDisplayable instanceof BaseForm)) {
            Resources.lastScreen = null;
         }

         // ignore repeats and the release of a key pressed on the previous screen
         instance.suppressKeyRepeat = true;
         if (!instance.isShown()) {
            display.setCurrent(instance);
         } else {
            instance.repaint();
         }

      }
   }

   /**
    * With an instance, returns the hosted displayable, which is null after a plain Displayable was
    * shown; otherwise what the Display shows.
    */
   public static Displayable getCurrentDisplayable(Display display) {
      return instance != null ? instance.currentDisplayable : display.getCurrent();
   }

   /**
    * A listener canvas is painted through the shared instance, so that instance is repainted;
    * before it exists the canvas repaints itself.
    */
   public static void repaintCanvas(Canvas canvas) {
      if (canvas != null) {
         if (!(canvas instanceof CanvasEventListener)) {
            canvas.repaint();
         } else if (instance != null) {
            instance.repaint();
         } else {
            canvas.repaint();
         }

      }
   }

   public static void repaintCanvasRegion(Canvas canvas, int x, int y, int w, int h) {
      if (canvas != null) {
         if (!(canvas instanceof CanvasEventListener)) {
            canvas.repaint(x, y, w, h);
         } else if (instance != null) {
            instance.repaint(x, y, w, h);
         } else {
            canvas.repaint(x, y, w, h);
         }

      }
   }

   /**
    * While the shared canvas is visible, only its hosted displayable counts as shown; otherwise
    * the Displayable's own isShown decides.
    */
   public static boolean isDisplayableShown(Displayable d) {
      return instance != null && instance.isShown() ? d == instance.currentDisplayable : d.isShown();
   }
}
