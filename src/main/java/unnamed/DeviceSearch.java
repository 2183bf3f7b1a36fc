/*
 * Searches one remote Bluetooth device for the BluetoothManager service UUID, acting as its own
 * discovery listener. The first service record found is kept, and a PeerConnection is opened for
 * it when auto save is set or a message is parked. When the search ends, this object is passed to
 * updateDevice and dequeue on the manager. The public fields carry the connection, greeting and
 * parked message for that device between searches and sessions.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public class DeviceSearch implements Runnable, DiscoveryListener {
    public RemoteDevice device;
    public ServiceRecord serviceRecord;
    public PeerConnection connection;
    public HelloPacket helloMessage;
    public Packet pendingMessage;

    public DeviceSearch(RemoteDevice device) {
        this.device = device;
    }

    public void deviceDiscovered(RemoteDevice remoteDevice,
            DeviceClass deviceClass) { }

    public void inquiryCompleted(int discType) { }

    public void serviceSearchCompleted(int transId, int respCode) {
        SocioCell.bluetooth.updateDevice(this);
        SocioCell.bluetooth.dequeue(this);
    }

    public void servicesDiscovered(int transId, ServiceRecord[] servRecord) {
        serviceRecord = servRecord[0];
        // A message parked by sendTo is sent even when peers are not synced automatically.
        if (SocioCell.settings.isAutoSave() || pendingMessage != null)
            new PeerConnection(this).start();
    }

    public void run() {
        try {
            SocioCell.bluetooth.discoveryAgent.searchServices(
                null, new UUID[] { BluetoothManager.SERVICE_UUID },
                device, this);
        } catch (Exception e) {
            // Without a started search no completion callback arrives, so the entry is dequeued
            // here.
            SocioCell.bluetooth.dequeue(this);
        }
    }

    public boolean equals(Object o) {
        return o instanceof DeviceSearch &&
            ((DeviceSearch) o).device.getBluetoothAddress().equals(
                device.getBluetoothAddress());
    }
}
