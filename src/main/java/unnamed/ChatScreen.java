/*
 * Bluetooth screen with two pages, devices and people, that mirrors the manager's maps: each known
 * DeviceSearch is handed to an Updater thread and each hello packet becomes a list item. init
 * registers the screen as the manager's listener and close unregisters it. The finished flag stops
 * late callbacks from touching the list after close. Item commands read the DeviceSearch or peer
 * id stored as properties on the item to connect, send an OBEX message, fetch a profile or open
 * it.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ChatScreen extends BaseScreen implements CommandHandler, CommandListener {
	/**
	 * Property keys for list items: device items carry their DeviceSearch, people items carry
	 * their peer id as a Long.
	 */
	private static final Object peerIdKey = new Boolean(true);
	public static final Object deviceKey = new Byte((byte) 25);

	private PageSwitcher list;

	private TextBox messageBox;

	private ObjectMap deviceItems = new ObjectMap();

	private ProgressBar searchDisplay;

	/**
	 * Device chosen by the message command, read again when the text box's send command arrives.
	 */
	private DeviceSearch target;

	public void close() {
		// Set first so manager callbacks arriving during teardown are ignored.
		finished = true;
		SocioCell.bluetooth.setListener(null);
		if (list != null)
			list.dispose();
		deviceItems.clear();
		list = null;
	}

	public void init() {
		finished = false;
		String[] titles = {"devices", "people"};
		list = new PageSwitcher("bluetooth", titles, null, Resources.bluetoothStyle);
		searchDisplay = new ProgressBar("searching", false, -1, 2);
		list.addCommand(SocioCell.homeCommand);
		list.addCommand(SocioCell.searchCommand);
		list.setCommandListener(this);
		BaseScreen.show(list);
		SocioCell.bluetooth.setListener(this);
		// Discovery starts only when no device is known and no task is queued; otherwise the
		// existing results are shown.
		if (SocioCell.bluetooth.devices.size() == 0 && ! SocioCell.bluetooth.isBusy()) {
			list.addProgress(searchDisplay);
			SocioCell.bluetooth.reset();
		}
		rebuildList();
	}

	public synchronized void rebuildList() {
		// Synchronized so rebuilds do not interleave; skipped once the screen is closed.
		if (finished) return;

		list.clear();
		
		Object[] values = SocioCell.bluetooth.devices.valueArray();
		for (int i=0; i < values.length; i++)
			startConnect((DeviceSearch) values[i]);

		values = SocioCell.bluetooth.connections.valueArray();
		for (int i=0; i < values.length; i++)
			addConnection((HelloPacket) values[i]);
	}

	public void startConnect(DeviceSearch device) {
		// Each call starts its own Updater thread for the device.
		new Updater(this, device).start();
	}

	public void commandAction(Command cmd, Displayable source) {
		if (source == messageBox) {
			// The list is shown again for both back and send.
			BaseScreen.show(list);
			if (cmd == SocioCell.sendCommand) {
				// Falls back to "\n" when the platform reports no line separator.
				String newline = System.getProperty("line.separator");
				if (newline == null) newline = "\n";
				StringBuffer buff = new StringBuffer();
				String userName = SocioCell.profileStore.getOwnProfile().getName();
				// The message reads as "<name> says:", a newline, the typed text, a newline, then
				// a fixed footer link.
				buff.append(userName + " says:");
				buff.append(newline);
				buff.append(messageBox.getString());
				buff.append(newline);
				buff.append("via <a href='http://m.chatapp.example'>chatapp</a>");
				String content = buff.toString();
				if (SocioCell.settings.isLowercaseInput()) 
					content = content.toLowerCase();
				// Lowercasing, if set, happens before encoding, so it applies to the footer markup
				// too.
				content = TextEncoder.encode(content);
				// Sending goes through the manager's queue, so it waits behind any task already
				// running.
				SocioCell.bluetooth.enqueue(new ObexSender(target, content));
			}
			// Cleared for back and send alike.
			messageBox = null;
		} else if (cmd == SocioCell.searchCommand) {
			// Search closes all connections and restarts discovery before the list is rebuilt from
			// the emptied maps.
			SocioCell.bluetooth.reset();
			rebuildList();
		} else if (cmd == SocioCell.homeCommand) {
			switchTo(new HomeMenu());
		}
	}

	public void onCommand(Command cmd, Item i) {
		if (cmd == SocioCell.connectCommand) {
			DeviceSearch device = (DeviceSearch) i.getProperty(deviceKey);
			// An existing connection is kept; connect does not open a second one.
			if (device.connection != null ) return;
			try {
				device.connection = new PeerConnection(device);
				device.connection.start();
			} catch (Exception e) {
				SocioCell.instance.showError("bluetooth connection", e);
			}
		} else if (cmd == SocioCell.messageCommand) {
			target = (DeviceSearch) i.getProperty(deviceKey);
			// Input is limited to 10000 characters of any kind.
			messageBox = new TextBox("message", "", 10000, TextField.ANY);
			messageBox.addCommand(SocioCell.backCommand);
			messageBox.addCommand(SocioCell.sendCommand);
			messageBox.setCommandListener(this);
			BaseScreen.show(messageBox);
		} else if (cmd == SocioCell.downloadCommand) {
			DeviceSearch device = (DeviceSearch) i.getProperty(deviceKey);
			// Items from addConnection have no device property, only a peer id, so the request is
			// rescheduled by id instead of sent on a connection.
			if (device == null) {
				Long id = (Long) i.getProperty(peerIdKey);
				new ProfileRequest(this, id.longValue(), (IconLabel) i).reschedule();
				return;
			}
			// Nothing to do without an open connection or a service record to open one from.
			if (device.connection == null && device.serviceRecord == null ) return;
			if (device.connection == null) {
				device.connection = new PeerConnection(device);
				device.connection.start();
			}
			// The profile is requested by the peer id taken from the device's hello.
			long peerId = device.helloMessage.getId();
			new ProfileRequest(this, peerId, (IconLabel) i).schedule(device.connection);
		} else if (cmd == SocioCell.profileCommand || cmd == SocioCell.enterCommand) {
			DeviceSearch device = (DeviceSearch) i.getProperty(deviceKey);
			// Device items use their hello's id; people items use the stored peer id.
			long id = device == null ?
			 ((Long) i.getProperty(peerIdKey)).longValue()
			 : device.helloMessage.getId(); 
			PersonProfile profile = SocioCell.dataStore.loadProfile(id);
			switchTo(new ItemListScreen(this, profile));
		}
	}

	public void addConnection(HelloPacket device) {
		if (finished) return;
		// The peer id property lets the download and profile commands find this person without a
		// device.
		Item item = ItemFactory.instance.createItem(device);
		item.setProperty(peerIdKey, new Long(device.getId()));
		item.setCommandHandler(this);
		list.insert(1, item);
	}

	/**
	 * Static accessors give other classes in the package access to the private item map and list.
	 */
	static ObjectMap getDeviceItems(ChatScreen screen) {
		return screen.deviceItems;
	}

	static PageSwitcher getList(ChatScreen screen) {
		return screen.list;
	}
}
