/*
 * Waits for one incoming Bluetooth serial-port connection and hands it to the peer layer. run
 * makes the device generally discoverable, opens a notifier on SERVICE_URL, sets a service record
 * attribute and blocks in acceptAndOpen. The accepted connection's remote device is looked up
 * through SocioCell.bluetooth, its older connection is closed, and a new PeerConnection is queued
 * a HelloPacket and started. One run accepts one connection; stop closes the notifier. Errors are
 * ignored.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BluetoothServer implements Runnable {
   private StreamConnectionNotifier notifier;
   private boolean stopRequested;
   /**
    * Server URL for a btspp service on the local device under the shared service UUID, with
    * authentication, authorization and encryption turned off.
    */
   public static final String SERVICE_URL = "btspp://localhost:" + BluetoothManager.SERVICE_UUID.toString() +
      ";name=Lanrafen;authenticate=false;authorize=false;encrypt=false";

   public void stop() {
      try {
         this.stopRequested = true;
         this.notifier.close();
         this.notifier = null;
      } catch (Exception ex) {
      }

   }

   public void run() {
      // A notifier left from an earlier run is closed first so the service can be registered
      // again.
      if (this.notifier != null) {
         try {
            this.notifier.close();
         } catch (IOException ex) {
         }
      }

      try {
         LocalDevice local = LocalDevice.getLocalDevice();
         local.setDiscoverable(DiscoveryAgent.GIAC);
         this.notifier = (StreamConnectionNotifier)Connector.open(SERVICE_URL);
         local.getRecord(this.notifier).setAttributeValue(8, new DataElement(DataElement.U_INT_1, 255L));
         StreamConnection conn = this.notifier.acceptAndOpen();
         RemoteDevice dev = RemoteDevice.getRemoteDevice(conn);
         DeviceSearch ds = SocioCell.bluetooth.getDevice(dev);
         // One connection per remote device: an existing one is closed before being replaced.
         if (ds.connection != null) {
            ds.connection.close();
         }

         ds.connection = new PeerConnection(ds, conn);
         ds.connection.enqueue(new HelloPacket());
         ds.connection.start();
      } catch (Exception ex) {
      }

      if (this.stopRequested) {
         this.stopRequested = false;
      }

   }
}
