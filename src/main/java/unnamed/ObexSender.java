/*
 * Starts a Bluetooth service search for the object-push UUID on the target's device, with this
 * object as the listener, and keeps the first record it receives. When the search completes, it
 * opens an OBEX session to that record's URL and puts the content as one UTF-8 text file. The task
 * removes itself from the Bluetooth queue when the search fails to start or when it completes,
 * whether or not the send worked. Errors go to the app's error display.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.OutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

/**
 * Task on the Bluetooth queue that pushes a text message to a device over OBEX Object Push: it
 * searches the device for the push service (OBEX_PUSH_UUID), then puts the text as a file.
 */
public class ObexSender implements Runnable, DiscoveryListener {
    private DeviceSearch target;
    private String content;
    /**
     * Set by servicesDiscovered and read in serviceSearchCompleted; it stays null if no service
     * was reported.
     */
    private ServiceRecord record;

    public ObexSender(DeviceSearch target, String content) {
        this.target = target;
        this.content = content;
    }

    public void run() {
        try {
            SocioCell.bluetooth.discoveryAgent.searchServices(null,
                new UUID[] { BluetoothManager.OBEX_PUSH_UUID }, target.device, this);
        } catch (Exception e) {
            SocioCell.instance.showError("obex search", e);
            // Dequeued here as well, since no completion callback follows a search that never
            // started.
            SocioCell.bluetooth.dequeue(this);
        }
    }

    public void servicesDiscovered(int transId, ServiceRecord[] records) {
        // Only the first record of each batch is kept, and a later batch replaces it.
        record = records[0];
    }

    public void serviceSearchCompleted(int transId, int respCode) {
        try {
            if (record == null)
                throw new Exception("no object push service on the device");
            send(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        } catch (Exception e) {
            SocioCell.instance.showError("obex send", e);
        }
        // Dequeued after every outcome of the search, successful or not.
        SocioCell.bluetooth.dequeue(this);
    }

    private void send(String url) throws Exception {
        // LENGTH uses the byte count, not the character count; for example, "é" is 2 bytes in
        // UTF-8.
        byte[] data = content.getBytes("UTF-8");
        ClientSession session = (ClientSession) Connector.open(url);
        try {
            session.connect(null);
            HeaderSet headers = session.createHeaderSet();
            headers.setHeader(HeaderSet.NAME, "message.txt");
            headers.setHeader(HeaderSet.TYPE, "text/plain");
            headers.setHeader(HeaderSet.LENGTH, new Long(data.length));
            Operation put = session.put(headers);
            OutputStream out = put.openOutputStream();
            out.write(data);
            out.close();
            // The response code is read after the output stream is closed, which finishes the put.
            int code = put.getResponseCode();
            put.close();
            if (code != ResponseCodes.OBEX_HTTP_OK)
                throw new Exception("obex response " + code);
            // Disconnects only after a successful put; the finally block closes the session in
            // every case.
            session.disconnect(null);
        } finally {
            session.close();
        }
    }

    public void deviceDiscovered(RemoteDevice remote, DeviceClass deviceClass) { }

    public void inquiryCompleted(int discType) { }
}
