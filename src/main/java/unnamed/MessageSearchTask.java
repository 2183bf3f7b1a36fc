package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

public class MessageSearchTask extends Thread {
   private HistoryNavigator listener;
   private JournalList items;
   private long since;
   /**
    * Static, so only one search runs at a time (tested and set under the class lock). A run
    * started meanwhile returns at once and does nothing.
    */
   private static boolean running;

   public MessageSearchTask(HistoryNavigator listener, JournalList entryList, long since) {
      this.listener = listener;
      this.items = entryList;
      this.since = since;
   }

   public void run() {
      Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
      Thread.yield();
      boolean busy;
      synchronized (MessageSearchTask.class) {
         busy = running;
         running = true;
      }
      if (!busy) {
         try {
            HeapQueue queue = new HeapQueue();

            int i;
            for(i = 0; i < this.items.getItemCount(); ++i) {
               Journal journal = SocioCell.dataStore.loadJournal(this.items.getItem(i).getId());
               if (journal != null) {
                  // Each loaded journal is also handed to profileStore.
                  SocioCell.profileStore.putStamp(journal);
                  int index = journal.entryCount() - 1;

                  // skip entries at or after the cutoff
                  while(index >= 0 && journal.getEntry(index).getTimestamp() >= this.since) {
                     --index;
                  }

                  // collect older entries until the queue refuses more
                  while(index >= 0 && journal.getEntry(index).getTimestamp() < this.since && queue.insert(journal.getEntry(index))) {
                     --index;
                  }
               }
            }

            // Results keep the order in which the queue polls them.
            Vector results = new Vector();

            while(queue.hasItems()) {
               results.addElement(queue.poll());
            }

            if (results.size() > 0) {
               this.listener.setItems(new Journal(results));
            } else {
               this.listener.handleEmpty();
            }
         } catch (Exception ex) {
            // a journal that fails to load or save ends the search as one that found nothing
            this.listener.handleEmpty();
         }

         // Reached after success and after any Exception, so the flag is always cleared in those
         // cases.
         running = false;
      }

   }
}
