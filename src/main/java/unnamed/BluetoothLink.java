package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The server worker over Bluetooth: the same request/reply exchange as ServerConnector, carried
 * over a btspp stream to the PC gateway found by GatewaySearch, which relays each request to the
 * server. Each request and each reply is framed as an int length and that many bytes.
 */
public class BluetoothLink extends ServerConnector {
    /**
     * After a poll that the server answers with opcode 0 (nothing to do), the link polls again
     * after this long, or at once when a packet is queued.
     */
    private static final long IDLE_WAIT = 600000;

    private String url;
    private StreamConnection connection;
    private boolean woken;

    public BluetoothLink(ServiceRecord record) {
        url = PeerConnection.buildUrl(record, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    public void start() {
        new Thread(this).start();
    }

    public synchronized void enqueue(Packet packet) {
        super.enqueue(packet);
        woken = true;
        notifyAll();
    }

    public void stop() {
        super.stop();
        try {
            connection.close();
        } catch (Exception e) {
        }
        synchronized (this) {
            notifyAll();
        }
    }

    public void run() {
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            connection = (StreamConnection) Connector.open(url);
            in = connection.openDataInputStream();
            out = connection.openDataOutputStream();
            while (!isShutdown(this)) {
                Packet request = nextRequest();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                request.write(new DataOutputStream(bytes));
                out.writeInt(bytes.size());
                out.write(bytes.toByteArray());
                out.flush();
                byte[] reply = new byte[in.readInt()];
                in.readFully(reply);
                handleResponse(new DataInputStream(new ByteArrayInputStream(reply)));
                if (request instanceof FeedListPacket)
                    SocioCell.settings.setFeedRefreshNeeded(false);
                else if (request instanceof EventBatch)
                    SocioCell.eventBatch.clear();
                else if (request instanceof EmptyPayload && reply.length == 4 && reply[3] == 0)
                    idle();
            }
        } catch (Exception e) {
            if (!isShutdown(this))
                SocioCell.instance.showError("gateway connection", e);
        } finally {
            try { in.close(); } catch (Exception e) { }
            try { out.close(); } catch (Exception e) { }
            try { connection.close(); } catch (Exception e) { }
            if (SocioCell.worker == this)
                SocioCell.worker = null;
        }
    }

    private synchronized void idle() throws InterruptedException {
        if (!woken && !isShutdown(this))
            wait(IDLE_WAIT);
        woken = false;
    }
}
