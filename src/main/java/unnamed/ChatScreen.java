package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ChatScreen extends BaseScreen implements CommandHandler, CommandListener {
	/**
	 * Items made by addConnection carry the peer id under this key. Device items carry a
	 * DeviceSearch under deviceKey instead.
	 */
	private static final Object flagKey = new Boolean(true);
	public static final Object deviceKey = new Byte((byte) 25);

	private PageSwitcher list;

	private TextBox messageBox;

	private ObjectMap pending = new ObjectMap();

	private ProgressBar searchDisplay;

	private DeviceSearch target;

	public void close() {
		// Marks the screen finished and detaches it, so later callbacks change nothing.
		finished = true;
		SocioCell.notifier.setListener(null);
		if (list != null)
			list.dispose();
		pending.clear();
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
		SocioCell.notifier.setListener(this);
		// Starts a search only when no devices are known and no Bluetooth task is queued.
		if (SocioCell.notifier.devices.size() == 0 && ! SocioCell.notifier.isBusy()) {
			list.addProgress(searchDisplay);
			SocioCell.notifier.reset();
		}
		refresh5();
	}

	public synchronized void refresh5() {
		if (finished) return;

		// Rebuilds the whole list from the manager's current devices and connections.
		list.clear();
		
		Object[] values = SocioCell.notifier.devices.valueArray();
		for (int i=0; i < values.length; i++)
			startConnect((DeviceSearch) values[i]);

		values = SocioCell.notifier.connections.valueArray();
		for (int i=0; i < values.length; i++)
			addConnection((HelloPacket) values[i]);
	}

	public void startConnect(DeviceSearch deviceData) {
		new Updater(this, deviceData).start();
	}

	public void commandAction(Command cmd, Displayable source) {
		if (source == messageBox) {
			BaseScreen.show(list);
			if (cmd == SocioCell.sendCommand) {
				String NEWLINE = System.getProperty("line.separator");
				// Falls back to "\n" when the platform has no line.separator property.
				if (NEWLINE == null) NEWLINE = "\n";
				StringBuffer buff = new StringBuffer();
				String user_name = SocioCell.profileStore.getOwnProfile().getName();
				buff.append(""+user_name+" says:");
				buff.append(NEWLINE);
				buff.append(messageBox.getString());
				buff.append(NEWLINE);
				buff.append("via <a href='http://m.chatapp.example'>chatapp</a>");
				String content = buff.toString();
				// Lowercasing comes before encode, so it applies to the raw text.
				if (SocioCell.settings.isLowercaseInput()) 
					content = content.toLowerCase();
				content = EditPostScreen.encode(content);
				SocioCell.notifier.enqueue(new ObexSender(target, content));
			}
			// Cleared so later commands no longer match the closed message box.
			messageBox = null;
		} else if (cmd == SocioCell.searchCommand) {
			SocioCell.notifier.reset();
			refresh5();
		} else if (cmd == SocioCell.homeCommand) {
			switchTo(new HomeMenu());
		}
	}

	public void onCommand(Command cmd, Item i) {
		if (cmd == SocioCell.connectCommand) {
			DeviceSearch deviceItem = (DeviceSearch) i.getProperty(deviceKey);
			// A second connect on a connected device is ignored.
			if (deviceItem.connection != null ) return;
			try {
				deviceItem.connection = new PeerConnection(deviceItem);
				deviceItem.connection.start();
			} catch (Exception e) {
				SocioCell.instance.showError("bluetooth connection", e);
			}
		} else if (cmd == SocioCell.messageCommand) {
			target = (DeviceSearch) i.getProperty(deviceKey);
			messageBox = new TextBox("message", "", 10000, TextField.ANY);
			messageBox.addCommand(SocioCell.backCommand);
			messageBox.addCommand(SocioCell.sendCommand);
			messageBox.setCommandListener(this);
			BaseScreen.show(messageBox);
		} else if (cmd == SocioCell.downloadCommand) {
			DeviceSearch deviceItem = (DeviceSearch) i.getProperty(deviceKey);
			// No device means this item came from addConnection. The profile is then loaded by the
			// stored id.
			if (deviceItem == null) {
				Long id = (Long) i.getProperty(flagKey);
				new ProfileRequest(this, id.longValue(), (IconLabel) i).reschedule();
				return;
			}
			// Needs an open connection or a known service. Without either, nothing is requested.
			if (deviceItem.connection == null && deviceItem.serviceRecord == null ) return;
			if (deviceItem.connection == null) {
				deviceItem.connection = new PeerConnection(deviceItem);
				deviceItem.connection.start();
			}
			long postId = deviceItem.helloMessage.getId();
			new ProfileRequest(this, postId, (IconLabel) i).schedule(deviceItem.connection);
		} else if (cmd == SocioCell.profileCommand || cmd == SocioCell.enterCommand) {
			DeviceSearch deviceItem = (DeviceSearch) i.getProperty(deviceKey);
			// The peer id comes from the stored flag or from the device's hello message.
			long id = deviceItem == null ?
			 ((Long) i.getProperty(flagKey)).longValue()
			 : deviceItem.helloMessage.getId(); 
			PersonProfile post = SocioCell.dataStore.loadProfile(id);
			switchTo(new ItemListScreen(this, post));
		}
	}

	public void addConnection(HelloPacket device) {
		if (finished) return;
		Item oi = ImageCache2.instance.createItem(device);
		oi.setProperty(flagKey, new Long(device.getId()));
		oi.setCommandHandler(this);
		list.insert(1, oi);
	}

	static ObjectMap getPending(ChatScreen screen) {
		return screen.pending;
	}

	static PageSwitcher getList(ChatScreen screen) {
		return screen.list;
	}
}
