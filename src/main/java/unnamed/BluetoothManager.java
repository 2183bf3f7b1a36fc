/*
 * Central Bluetooth state: it keeps a queue of discovery and send tasks, a map of known peer
 * devices and a map of their hello packets. It reports new devices and connections to the
 * ChatScreen set as listener, but only while that screen is not finished. Tasks run one at a time:
 * enqueue starts a task only when the queue was empty, and dequeue then starts the most recently
 * added task still waiting. The devices map can hold one DeviceSearch under its Bluetooth address
 * string after discovery and again under a Long peer id after its hello arrives. reset clears
 * everything and starts a fresh discovery.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Image;

public class BluetoothManager {

	/**
	 * Tasks stay here until dequeue removes them; only the task started by enqueue or dequeue is
	 * active, and the rest wait.
	 */
	private Vector runnables = new Vector();

	public final static UUID SERVICE_UUID =
		new UUID("35987ABF87FC987EDB87BA873F879DD", false);

	public final static UUID CHAT_UUID = 
		new UUID("35987ABF87FC987EDB87BA873F879DE", false);

	public final static UUID OBEX_PUSH_UUID = new UUID(0x1105L);

	public final static String[] STATES = new String[] {"before_slave", "search_p2p", "slave", "connected"};

	public ObjectMap devices = new ObjectMap();

	public ObjectMap connections = new ObjectMap();
	
	public DiscoveryAgent discoveryAgent;
	
	/**
	 * Index into STATES; reset moves it to 1, which names "search_p2p".
	 */
	private byte state = 0;

	private ChatScreen listener;

	/**
	 * Stays "fake" when the local Bluetooth stack fails in the constructor.
	 */
	private String address = "fake";

	public BluetoothManager() {
		try {
			LocalDevice device = LocalDevice.getLocalDevice();
			discoveryAgent = device.getDiscoveryAgent();
			address = device.getBluetoothAddress();
		} catch (Exception e) {
			SocioCell.instance.showError("init bluetooth", e);
		}
	}
	
	public void enqueue(Runnable task) {
		// Duplicates, by equals, are ignored, so a task already queued is not run twice.
		if (runnables.contains(task)) return;
		runnables.addElement(task);
		// Runs on the calling thread only when it is the sole entry; otherwise dequeue starts it
		// later.
		if (runnables.size() == 1) task.run();
		// Icon failures are swallowed; the queue change has already happened.
		try {
			StatusIcon.setVisible(true);
			java.io.InputStream icon = new ResourceLoader("resource://bluetooth_16.png").openInputStream();
			StatusIcon.setImage(Image.createImage(icon));
			icon.close();
		} catch (Exception e) { }
	}
	
	public void dequeue(Runnable task) {
		runnables.removeElement(task);
		// Takes the last element, so the newest waiting task runs next, not the oldest.
		if (runnables.size() > 0)
			((Runnable) runnables.elementAt(runnables.size()-1)).run();
		else {
			try {
				StatusIcon.setImage(null);
			} catch (Exception e) {
			}
		}
	}

	public void updateDevice(DeviceSearch device) {
		if (listener != null && !listener.finished)
			listener.startConnect(device);
	}
	
	public void setListener(ChatScreen listener) {
		this.listener = listener;
	}

	public void reset() {
		closeAll();
		if (SocioCell.settings.isBluetoothServer()) {
			// A running server is stopped before a new one replaces it on its own thread.
			if (SocioCell.bluetoothServer != null) SocioCell.bluetoothServer.stop();
			SocioCell.bluetoothServer = new BluetoothServer();
			new Thread(SocioCell.bluetoothServer).start();
		}
		state = 1;
		// Emptied first so the discovery task is the sole entry and enqueue starts it at once.
		runnables.removeAllElements();
		enqueue(new BluetoothDiscovery());
	}
	
	public void broadcast(Packet message, Worker except) {
		Object[] values = devices.valueArray();
		Vector sent = new Vector();
		for (int i=0; i < values.length; i++) {
			DeviceSearch device = (DeviceSearch) values[i];
			// Skips the connection the message came from, and one already sent to under the
			// device's other key.
			if (device.connection != null && device.connection != except && !sent.contains(device.connection)) {
				sent.addElement(device.connection);
				device.connection.enqueue(message);
			}
		}
	}

	public void closeAll() {
		Object[] values = devices.valueArray();
		for (int i=0; i < values.length; i++) {
			DeviceSearch device = (DeviceSearch) values[i];
			if (device.connection != null)
				device.connection.close();
		}
		devices.clear();
		connections.clear();
	}

	public void scheduleCheck() {
		// The delay is 5*60*1000 = 300000 ms, five minutes, and the check is scheduled only when
		// auto-save is on.
		if (SocioCell.settings.isAutoSave())
			SocioCell.timer.schedule(new RefreshTask(this), 5*60*1000);
	}
	
	public void onConnection(DeviceSearch device, HelloPacket hello) {
		// The device gets a second key, its peer id, next to any address key from getDevice.
		devices.put(new Long(hello.getId()), device);
		connections.put(new Long(hello.getId()), hello);
		// If discovery already saw this address, that entry receives the hello and the screen is
		// told to refresh it.
		if (devices.containsKey(hello.getAddress())) {
			DeviceSearch byAddress = (DeviceSearch) devices.get(hello.getAddress());
			byAddress.helloMessage = hello;
			if (listener != null && !listener.finished)
				listener.startConnect(byAddress);
		}
		if (listener != null && !listener.finished)
			listener.addConnection(hello);
	}
	
	public boolean hasConnection(long id) {
		return devices.containsKey(new Long(id));
	}
	
	public String getAddress() {		
		return address; 
	}

	public DeviceSearch getDevice(RemoteDevice remote) {
		// A known address returns the existing entry without notifying the listener; only a new
		// device triggers startConnect.
		if (devices.containsKey(remote.getBluetoothAddress())) {
			return(DeviceSearch) devices.get(remote.getBluetoothAddress());
		}
		DeviceSearch device = new DeviceSearch(remote);
		devices.put(remote.getBluetoothAddress(), device);
		if (listener != null && !listener.finished)
			listener.startConnect(device);
		return device;
	}

	public void sendTo(long id, Packet message) {
		// Only peers known by id are reachable; the message to an unknown id is dropped.
		if (!devices.containsKey(new Long(id))) return;
		DeviceSearch deviceItem = (DeviceSearch) devices.get(new Long(id));
		if (deviceItem.connection != null) {
			deviceItem.connection.enqueue(message);
		} else if (deviceItem.serviceRecord != null){
			deviceItem.connection = new PeerConnection(deviceItem);
			deviceItem.connection.start();
			deviceItem.connection.enqueue(message);
		} else {
			// Without a service record yet, the message waits on the device, which is itself
			// queued as a task; while it is still queued, a second send replaces the waiting
			// message, since the duplicate enqueue is ignored.
			deviceItem.pendingMessage = message;
			enqueue(deviceItem);
		}
	}
	
	public boolean isBusy() {
		return runnables.size() > 0;
	}

}
