/*
 * Background thread that fills an ImageLabel with a post's image. run loads image data for the
 * entry's id from the data store; if found, it decodes it, scales it to the screen width minus 12
 * and sets it on the label, otherwise it schedules a ResponseTask with the screen, label, entry
 * and owner id. An exception puts its description into the label's text. getLabel returns the
 * widget, which reads "(loading)" when the first constructor created it.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Image;

public class LabelImageLoader extends Thread {
   private Entry entry;
   private long ownerId;
   private BaseScreen parentScreen;
   ImageLabel label;

   public LabelImageLoader(BaseScreen screen, Entry entry, long ownerId) {
      this.entry = entry;
      this.parentScreen = screen;
      this.ownerId = ownerId;
      this.label = new ImageLabel(null, null, 1024, "(loading)", Resources.loadingStyle);
   }

   /**
    * Reuses an existing widget, which must be an ImageLabel. parentScreen stays null and ownerId
    * stays 0.
    */
   public LabelImageLoader(Item widget, Entry entry) {
      this.label = (ImageLabel)widget;
      this.entry = entry;
   }

   public Item getLabel() {
      return this.label;
   }

   public void run() {
      Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
      Thread.yield();
      
      try {
         ImageData data = SocioCell.dataStore.loadPost(this.entry.getId());
         if (data == null) {
            (new ResponseTask(this.parentScreen, this.label, this.entry, this.ownerId)).reschedule();
         } else {
            // The screenWidth read and the scaling run while holding the ItemFactory instance's
            // lock.
            synchronized(ItemFactory.instance) {
               Image image = ItemFactory.scaleWidth(Image.createImage(data.payload, 0, data.payload.length), ItemFactory.instance.screenWidth - 12);
               this.label.setImage(image);
            }
         }
      } catch (Exception ex) {
         this.label.setText(ex.toString() + ": " + ex.getMessage());
      }

   }
}
