/*
 * Runs one Bluetooth stream session with a peer tracked by a DeviceSearch, on its own thread. Each
 * constructor replaces the device's earlier session and queues a greeting, a GPS or else IP
 * location estimate, a feed list and any parked message. run then writes one queued packet and
 * reads one typed message per round, handing incoming data to the app's store, request and
 * location handlers. Other threads add or withdraw outgoing packets through the synchronized queue
 * methods. A static counter guarded by a lock limits how many sessions exchange data at once.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class PeerConnection extends Thread implements Worker {
    /**
     * How long nextOutgoing waits for a new packet while the peer is idle and nothing is queued;
     * enqueue can end the wait early.
     */
    protected static long idleWaitMillis = 1000;
    /**
     * The session ends once this many such waits have passed with the peer still idle; with the
     * defaults that is about 15 seconds of waiting.
     */
    protected static int maxIdleRounds = 15;

    private StreamConnection connection;
    protected DataInputStream input;
    protected DataOutputStream output;
    /**
     * Set only by the constructor given an open connection; run then starts a new bluetoothServer
     * thread when the session ends.
     */
    boolean restartOnExit;

    private Vector pending = new Vector();
    /**
     * Index of the next queued packet to hand out; the queue is emptied and this is reset once
     * every element has been handed out.
     */
    private int sendIndex = 0;

    private boolean remoteIdle;
    private int idleCount;
    protected DeviceSearch device;

    /**
     * Set by close; a session that has not started its exchange yet skips it.
     */
    private boolean closed;

    public static int activeCount = 0;
    private static final Object slots = new Object();

    public PeerConnection(DeviceSearch device, StreamConnection connection) {
        restartOnExit = true;
        // One session per device: an older one is closed and this one takes its place.
        if (device.connection != null)
            device.connection.close();
        device.connection = this;
        this.device = device;
        this.connection = connection;
        enqueue(new HelloPacket());
        if (SocioCell.locationState.gps != null)
            enqueue(SocioCell.locationState.gps);
        else if (SocioCell.locationState.ip != null)
            enqueue(SocioCell.locationState.ip);
        enqueue(new FeedListPacket());
        if (device.pendingMessage != null)
            enqueue(device.pendingMessage);
        device.pendingMessage = null;
    }

    public PeerConnection(DeviceSearch device) {
        this.device = device;
        try {
            // Security 0 and no master role. If opening fails, the exception is swallowed,
            // connection stays null and nothing is queued, so run's first stream open fails and
            // clears the device's service record.
            connection = (StreamConnection) Connector.open(
                buildUrl(device.serviceRecord, 0, false));
            if (device.connection != null)
                 device.connection.close();
            device.connection = this;
	    enqueue(new HelloPacket());
            if (SocioCell.locationState.gps != null)
                enqueue(SocioCell.locationState.gps);
            else if (SocioCell.locationState.ip != null)
                enqueue(SocioCell.locationState.ip);
            enqueue(new FeedListPacket());
            if (device.pendingMessage != null)
                enqueue(device.pendingMessage);
            device.pendingMessage = null;
        } catch (Exception e) { }
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Thread.currentThread().yield();

        synchronized (slots) {
            // Waits while more than seven sessions hold a slot, so at most eight exchange data at
            // the same time.
            while (activeCount > 7) {
                try { slots.wait(); } catch (Exception e) {}
            }
            activeCount++;
        }

        if (!closed) {
            try {
                input = connection.openDataInputStream();
                output = connection.openDataOutputStream();
                // Each round writes exactly one packet, possibly EmptyPayload, and reads exactly
                // one message. The loop ends only when the peer is idle and idleCount has reached
                // maxIdleRounds.
                while (idleCount < maxIdleRounds || !remoteIdle) {
                    writeMessage();
                    readMessage();
                }
            } catch (Exception e) {
                // Any failure, including the peer closing the stream, drops the device's cached
                // service record.
                device.serviceRecord = null;
            } finally {
                try { input.close(); } catch (Exception e) { }
                try { output.close(); } catch (Exception e) { }
                try { connection.close(); } catch (Exception e) { }
            }
        }

        synchronized (slots) {
            activeCount--;
            slots.notifyAll();
        }
        // A newer session may already have replaced this one on the device, so only its own
        // registration is cleared.
        if (device.connection == this)
            device.connection = null;
        if (restartOnExit)
            new Thread(SocioCell.bluetoothServer).start();
    }

    public void readMessage() throws IOException {
        int messageType = input.readInt();
        remoteIdle = false;
        switch (messageType) {
        // Greeting: it is stored on the device, reported to the manager, broadcast with this
        // session as the second argument, and the peer is counted as seen. Its profile is
        // requested only when auto save is on.
        case 1:
            HelloPacket helloDevice = new HelloPacket(input);
            device.helloMessage = helloDevice;
            SocioCell.bluetooth.onConnection(device, helloDevice);
            SocioCell.bluetooth.broadcast(helloDevice, this);
            SocioCell.eventBatch.onDeviceSeen(helloDevice.getId());
            if (!SocioCell.settings.isAutoSave())
                break;
            new ProfileRequest(helloDevice.getId()).schedule(this);
            break;
        case 4:
            SyncThread syncThread = new SyncThread(this, input);
            SocioCell.bluetooth.broadcast(new FeedListPacket(syncThread), this);
            syncThread.start();
            break;
        case 17:
            PersonProfile profile = new PersonProfile(input);
            SocioCell.pendingRequests.deliverResult(this, profile.getId(), profile);
            break;
        case 16:
            new LookupRequest(this, input.readLong()).reschedule();
            break;
        case 18:
            // The destination id is read before the journal id; case 20 uses the same order for
            // photos.
            long destinationId = input.readLong();
            long journalId = input.readLong();
            new JournalLookup(this, journalId, destinationId).reschedule();
            break;
        case 19:
            Journal journal = new Journal(input);
            SocioCell.pendingRequests.deliverResult(this, journal.getId(), journal);
            break;
        case 20:
            long photoDestinationId = input.readLong();
            long photoId = input.readLong();
            new ImageRequest(this, photoId, photoDestinationId).reschedule();
            break;
        case 21:
            // Image result: an id, then a length-prefixed payload, saved before it is delivered to
            // the pending request with that id.
            ImageData imageData = new ImageData();
            imageData.messageId = input.readLong();
            imageData.payload = readPayload(input.readInt());
            SocioCell.dataStore.savePost(imageData);
            SocioCell.pendingRequests.deliverResult(this, imageData.messageId, imageData);
            break;
        case 30:
            SocioCell.locationState.offer(
                new LocationEstimate(LocationEstimate.TYPE_BLUETOOTH, input));
            break;
        case 0:
            remoteIdle = true;
            break;
        }
    }

    public void writeMessage() throws IOException {
        nextOutgoing().write(output);
        output.flush();
    }

    private byte[] readPayload(int length) throws IOException {
        // A negative length is rejected; zero gives an empty array without reading.
        if (length < 0)
            throw new IOException("Invalid payload length: " + length);
        // Reads in chunks of at most 4096 bytes and loops because read can return fewer bytes than
        // asked. For example, 10000 bytes take at least three reads of 4096, 4096 and 1808.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int count = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0)
                throw new EOFException();
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    public synchronized void enqueue(Packet packet) {
        if (pending.contains(packet))
            return;
        pending.addElement(packet);
        try { notifyAll(); } catch (Exception e) {}
    }

    private synchronized Packet nextOutgoing() {
        // With nothing queued, an idle peer leads to a timed wait that counts one idle round,
        // while an active peer resets the count. If the queue is still empty afterwards, an
        // EmptyPayload goes out.
        if (pending.isEmpty()) {
            if (remoteIdle) {
                try {
                    wait(idleWaitMillis);
                    idleCount++;
                } catch (Exception e) {}
            } else {
                idleCount = 0;
            }

            if (pending.isEmpty())
                return EmptyPayload.INSTANCE;
        }

        Packet nextMessage;
        // Cancelled Cancellable packets are skipped and, when they are PendingRequests, cancelled;
        // past the end of the queue EmptyPayload is returned.
        do {
            nextMessage = sendIndex < pending.size()
                    ? (Packet) pending.elementAt(sendIndex++)
                    : EmptyPayload.INSTANCE;
            boolean shouldSkip = nextMessage instanceof Cancellable
                    && ((Cancellable) nextMessage).isCancelled();
            if (shouldSkip && nextMessage instanceof PendingRequest)
                ((PendingRequest) nextMessage).cancel();
            if (!shouldSkip)
                break;
        } while (true);

        // Example: with hello, location and feed list queued, three calls return them in order,
        // and the third empties the queue for reuse.
        if (sendIndex == pending.size()) {
            sendIndex = 0;
            pending.removeAllElements();
        }
        return nextMessage;
    }

    public void close() {
        // Closing the streams from another thread makes the session's next read or write fail,
        // which ends run through its catch.
        closed = true;
        try { input.close(); } catch (Exception e) { }
        try { output.close(); } catch (Exception e) { }
        try { connection.close(); } catch (Exception e) { }
    }

    public synchronized void removeRequest(Packet packet) {
        // A packet before the send index was sent already: the index moves back with the rest.
        int at = pending.indexOf(packet);
        if (at >= 0 && at < sendIndex)
            sendIndex--;
        pending.removeElement(packet);
    }

    public static String buildUrl(
            ServiceRecord record, int requiredSecurity, boolean mustBeMaster) {
        if (null == record)
            throw new IllegalArgumentException("Record might not be Null.");
        
        if (
            ServiceRecord.NOAUTHENTICATE_NOENCRYPT != requiredSecurity &&
            ServiceRecord.AUTHENTICATE_NOENCRYPT != requiredSecurity &&
            ServiceRecord.AUTHENTICATE_ENCRYPT != requiredSecurity
        )
            throw new IllegalArgumentException("Value of requiredSecurity is not allowed.");
        try {
            long channel = getChannel(record);
            // A channel of zero or less is forced into the catch, which falls back to the record's
            // own getConnectionURL.
            if (channel <= 0) { throw new NullPointerException(); }

            StringBuffer builder = new StringBuffer(69);
            builder.append("btspp");
            builder.append("://");
            builder.append(record.getHostDevice().getBluetoothAddress());
            builder.append(":");
            builder.append(channel);
            builder.append(";authenticate=");
            builder.append(
                ServiceRecord.AUTHENTICATE_NOENCRYPT == requiredSecurity ||
                ServiceRecord.AUTHENTICATE_ENCRYPT == requiredSecurity
            );
            builder.append(";encrypt=");
            builder.append(ServiceRecord.AUTHENTICATE_ENCRYPT == requiredSecurity);
            builder.append(";master=");
            builder.append(mustBeMaster);
            return builder.toString();
        } catch (Exception e) {
            return record.getConnectionURL(requiredSecurity, mustBeMaster);
        }
    }

    static long getChannel(ServiceRecord record) {
        return parseChannel(record.getAttributeValue(
                0x0004));
    }

    /**
     * Walks the element depth first. A positive value from a nested sequence or alternative wins;
     * otherwise the element after a UUID equal to 3 is read as the channel. A result of 0 means
     * none was found.
     */
    static long parseChannel(DataElement protocols) {
        long port = 0;

        Enumeration protocolDescriptors = (Enumeration) protocols.getValue();
        while(protocolDescriptors.hasMoreElements() == true) {
            DataElement entry = (DataElement) protocolDescriptors.nextElement();
            if ((DataElement.DATSEQ == entry.getDataType()) ||
                    (DataElement.DATALT == entry.getDataType()))
                port = parseChannel(entry);
            if (0 < port)
                return port;
            if (DataElement.UUID == entry.getDataType() && entry.getValue().equals(new UUID(3)))
            {
                DataElement portDescriptor = (DataElement) protocolDescriptors.nextElement();
                if (DataElement.U_INT_8 == portDescriptor.getDataType() ||
                    DataElement.U_INT_16 == portDescriptor.getDataType() ||
                    DataElement.INT_16 == portDescriptor.getDataType()
                ) {
                    return ((byte[]) portDescriptor.getValue())[0];
                } else {
                    return portDescriptor.getLong();
                }
            }
        }
        return port;
    }    
}
