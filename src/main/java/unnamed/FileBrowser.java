/*
 * Lets the user walk the device file system and pick a folder or a file for an import screen or a
 * settings screen. The connection field holds the open folder; when it is null, the list shows the
 * file system roots instead. init builds the list and fills it through listEntries. commandAction
 * then handles the commands: enter moves up, moves down or picks a file, ok stores the current
 * folder URL for the target, and cancel goes back.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FileBrowser extends BaseScreen implements CommandListener {
  /**
   * Key under which each entry's path is stored, and under which commandAction reads it back.
   */
  private static final Object PATH_KEY = new Boolean(true);
  private ChoiceScreen list;
  private FileConnection connection;
  private Object target;

  public FileBrowser(Object target) {
    super();
    this.target = target;
    try {
      // The start folder depends on the target type. If opening fails, or if the folder does not
      // exist, connection ends up null and browsing starts at the roots.
      connection = (FileConnection)Connector.open((target instanceof ImportListScreen) ? SocioCell.settings.getImportPath() : SocioCell.settings.getStoragePath(), Connector.READ);
      if (!connection.exists()) {
        // Kept so that the connection can still be closed after the field has been cleared.
        FileConnection missing = connection;
        connection = null;
        missing.close();
      }
    } catch (IOException ex) {
    }
  }

  /**
   * When no connection is open, the failed close is caught along with any other exception and
   * ignored.
   */
  public void close() {
    finished = true;
    if (list != null)
      list.dispose();
    try {
      connection.close();
    } catch (Exception ex1) {
    }
    connection = null;
    list = null;
  }
  
  /**
   * Must run before listEntries or commandAction, because it creates the list that they use.
   */
  public void init() {
    finished = false;
    list = new ChoiceScreen("browse memory", List.IMPLICIT, Resources.browseStyle);

    list.addCommand(SocioCell.okCommand);
    list.addCommand(SocioCell.cancelCommand);
    list.setSelectCommand(SocioCell.enterCommand);
    list.setCommandListener(this);

    listEntries();

    show(list);
  }

  public void listEntries() {
    list.clear();
    if (connection == null) {
      list.setTitle("/");
      Enumeration entries = FileSystemRegistry.listRoots();
      while (entries.hasMoreElements()) {
        String path = (String)entries.nextElement();
        ChoiceElement item = new ChoiceElement(path, null, List.IMPLICIT, Resources.entryStyle);
        item.setProperty(PATH_KEY, path);
        list.append(item);
      }
    } else {
      try {
        list.setTitle(connection.getURL());
        Enumeration entries = connection.list();
        // Inside a folder, ".." always comes first, at index 0, as the way up.
        ChoiceElement item = new ChoiceElement("..", null, List.IMPLICIT, Resources.entryStyle);
        item.setProperty(PATH_KEY, "..");
        list.append(item);
        while (entries.hasMoreElements()) {
          String path = (String)entries.nextElement();
          // An entry that fails to build is skipped, and the rest are still listed.
          try {
            item = new ChoiceElement(path, null, List.IMPLICIT, Resources.entryStyle);
            item.setProperty(PATH_KEY, path);
            list.append(item);
          } catch (Exception ex1) {
          }
        }
      } catch (IOException ex) {
        SocioCell.instance.showError("dir browser", ex);
      }
    }
    // the cleared list lost its focus: put it back on the first entry
    list.setSelected(0, true);
  }

  public void commandAction(Command command, Displayable screen) {
    int index;
    if (command == SocioCell.cancelCommand) {
      if (target instanceof ImportListScreen) {
        switchTo(new HomeMenu());
      } else if (target instanceof SettingsScreen) {
        switchTo((SettingsScreen)target);
      }
    } else if (command == SocioCell.okCommand && connection != null) {
      try {
        if (target instanceof ImportListScreen) {
          SocioCell.settings.setImportPath(connection.getURL());
          ((ImportListScreen)target).setFileSource(connection);
          switchTo((ImportListScreen)target);
        } else if (target instanceof SettingsScreen) {
          SocioCell.settings.setStoragePath(connection.getURL());
          ((SettingsScreen)target).setSourceFolder(connection.getURL());
        }
      } catch (IOException ex) {
        SocioCell.instance.showError("dir browser", ex);
      }
    } else if (command == SocioCell.enterCommand) {
      String path = (String)list.getItem(list.getSelectedIndex()).getProperty(PATH_KEY);
      // A reference comparison; it matches because the ".." entry stores this same literal.
      if (path == "..") {
        try {
          String currPath = connection.getURL();
          // Starting at length-2 skips the trailing '/' and scans back to the one before it.
          index = currPath.length()-2;
          while (currPath.charAt(index) != '/')
            --index;
          String newPath = currPath.substring(0, index+1);
          connection.close();
          if (newPath.length() > 8)
            connection = (FileConnection)Connector.open(newPath, Connector.READ);
          else
            connection = null;
          listEntries();
        } catch (IOException ex1) {
          SocioCell.instance.showError("dir browser", ex1);
        }
      } else if (connection == null) {
        try {
          // Root names from listRoots are turned into URLs by adding this prefix.
          connection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
          listEntries();
        } catch (IOException ex2) {
          SocioCell.instance.showError("dir browser", ex2);
        }
      } else {
        try {
          // Builds the child URL, which relies on the current URL ending in '/'.
          FileConnection child = (FileConnection)Connector.open(connection.getURL()+path, Connector.READ);
          // A folder replaces the current connection. A file is handed open to an import target,
          // and for any other target it is closed.
          if (child.isDirectory()) {
            connection.close();
            connection = child;
            listEntries();
          } else if (target instanceof ImportListScreen) {
            ((ImportListScreen)target).setSelectedFile(child);
            switchTo((ImportListScreen)target);
          } else {
            child.close();
          }
        } catch (IOException ex3) {
          SocioCell.instance.showError("dir browser", ex3);
        }
      }
    }
  }
}
