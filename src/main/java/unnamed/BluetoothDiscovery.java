package unnamed;

import lanrafen.app.SocioCell;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Inquiry task on the Bluetooth queue: each device found becomes a DeviceSearch (listed on the
 * chat screen) and is queued for its service search, which runs once the inquiry is dequeued.
 */
public class BluetoothDiscovery implements Runnable, DiscoveryListener {

    public void run() {
        try {
            SocioCell.bluetooth.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception e) {
            SocioCell.bluetooth.dequeue(this);
        }
    }

    public void deviceDiscovered(RemoteDevice remote, DeviceClass deviceClass) {
        SocioCell.bluetooth.enqueue(SocioCell.bluetooth.getDevice(remote));
    }

    public void inquiryCompleted(int discType) {
        SocioCell.bluetooth.dequeue(this);
    }

    public void servicesDiscovered(int transId, ServiceRecord[] records) { }

    public void serviceSearchCompleted(int transId, int respCode) { }

    /**
     * One inquiry at a time: the queue ignores a second one.
     */
    public boolean equals(Object other) {
        return other instanceof BluetoothDiscovery;
    }
}
