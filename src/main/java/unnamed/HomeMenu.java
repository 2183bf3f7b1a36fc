/*
 * Main menu of the app, built fresh on each init and torn down by close. init fills a ChoiceScreen
 * titled with the user's own profile name with nine icon entries, registers the shared commands
 * and shows it. commandAction then maps each command, or the selected index when the enter command
 * arrives, to another screen or an app action. The indices in commandAction follow the append
 * order in init, so the two must change together.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class HomeMenu
    extends BaseScreen
    implements CommandListener
{
    private ChoiceScreen menu;
    
    /**
     * finished is set before the menu is disposed, and menu is nulled so a second close skips
     * dispose.
     */
    public void close() {
        finished = true;
        if (menu != null)
            menu.dispose();
        menu = null;
    }
    
    public void init() {
        finished = false;
        String title = SocioCell.profileStore.getOwnProfile().getName();
        menu = new ChoiceScreen(title, List.IMPLICIT, Styles.defaultStyle);
        // Each icon is read from a resource stream. The first IOException stops the remaining
        // appends and the preselection and shows an error, but the menu is still given its
        // commands and shown with the entries added so far.
        try {
            menu.append("profile",
                        (Image.createImage
                         (new ResourceLoader("resource://profile.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("post",
                        (Image.createImage
                         (new ResourceLoader("resource://post.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("friends",
                        (Image.createImage
                         (new ResourceLoader("resource://friends.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("blutooth",
                        (Image.createImage
                         (new ResourceLoader("resource://bluetooth.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("map",
                        (Image.createImage
                         (new ResourceLoader("resource://connect.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("feeds",
                        (Image.createImage
                         (new ResourceLoader("resource://feeds.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("settings",
                        (Image.createImage
                         (new ResourceLoader("resource://settings.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("memory",
                        (Image.createImage
                         (new ResourceLoader("resource://people.png")
                              .openInputStream())),
                        Styles.iconStyle);
            menu.append("import",
                        (Image.createImage
                         (new ResourceLoader("resource://import.png")
                              .openInputStream())),
                        Styles.iconStyle);
            // Preselects index 4, the map entry.
            menu.setSelected(4, true);
        } catch (IOException e) {
            SocioCell.instance.showError("home", e);
        }
        // Enter is the select command, so choosing an entry reaches commandAction as enterCommand,
        // and the branch is then chosen by the selected index.
        menu.setSelectCommand(SocioCell.enterCommand);
        menu.addCommand(SocioCell.refreshCommand);
        menu.addCommand(SocioCell.logoutCommand);
        menu.addCommand(SocioCell.exitCommand);
        menu.addCommand(SocioCell.minimizeCommand);
        menu.setCommandListener(this);
        show(menu);
    }
    
    /**
     * Index map: 0 profile, 1 post editor, 2 friends, 3 chat, 4 nearby people, 5 feeds, 6
     * settings, 7 record browser, 8 file browser for import. Minimize, exit, refresh and logout
     * are tested first and act whatever entry is selected.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.minimizeCommand)
            SocioCell.instance.clearScreen();
        else if (command == SocioCell.exitCommand)
            SocioCell.instance.destroyApp(false);
        else if (command == SocioCell.refreshCommand)
            refresh();
        else if (command == SocioCell.logoutCommand) {
            // The account is forgotten before destroyApp(true) saves the settings, so the next
            // start opens the register/login screen.
            SocioCell.settings.removeAccount(SocioCell.profileStore.getAccount());
            SocioCell.instance.destroyApp(true);
        } else if (command == SocioCell.enterCommand
                   && menu.getSelectedIndex() == 0)
            switchTo(new ProfileScreen());
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 3)
            switchTo(new ChatScreen());
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 2)
            switchTo(new FriendListScreen());
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 5)
            switchTo(new FeedScreen());
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 1)
            switchTo(new PostEditorScreen(this));
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 8)
            switchTo(new FileBrowser(new ImportListScreen()));
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 6)
            switchTo(new SettingsScreen(this));
        else if (command == SocioCell.enterCommand
                 && menu.getSelectedIndex() == 4) {
            // showNearby is called only after the screen has been switched to.
            PeopleScreen peopleScreen = new PeopleScreen(this);
            switchTo(peopleScreen);
            peopleScreen.showNearby();
        } else if (command == SocioCell.enterCommand
                   && menu.getSelectedIndex() == 7)
            switchTo(new RecordBrowser());
    }
}
