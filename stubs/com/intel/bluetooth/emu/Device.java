/*
 * Stand-in for one device of BlueCove's emulated Bluetooth stack (bluecove-emu 2.1.0), which
 * holds the device's open services, the listeners waiting in acceptAndOpen, its connections and
 * the commands waiting for its keep-alive poll. The library's own class forgets all the device's
 * connections whenever the device opens a connection to a port it is not yet connected to, so a
 * phone's link to the PC gateway died ("No such connection N") as soon as it connected to
 * another phone. This class, which comes first on the class path, takes its place: a new
 * connection leaves the others alone, and only an open connection from this device to the same
 * port counts as "already connected".
 */
package com.intel.bluetooth.emu;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothConnectionException;

class Device {
	private final DeviceDescriptor descriptor;

	private DeviceSDP sdp;

	/** The port ids of the services opened on this device. */
	private final Vector<String> services = new Vector<String>();

	/** Listeners waiting in acceptAndOpen, oldest first. */
	private final Vector<ServiceListener> listeners = new Vector<ServiceListener>();

	private final Hashtable<Long, ConnectionBuffer> connections = new Hashtable<Long, ConnectionBuffer>();

	private final Vector<DeviceCommand> commands = new Vector<DeviceCommand>();

	private long lastPoll = System.currentTimeMillis();

	private boolean released;

	Device(DeviceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	DeviceDescriptor getDescriptor() {
		return descriptor;
	}

	boolean isHasServices() {
		return !services.isEmpty();
	}

	boolean isListening() {
		return !listeners.isEmpty();
	}

	/** The addresses of the devices this one opened connections to. */
	Long[] getConnectedTo() {
		Vector<Long> to = new Vector<Long>();
		for (ConnectionBuffer c : connectionList())
			if (!c.isServerSide())
				to.addElement(new Long(c.getRemoteAddress()));
		return to.toArray(new Long[to.size()]);
	}

	synchronized DeviceSDP getDeviceSDP(boolean create) {
		if (sdp == null && create)
			sdp = new DeviceSDP(descriptor.getAddress());
		return sdp;
	}

	void openService(String portID) {
		if (!services.contains(portID))
			services.addElement(portID);
	}

	/** Closes the service and makes its waiting acceptAndOpen calls fail. */
	void closeService(String portID) {
		services.removeElement(portID);
		for (ServiceListener listener; (listener = takeListener(portID)) != null;)
			listener.close();
		synchronized (listeners) {
			listeners.notifyAll();
		}
	}

	ServiceListener createServiceListener(String portID) {
		ServiceListener listener = new ServiceListener(portID);
		listeners.addElement(listener);
		return listener;
	}

	/** A listener of the port now waits in acceptAndOpen: wakes a connect waiting for one. */
	void serviceListenerAccepting(String portID) {
		synchronized (listeners) {
			listeners.notifyAll();
		}
	}

	/**
	 * A client connects to the port: takes a listener of it, waiting up to timeout ms for one.
	 * Null when the port is not open, is closed while waiting, or no wait was allowed.
	 */
	ServiceListener connectService(String portID, long timeout) throws IOException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (listeners) {
			while (services.contains(portID)) {
				ServiceListener listener = takeListener(portID);
				if (listener != null || timeout <= 0)
					return listener;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new BluetoothConnectionException(BluetoothConnectionException.TIMEOUT, "Service " + portID
							+ " not accepting");
				try {
					listeners.wait(left);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		return null;
	}

	private ServiceListener takeListener(String portID) {
		synchronized (listeners) {
			for (ServiceListener listener : listeners)
				if (listener.getPortID().equals(portID)) {
					listeners.removeElement(listener);
					return listener;
				}
		}
		return null;
	}

	void addConnectionBuffer(long connectionId, ConnectionBuffer c) {
		connections.put(new Long(connectionId), c);
	}

	ConnectionBuffer getConnectionBuffer(long connectionId) {
		return connections.get(new Long(connectionId));
	}

	/** This device's open connection to the port of the remote device, or null. */
	ConnectionBuffer getConnectionBuffer(long remoteAddress, String portID) {
		for (ConnectionBuffer c : connectionList())
			if (!c.isServerSide() && !c.isClosed() && c.getRemoteAddress() == remoteAddress
					&& c.getPortID().equals(portID))
				return c;
		return null;
	}

	void closeConnection(long connectionId) throws IOException {
		ConnectionBuffer c = connections.remove(new Long(connectionId));
		if (c == null)
			throw new IOException("No such connection " + connectionId);
		c.close();
	}

	void setDevicePower(boolean on) {
		descriptor.setPoweredOn(on);
		if (!on)
			close();
		putCommand(new DeviceCommand(DeviceCommand.DeviceCommandType.chagePowerState, new Boolean(on)));
	}

	void putCommand(DeviceCommand command) {
		synchronized (commands) {
			commands.addElement(command);
			commands.notifyAll();
		}
	}

	/**
	 * The device's next command; waits for one up to the keep-alive time, then answers keepAlive.
	 * Null once the device is released, which ends the device's polling.
	 */
	DeviceCommand pollCommand() {
		lastPoll = System.currentTimeMillis();
		synchronized (commands) {
			if (commands.isEmpty() && !released) {
				try {
					commands.wait(DeviceManagerServiceImpl.configuration.getKeepAliveSeconds() * 1000L);
				} catch (InterruptedException e) {
					return null;
				}
			}
			if (released)
				return null;
			if (commands.isEmpty())
				return DeviceCommand.keepAliveCommand;
			DeviceCommand command = commands.firstElement();
			commands.removeElementAt(0);
			return command;
		}
	}

	/** A device that has not polled for longer than the keep-alive time and a margin is gone. */
	boolean isAlive() {
		return System.currentTimeMillis() - lastPoll < (DeviceManagerServiceImpl.configuration.getKeepAliveSeconds() + 7) * 1000L;
	}

	void died() {
		release();
	}

	void release() {
		released = true;
		close();
	}

	/** Closes the device's services, waiting listeners and connections. */
	void close() {
		synchronized (commands) {
			commands.notifyAll();
		}
		for (String portID : services.toArray(new String[0]))
			closeService(portID);
		for (ServiceListener listener : listeners.toArray(new ServiceListener[0]))
			listener.close();
		listeners.removeAllElements();
		for (ConnectionBuffer c : connectionList())
			try {
				c.close();
			} catch (IOException e) {
			}
		connections.clear();
	}

	private ConnectionBuffer[] connectionList() {
		synchronized (connections) {
			return connections.values().toArray(new ConnectionBuffer[0]);
		}
	}
}
