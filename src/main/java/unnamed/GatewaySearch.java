/*
 * Runs as a task on the queue kept by SocioCell.bluetooth and is driven by JSR-82
 * DiscoveryListener callbacks, with inquiryCompleted and serviceSearchCompleted each moving on to
 * the next device. Once a record is found, any running worker is stopped, a new BluetoothLink for
 * that record becomes SocioCell.worker, and the stored callback is handed on to it.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Finds the gateway over Bluetooth: an inquiry collects computers, then each one is searched for
 * the chat service until a record turns up. The search always ends in searchNext, which removes
 * this task from the Bluetooth queue.
 */
public class GatewaySearch implements Runnable, DiscoveryListener {
    /**
     * Computers found by the inquiry; if already filled when run starts, the inquiry is skipped
     * and searching restarts from the first device.
     */
    private Vector devices = new Vector();
    private ServiceRecord gatewayRecord;
    /**
     * Work to pass on once a link exists; may be null.
     */
    private Packet callback;
    /**
     * Position of the next device to search; servicesDiscovered moves it to the end to stop
     * further searches.
     */
    private int nextIndex;

    public GatewaySearch(Packet callback) {
        this.callback = callback;
    }

    /**
     * Starts a general inquiry (GIAC) whose results arrive in deviceDiscovered; an exception here
     * reports and dequeues, since no callback will follow.
     */
    public void run() {
        Thread.yield();

        try {
            if (this.devices.isEmpty()) {
                SocioCell.bluetooth.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
            } else {
                this.nextIndex = 0;
                this.searchNext();
            }
        } catch (Exception e) {
            SocioCell.instance.showError("gs.search device", e);
            SocioCell.bluetooth.dequeue(this);
        }

    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        // only computers can run the gateway
        if (deviceClass.getMajorDeviceClass() == 256) {
            this.devices.addElement(device);
        }

    }

    public void inquiryCompleted(int discType) {
        this.searchNext();
    }

    private void searchNext() {
        if (this.nextIndex >= this.devices.size()) {
            if (this.gatewayRecord == null) {
                SocioCell.instance.showError("search gateway", new Exception("make sure gateway app is running and bluetooth discovery of pc is on"));
            } else {
                try {
                    // Only one worker link is kept: the old one is stopped before the new one
                    // replaces it.
                    if (SocioCell.worker != null) {
                        SocioCell.worker.stop();
                    }

                    BluetoothLink link = new BluetoothLink(this.gatewayRecord);
                    SocioCell.worker = link;
                    link.start();
                    // PendingRequest is tested first; any other non-null callback is queued on the
                    // new link, and a null one is skipped.
                    if (this.callback instanceof PendingRequest) {
                        ((PendingRequest)this.callback).reschedule();
                    } else if (this.callback instanceof Packet) {
                        link.enqueue(this.callback);
                    }
                } catch (Exception e) {
                    SocioCell.instance.showError("gs.connect", e);
                }
            }

            SocioCell.bluetooth.dequeue(this);
        } else {
            RemoteDevice device = (RemoteDevice)this.devices.elementAt(this.nextIndex++);

            try {
                SocioCell.bluetooth.discoveryAgent.searchServices(null, new UUID[]{BluetoothManager.CHAT_UUID}, device, this);
            } catch (Exception e) {
                // A failed search reports and moves straight on to the next device, since no
                // completion callback comes for it.
                SocioCell.instance.showError("search gateway service", e);
                this.searchNext();
            }

        }
    }

    public void serviceSearchCompleted(int transId, int respCode) {
        this.searchNext();
    }

    public void servicesDiscovered(int transId, ServiceRecord[] records) {
        // Only the first record is kept; moving nextIndex to the end makes the next
        // serviceSearchCompleted end the search.
        this.nextIndex = this.devices.size();
        this.gatewayRecord = records[0];
    }

    /**
     * Every GatewaySearch is equal to every other one, whatever its devices or callback.
     */
    public boolean equals(Object other) {
        return other instanceof GatewaySearch;
    }
}
