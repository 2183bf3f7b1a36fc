package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Image;

public class ImageLoader2 extends Thread {
   private Entry request;
   private long timeout;
   private BaseScreen parentScreen;
   ImageLabel label;

   public ImageLoader2(BaseScreen s, Entry e, long timeout) {
      this.request = e;
      this.parentScreen = s;
      this.timeout = timeout;
      // Starts with a "(loading)" placeholder that run later replaces.
      this.label = new ImageLabel((String)null, (Image)null, 1024, "(loading)", Resources.loadingStyle);
   }

   /**
    * Reuses an existing widget, which must be an ImageLabel. parentScreen stays null and timeout
    * stays 0.
    */
   public ImageLoader2(Item widget, Entry e) {
      this.label = (ImageLabel)widget;
      this.request = e;
   }

   public Item getLabel() {
      return this.label;
   }

   public void run() {
      Thread.currentThread().setPriority(5);
      this.yield();
      
      try {
         // A cache miss hands the fetch to ResponseTask. A hit is decoded and scaled to the screen
         // width minus 12.
         ImageData e = SocioCell.dataStore.loadPost(this.request.getId());
         if (e == null) {
            (new ResponseTask(this.parentScreen, this.label, this.request, this.timeout)).reschedule();
         } else {
            synchronized(ImageCache2.instance) {
               Image im = ImageCache2.scaleWidth(Image.createImage(e.payload, 0, e.payload.length), ImageCache2.instance.screenWidth - 12);
               this.label.setImage(im);
            }
         }
      } catch (Exception ex) {
         // Failures are shown in the label text.
         this.label.setText(ex.toString() + ": " + ex.getMessage());
      }

   }
}
