/*
 * Runs a background loop that sends one Packet per HTTP POST and decodes the binary reply by
 * opcode. Most results go to SocioCell.pendingRequests under the message id; some opcodes schedule
 * follow-up requests instead. nextRequest picks what to send: a session renewal, the newest queued
 * task, background refreshes, or an EmptyPayload poll. After an opcode 0 reply, with nothing else
 * to send, the loop ends and a 10-minute StartTask timer is armed; enqueue cancels it and starts a
 * new thread. Once the failure count passes two, the error is shown and the connector stops.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ServerConnector implements Worker, Runnable {

    /**
     * Pending packets; nextRequest takes from the end, so the newest packet, or a failed one put
     * back, is sent first.
     */
    private Vector tasks = new Vector();
    
    /**
     * Set when the last reply was opcode 0; an EmptyPayload is then not sent and the loop goes
     * idle.
     */
    private boolean skipNext;
    
    /**
     * Keeps a second run() from starting while one loop is active.
     */
    private boolean running;

    /**
     * Non-null while the loop is idle and waiting for the 10-minute restart; enqueue cancels it
     * and starts the loop at once.
     */
    private TimerTask retryTimer;
    
    private String sessionId;
    
    /**
     * Set by stop(); the loop ends after the current request.
     */
    private boolean shutdown;
    
    /**
     * Cleared by nextRequest when it returns the SessionPacket; while it is set, run() neither
     * marks sent state as done nor resets failureCount.
     */
    private boolean retryNow;
    
    /**
     * Base URL, with the session path parameter added after each reply.
     */
    private String serverUrl = "http://app-server.example/mobileApp";
    
    /**
     * Static, so all instances share it; the constructor and each run() reset it to zero.
     */
    public static int failureCount;
    
    /**
     * A session packet is queued first only when an account is stored.
     */
    public ServerConnector() {
        failureCount = 0;
        if (SocioCell.settings.getAccount() != null) {
            tasks.addElement(new SessionPacket(false));
        }
    }
    
    /**
     * The reply starts with an int opcode that selects how the rest is read, and unknown opcodes
     * are ignored. A short or malformed reply throws IOException, which run() counts as a failed
     * send.
     */
    void handleResponse(DataInputStream in) throws IOException {
        int opCode = in.readInt();
        // Reset for every reply, so only an opcode 0 reply lets the loop go idle.
        skipNext = false;
        switch (opCode) {
            case 0: skipNext = true; return;
            case 2:
                // True means the settings are reset and the app is destroyed. False means the
                // session was rejected: retryNow makes nextRequest send a new SessionPacket first,
                // and run() queues the rejected packet again. Without an account there is no
                // session to renew, so the packet is dropped.
                if (in.readBoolean()) {
                    SocioCell.settings.clear();
                    SocioCell.instance.destroyApp(true);
                    return;
                }
                retryNow = SocioCell.profileStore.getAccount() != null;
                failureCount++;
                return;
            case 4: new SyncThread(this, in).start(); return;
            case 9: {
                long msgId = in.readLong();
                long myId = in.readLong();
                long otherId = in.readLong();
                SocioCell.pendingRequests.deliverResult(this, msgId, new long[] {myId, otherId});
                return;
            }
            case 11: {
                long msgId = in.readLong();
                boolean success = in.readBoolean();
                SocioCell.pendingRequests.deliverResult(this, msgId, new Boolean(success));
                return;
            }
            case 13: {
                long msgId = in.readLong();
                if (in.readBoolean()) {
                    PersonProfile p = new PersonProfile(in);
                    SocioCell.pendingRequests.deliverResult(this, msgId, p);
                } else {
                    String message = in.readUTF();
                    SocioCell.pendingRequests.deliverResult(this, msgId, message);
                }
                return;
            }
            case 15: {
                long msgId = in.readLong();
                if (in.readBoolean()) {
                    Account acct = new Account(in);
                    PersonProfile p = new PersonProfile(in);
                    SocioCell.pendingRequests.deliverResult(this, msgId, new Object[] {acct, p});
                } else {
                    SocioCell.pendingRequests.deliverResult(this, msgId, in.readUTF());
                }
                return;
            }
            case 7:
                break;
            case 32: {
                long msgId = in.readLong();
                SocioCell.pendingRequests.deliverResult(this, msgId, new PeopleList(in));
                return;
            }
            case 19: {
                Journal j = new Journal(in);
                SocioCell.pendingRequests.deliverResult(this, j.getId(), j);
                return;
            }
            case 25: {
                // The result is a flat array alternating Long id and String: a count of 2 gives
                // [id1, s1, id2, s2].
                long msgId = in.readLong();
                int count = in.readInt();
                if (count < 0) {
                    throw new IOException("invalid result count");
                }
                Vector pairs = new Vector();
                for (int i = 0; i < count; ++i) {
                    pairs.addElement(new Long(in.readLong()));
                    pairs.addElement(in.readUTF());
                }
                Object[] results = new Object[pairs.size()];
                pairs.copyInto(results);
                SocioCell.pendingRequests.deliverResult(this, msgId, results);
                return;
            }
            case 23: {
                long msgId = in.readLong();
                long resultMsgId = in.readLong();
                String comment = in.readUTF();
                // A zero result id means only the comment is delivered.
                if (resultMsgId != 0) {
                    SocioCell.pendingRequests.deliverResult(this, msgId, new Object[] {new Long(resultMsgId), comment});
                } else {
                    SocioCell.pendingRequests.deliverResult(this, msgId, comment);
                }
                return;
            }
            case 27: {
                long msgId = in.readLong();
                if (in.readBoolean()) {
                    // Success delivers null; failure delivers the server's message text.
                    SocioCell.pendingRequests.deliverResult(this, msgId, null);
                } else {
                    SocioCell.pendingRequests.deliverResult(this, msgId, in.readUTF());
                }
                return;
            }
            case 20: {
                // message id is not used
                in.readLong();
                long photoId = in.readLong();
                new ImageRequest(this, photoId, true).reschedule();
                return;
            }
            case 21: {
                ImageData data = new ImageData();
                data.messageId = in.readLong();
                // An int length comes before the bytes.
                data.payload = readPayload(in, in.readInt());
                SocioCell.pendingRequests.deliverResult(this, data.messageId, data);
                return;
            }
            case 29: {
                new ResponseTask(in.readLong()).schedule(this);
                return;
            }
            case 16: {
                long profileId = in.readLong();
                new LookupRequest(this, profileId).reschedule();
                return;
            }
            case 18: {
                // message id is not used
                in.readLong();
                long journalId = in.readLong();
                new JournalLookup(this, journalId).reschedule();
                return;
            }
            case 17: {
                PersonProfile p = new PersonProfile(in);
                SocioCell.pendingRequests.deliverResult(this, p.getId(), p);
                return;
            }
            case 30: {
                LocationEstimate est = new LocationEstimate(LocationEstimate.TYPE_IP, in);
                SocioCell.locationState.offer(est);
                return;
            }
            case 33: {
                SocioCell.instance.showMessage(in.readUTF());
                return;
            }
            default: return;
        }
        // reached by opcode 7
        long msgId = in.readLong();
        StoredRecord result = new StoredRecord(in);
        SocioCell.pendingRequests.deliverResult(this, msgId, result);
    }

    /**
     * Reads exactly length bytes in chunks of up to 4096: 10000 bytes arrive as 4096, 4096 and
     * 1808. The first buffer is capped at 4096, so a large stated length does not allocate memory
     * up front, and readFully throws EOFException if the stream ends early.
     */
    private static byte[] readPayload(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid payload length");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            bytes.write(chunk, 0, n);
            remaining -= n;
        }
        return bytes.toByteArray();
    }

    /**
     * An equal packet already queued is not added again. If the loop is idle on its timer, the
     * timer is cancelled and a new thread sends right away; otherwise the running loop picks the
     * packet up.
     */
    public synchronized void enqueue(Packet t) {
        if (tasks.contains(t)) {
            return;
        }
        tasks.addElement(t);
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
            new Thread(this).start();
        }
    }

    /**
     * With no account, only queued tasks are sent. A session renewal comes next. When the queue is
     * empty, background work is tried in this order: an id range, feed refresh, the event batch, a
     * feed older than 900000 ms (15 minutes), screen activity. Branches that call reschedule() instead
     * of returning fall through to the queue check below.
     */
    synchronized Packet nextRequest() {
        if (SocioCell.profileStore.getAccount() == null) {
            //no session
        } else if (retryNow) {
            //re-establish session
            retryNow = false;
            return new SessionPacket(false);
        } else if (tasks.isEmpty() && SocioCell.settings.isLowOnIds()) {
            new IdRangeRequest().reschedule();
        } else if (tasks.isEmpty() && !SocioCell.settings.isBluetoothUploadOnly() && SocioCell.settings.isFeedRefreshNeeded()) {
            return new FeedListPacket();
        } else if (tasks.isEmpty() && SocioCell.eventBatch.hasPending()) {
            return SocioCell.eventBatch;
        } else if (tasks.isEmpty() && SocioCell.settings.getLastFeedUpdate() < (System.currentTimeMillis() - 900000)) {
            return new FeedListPacket();
        } else if (tasks.isEmpty() && SocioCell.screenState.isActive()) {
            if (SocioCell.instance.chance(5)) {
                new AdRequest().reschedule();
            }
        }
        if (tasks.isEmpty()) {
            return EmptyPayload.INSTANCE;
        }
        Packet packet;
        // Pops until it finds a packet that is not a cancelled Cancellable. Cancelled PendingRequests
        // get cancel() when they are dropped. If the queue empties, the result is EmptyPayload.
        do {
            if (!tasks.isEmpty()) {
                packet = (Packet) tasks.elementAt(tasks.size() - 1);
                tasks.removeElementAt(tasks.size() - 1);
            } else {
                packet = EmptyPayload.INSTANCE;
            }
            //discard canceled events immediately
            boolean cancelled = packet instanceof Cancellable && ((Cancellable) packet).isCancelled();
            if (cancelled && packet instanceof PendingRequest) {
                ((PendingRequest) packet).cancel();
            }
            if (!cancelled) {
                break;
            }
        } while (true);
        return packet;
    }

    /**
     * Each pass waits in one-second steps while Bluetooth is busy, then sends one packet and reads
     * the reply on the same connection. The reply's session header sets serverUrl for the next
     * request.
     */
    public void run() {
        System.out.println("gc.url=http://app-server.example/mobileApp");
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        if (running) {
            return;
        }
        running = true;
        skipNext = false;
        failureCount = 0;
        HttpConnection http = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        while (!shutdown) {
            while (SocioCell.bluetooth.isBusy()) {
                try {
                    synchronized (this) {
                        wait(1000);
                    }
                } catch (Exception ignore) {
                }
            }
            Packet packet = nextRequest();
            try {
                // Sends unless the packet is the empty poll and the last reply was opcode 0; that
                // case puts the loop to sleep instead.
                if (!(packet instanceof EmptyPayload) || !skipNext) {
                    http = (HttpConnection) Connector.open(serverUrl, Connector.READ_WRITE, true);
                    http.setRequestMethod(HttpConnection.POST);
                    out = http.openDataOutputStream();
                    packet.write(out);
                    out.flush();
                    out.close();
                    in = http.openDataInputStream();
                    handleResponse(in);
                    in.close();
                    // The id comes from the "lanrafen-session" header and is added to the base URL as
                    // a path parameter. The URL is rebuilt from the base each time, so ids never
                    // pile up.
                    sessionId = "jsessionid=" + http.getHeaderField("lanrafen-session");
                    serverUrl = "http://app-server.example/mobileApp;" + sessionId;
                    http.close();
                    // Sent state is marked done only when the session was accepted, so a rejected
                    // feed or event batch is kept and sent again.
                    if (!retryNow && packet instanceof FeedListPacket) {
                        SocioCell.settings.setFeedRefreshNeeded(false);
                    } else if (!retryNow && packet instanceof EventBatch) {
                        SocioCell.eventBatch.clear();
                    } else if (retryNow) {
                        //resend after the session is re-established
                        enqueue(packet);
                    }
                    if (!retryNow) {
                        failureCount = 0;
                    }
                } else {
                    //hibernate for 10 minutes; enqueue sees the timer only once running is cleared
                    synchronized (this) {
                        retryTimer = new StartTask(this);
                        SocioCell.timer.schedule(retryTimer, 600000);
                        running = false;
                    }
                    return;
                }
            } catch (Exception e) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
                try {
                    out.close();
                } catch (Exception ignore) {
                }
                try {
                    http.close();
                } catch (Exception ignore) {
                }
                // The failed packet goes back on the end of the queue, so it is tried again before
                // older packets.
                tasks.addElement(packet);
                // The third failure with no successful exchange in between ends the connector;
                // session rejections count too.
                if (++failureCount > 2) {
                    SocioCell.instance.showError("server connection", e);
                    stop();
                    // Only while still the worker: one put in its place meanwhile stays.
                    if (SocioCell.worker == this)
                        SocioCell.worker = null;
                    return;
                }
            }
        }
        
        //check for new tasks after 10 minutes
        running = false;
        retryTimer = new StartTask(this);
        SocioCell.timer.schedule(retryTimer, 600000);
    }

    /**
     * Matches by equals; a packet already taken by nextRequest is not affected.
     */
    public void removeRequest(Packet packet) {
        tasks.removeElement(packet);
    }
    
    public void stop() {
        shutdown = true;
    }

    /**
     * Give other code in the package access to the private shutdown flag and retry timer.
     */
    static boolean isShutdown(ServerConnector connector) {
        return connector.shutdown;
    }

    static TimerTask setRetryTimer(ServerConnector connector, TimerTask timer) {
        connector.retryTimer = timer;
        return timer;
    }
    
}
