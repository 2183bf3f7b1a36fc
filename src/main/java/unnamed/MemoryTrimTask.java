package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

/**
 * Background housekeeping. Each run does at most one unit of work and skips entirely while the
 * owner is busy.
 */
class MemoryTrimTask extends TimerTask {
   final DataCache owner;

   MemoryTrimTask(DataCache owner) {
      this.owner = owner;
   }

   public void run() {
      // Lowest thread priority, so the UI thread is not starved.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      if (!DataCache.isBusy(this.owner)) {
         DataCache.setBusy(this.owner, true);
         if (DataCache.getCacheOf(this.owner).isEmpty()) {
            // nothing queued: flush or trim one store per run. A failed index write doesn't use
            // up the run, so the trims below can still free room for it.
            if (DataCache.getProfileDbOf(this.owner).isDirty() && DataCache.getProfileDbOf(this.owner).saveIndex()) {
               // written
            } else if (SocioCell.profileStore.isDirty()) {
               SocioCell.profileStore.save();
            } else if (DataCache.getFeedDbOf(this.owner).isDirty() && DataCache.getFeedDbOf(this.owner).saveIndex()) {
               // written
            } else if (DataCache.getPostDbOf(this.owner).isDirty() && DataCache.getPostDbOf(this.owner).saveIndex()) {
               // written
            } else if (SocioCell.settings.isDirty()) {
               SocioCell.settings.saveOptions();
            } else if (SocioCell.eventBatch.isDirty()) {
               SocioCell.eventBatch.flush();
            } else if (DataCache.getProfileDbOf(this.owner).getCount() > SocioCell.settings.getProfileLimit()) {
               // Trims to 3/4 of the limit, e.g. a limit of 200 leaves 150, so the next few runs
               // do not trim again.
               DataCache.getProfileDbOf(this.owner).trim(SocioCell.settings.getProfileLimit() * 3 / 4);
            } else if (DataCache.getFeedDbOf(this.owner).getCount() > SocioCell.settings.getFeedLimit()) {
               DataCache.getFeedDbOf(this.owner).trim(SocioCell.settings.getFeedLimit() * 3 / 4);
            } else if (DataCache.getPostDbOf(this.owner).getCount() > SocioCell.settings.getPostLimit()) {
               DataCache.getPostDbOf(this.owner).trim(SocioCell.settings.getPostLimit() * 3 / 4);
            }
         } else {
            // Only the first queued item is handled per run. Anything that is not a PersonProfile or
            // Journal is cast to ImageData.
            Object queued = DataCache.getCacheOf(this.owner).valueArray()[0];
            if (queued instanceof PersonProfile) {
               this.owner.saveProfile((PersonProfile)queued);
            } else if (queued instanceof Journal) {
               this.owner.saveJournal((Journal)queued);
            } else {
               this.owner.savePost((ImageData)queued);
            }
         }

         System.gc();
         DataCache.setBusy(this.owner, false);
         // Wakes threads waiting on this task for the run to finish.
         synchronized(this) {
            this.notifyAll();
         }
      }

   }
}
