/*
 * Base for markup handlers: handle receives each parsed tag, and subclasses attach menu commands
 * to the items they create, looked up by a type key.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract class ContentHandler {

	private ObjectMap commands;

	public abstract boolean handle(Container position, PullParser source,
			String tag, boolean opening, ObjectMap attributes, Style style);
	
	/**
	 * By default the command is reported as not handled.
	 */
	public boolean dispatchCommand(Command command) {
		return false;
	}
	
	protected void addCommands(String type, Item item) {
		appendCommands(type, item);
	}

	protected void addCommandsForKey(String type, String name1, String name2, Item item) {
		if(type != null) {
			appendCommands(type, item);
		}
		// Adds the commands for type, then for the key type+name1+name2 when both names exist,
		// e.g. "link","a","b" gives "link" and "linkab"; with type null the second key starts with
		// "null".
		if (type != null && name1 != null && name2 != null)
			appendCommands(type + name1 + name2, item);
		else if (name1 != null && name2 != null)
			appendCommands(type + name1 + name2, item);
	}
	
	private void appendCommands(String key, Item item) {
		// Without a command map no commands are added.
		if (commands == null) return;
		Command[] itemCommands = (Command[]) commands.get(key);
		if (itemCommands != null)
			for (int i = 0; i < itemCommands.length; i++)
				item.addCommand(itemCommands[i]);
	}
}
