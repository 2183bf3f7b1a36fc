package lanrafen.app;

import java.util.Random;
import java.util.Timer;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.LocationState;
import unnamed.Account;
import unnamed.BaseScreen;
import unnamed.BluetoothManager;
import unnamed.BluetoothServer;
import unnamed.DataCache;
import unnamed.DismissableAlert;
import unnamed.EventBatch;
import unnamed.RequestTable;
import unnamed.HomeMenu;
import unnamed.ImageImporter;
import unnamed.ItemForm;
import unnamed.OptionsManager;
import unnamed.ProfileManager;
import unnamed.ScreenState;
import unnamed.RegisterScreen;
import unnamed.ResourceLoader;
import unnamed.Worker;
import unnamed.Resources;
import unnamed.ScreenCanvas;
import unnamed.ServerConnector;

/**
 * Entry point of the program. It holds the shared objects as statics that every screen reaches
 * through this class, and it listens for the OK and exit commands on the error form.
 */
public class SocioCell
  extends MIDlet
  implements CommandListener
{
	public static byte ALIGN_START = 0;
	public static byte ALIGN_MIDDLE = 1;
	public static byte ALIGN_END = 2;
	public static byte STYLE_PLAIN = 0;
	public static byte STYLE_BOLD = 1;
	public static byte STYLE_ITALIC = 2;
  /**
   * Command arguments are label, MIDP type and priority. Type 8 is ITEM, 7 EXIT, 2 BACK, 4 OK and
   * 1 SCREEN. A lower priority number is placed more prominently.
   */
  public static final Command enterCommand = new Command("enter", 8, 10);
  public static final Command minimizeCommand = new Command("minimize", 7, 1);
  public static final Command exitCommand = new Command("exit", 7, 3);
  public static final Command backCommand = new Command("back", 2, 9);
  public static final Command okCommand = new Command("OK", 4, 1);
  public static final Command cancelCommand = new Command("cancel", 2, 2);
  public static final Command subscribeCommand = new Command("subscribe", 1, 9);
  public static final Command subscribeRssCommand = new Command("subscribe RSS", 1, 2);
  public static final Command copyCommand = new Command("copy", 1, 5);
  public static final Command loginCommand = new Command("login", 4, 1);
  public static final Command registerCommand = new Command("register", 4, 1);
  public static final Command homeCommand = new Command("home", 2, 5);
  public static final Command copyAltCommand = new Command("copy", 8, 1);
  public static final Command feedsCommand = new Command("feeds", 1, 2);
  public static final Command profileCommand = new Command("profile", 1, 3);
  public static final Command removeCommand = new Command("remove", 1, 3);
  public static final Command friendsCommand = new Command("friends", 4, 3);
  public static final Command addFriendCommand = new Command("add friend", 4, 5);
  public static final Command saveCommand = new Command("save", 4, 1);
  public static final Command groupCommand = new Command("group", 1, 3);
  public static final Command editCommand = new Command("edit", 1, 2);
  public static final Command removeCommand2 = new Command("remove", 1, 3);
  public static final Command takeLeftCommand = new Command("take left", 1, 1);
  public static final Command addItemCommand = new Command("add", 1, 1);
  public static final Command takeDownCommand = new Command("take down", 8, 2);
  public static final Command removeCommand3 = new Command("remove", 8, 3);
  public static final Command addEntryCommand = new Command("add", 8, 9);
  public static final Command editCommand2 = new Command("edit", 8, 1);
  public static final Command photoCommand = new Command("photo", 4, 1);
  public static final Command takePhotoCommand = new Command("take photo", 1, 4);
  public static final Command removePhotoCommand = new Command("remove photo", 1, 4);
  public static final Command downloadCommand = new Command("download", 8, 10);
  public static final Command olderCommand = new Command("older", 8, 1);
  public static final Command newerCommand = new Command("newer", 8, 2);
  public static final Command removeCommand4 = new Command("remove", 8, 3);
  public static final Command agreeCommand = new Command("agree", 4, 1);
  public static final Command previousCommand = new Command("previous", 8, 2);
  public static final Command nextCommand = new Command("next", 8, 1);
  public static final Command webpageCommand = new Command("webpage", 1, 3);
  public static final Command searchCommand = new Command("search", 1, 2);
  public static final Command randomCommand = new Command("random", 1, 3);
  public static final Command debugCommand = new Command("debug", 1, 1);
  public static final Command connectCommand = new Command("connect", 8, 1);
  public static final Command adCommand = new Command("ad.", 1, 10);
  public static final Command importDeleteCommand = new Command("import & del.", 1, 7);
  public static final Command importCommand = new Command("import", 1, 5);
  public static final Command ignoreCommand = new Command("ignore", 1, 6);
  public static final Command allInOneCommand = new Command("all in one", 1, 1);
  public static final Command likeCommand = new Command("like it", 8, 3);
  public static final Command logoutCommand = new Command("logout", 7, 4);
  public static final Command messageCommand = new Command("message", 8, 1);
  public static final Command commonFriendsCommand = new Command("common friends", 1, 3);
  public static final Command inviteCommand = new Command("invite", 1, 8);
  public static final Command markAllCommand = new Command("mark all", 1, 9);
  public static final Command unmarkAllCommand = new Command("unmark all", 1, 10);
  public static final Command mapCommand = new Command("map", 1, 1);
  public static final Command zoomOutCommand = new Command("zoom out", 1, 4);
  public static final Command zoomInCommand = new Command("zoom in", 1, 3);
  public static final Command sourceCommand = new Command("source", 1, 6);
  public static final Command inAreaCommand = new Command("in area", 1, 8);
  public static final Command profilesCommand = new Command("profiles", 1, 7);
  public static final Command sendCommand = new Command("send", 4, 1);
  public static final Command refreshCommand = new Command("refresh", 1, 8);
  public static final Command reloadCommand = new Command("reload", 1, 3);
  public static final Command newGroupCommand = new Command("new group", 1, 1);
  /**
   * These statics outlive pauseApp and stay set until shutdown or until the class is unloaded.
   */
  public static Timer timer;
  public static Random random;
  public static SocioCell instance;
  public static OptionsManager settings;
  public static ScreenState screenState;
  public static DataCache dataStore;
  public static Worker worker;
  public static RequestTable session;
  public static ProfileManager profileStore;
  public static BluetoothManager notifier;
  public static BluetoothServer syncTask;
  public static EventBatch adSlots;
  public static LocationState locationState;
  
  public SocioCell()
  {
    // Other classes reach the running MIDlet through instance, for example to call showError.
    instance = this;
  }
  
  public void destroyApp(boolean paramBoolean)
  {
    try
    {
      // Saving runs before the push registration. Any exception is swallowed, so notifyDestroyed
      // is always reached.
      shutdown();
      if ((settings.isAutoStart()) && (profileStore.getOwnProfile() != null)) {
        // Lets an incoming connection on this URL from any sender ("*") launch this MIDlet again.
        // It is registered only when both conditions hold.
        PushRegistry.registerConnection(BluetoothServer.SERVICE_URL, getClass().getName(), "*");
      }
    }
    catch (Exception localException) {}
    notifyDestroyed();
  }
  
  public void pauseApp()
  {
    // close() lets the screen drop what it holds before the pause; see InviteScreen.close. A later
    // startApp rebuilds it with init.
    if (BaseScreen.currentScreen != null) {
      BaseScreen.currentScreen.close();
    }
    notifyPaused();
  }
  
  protected void startApp()
  {
    // Display and midlet must be set before any screen is shown.
    Resources.display = Display.getDisplay(this);
    Resources.midlet = this;
    if (BaseScreen.currentScreen != null)
    {
      BaseScreen.currentScreen.init();
    }
    else {
      try
      {
        // no timer yet means this is the first start, not a resume
        boolean bool = timer == null;
        // The splash is shown only on a first start. A failure to load or show it is ignored.
        if (bool) {
          try
          {
            Image localImage = Image.createImage(new ResourceLoader("resource://splash.png").openInputStream());
            Display localDisplay = Display.getDisplay(this);
            DismissableAlert localDismissableAlert = new DismissableAlert(localDisplay, Resources.alertStyle);
            localDismissableAlert.setImage(localImage);
            ScreenCanvas.showScreen(localDisplay, localDismissableAlert);
          }
          catch (Exception localException) {}
        }
        // These are recreated on every start that has no current screen. The LocationState constructor
        // reads settings, so settings must be created before locationState.
        random = new Random();
        settings = new OptionsManager();
        locationState = new LocationState();
        session = new RequestTable();
        profileStore = new ProfileManager();
        // shutdown leaves a fresh Timer behind, so a start after shutdown takes the else branch
        // and does not run loadMain again.
        if (bool)
        {
          timer = new Timer();
          dataStore = new DataCache();
          loadMain();
        }
        else
        {
          if (BaseScreen.currentScreen != null) {
            BaseScreen.currentScreen.init();
          } else {
            new HomeMenu().init();
          }
        }
      }
      catch (Exception localException) {
        // Any failure during start ends on the error form instead of leaving no screen.
        showError("start app", localException);
      }
    }
  }
  
  /**
   * Builds the shared services and opens the first screen. Each guarded object is created only
   * once, so calling this again keeps the existing ones.
   */
  public void loadMain()
  {
    if (screenState == null) {
      screenState = new ScreenState();
    }
    if (adSlots == null) {
      // Restores the saved batch from record 4. If nothing was stored, a new batch is created and
      // flushed at once.
      adSlots = (EventBatch)settings.getObject(4);
    }
    if (adSlots == null) {
      adSlots = new EventBatch();
      adSlots.flush();
    }
    if (notifier == null) {
      notifier = new BluetoothManager();
    }
    // Needs adSlots set, because accepted estimates are added to SocioCell.adSlots.
    locationState.startLocation();
    Account localAccount = settings.getAccount();
    // Without a stored account the registration screen opens. The server worker still starts in
    // both branches when enabled and none is running.
    if (localAccount == null)
    {
      if ((settings.isAutoConnect()) && (worker == null))
      {
        worker = new ServerConnector();
        new Thread((Runnable)worker).start();
      }
      BaseScreen.currentScreen = new RegisterScreen();
      BaseScreen.currentScreen.init();
    }
    else
    {
      // The worker must exist before the own profile is loaded, so missing own journals are asked
      // for; it starts once the profile is loaded.
      boolean newWorker = (settings.isAutoConnect()) && (worker == null);
      if (newWorker) {
        worker = new ServerConnector();
      }
      profileStore.setAccount(localAccount);
      if (newWorker) {
        new Thread((Runnable)worker).start();
      }
      notifier.scheduleCheck();
      // syncTask is always created but runs only when isBluetoothServer holds. shutdown stops it
      // either way.
      syncTask = new BluetoothServer();
      if (settings.isBluetoothServer()) {
        new Thread(syncTask).start();
      }
      dataStore.scheduleFlush();
      // Registered as the current screen, so pause and resume rebuild it.
      BaseScreen.currentScreen = new HomeMenu();
      BaseScreen.currentScreen.init();
      if (settings.isAutoImport()) {
        new ImageImporter().start();
      }
    }
  }
  
  /**
   * Shows the context, the exception class and its message. OK returns to BaseScreen.current
   * through commandAction.
   */
  public void showError(String paramString, Exception paramException)
  {
    ItemForm localItemForm = new ItemForm("ERROR", Resources.formStyle);
    localItemForm.addTextItem(paramString);
    localItemForm.addTextItem(paramException.getClass().getName());
    localItemForm.addTextItem(paramException.getMessage());
    localItemForm.addCommand(okCommand);
    localItemForm.setCommandListener(this);
    ScreenCanvas.showScreen(Display.getDisplay(this), localItemForm);
  }
  
  public void showMessage(String paramString)
  {
    ItemForm localItemForm = new ItemForm("app message", Resources.formStyle);
    localItemForm.addTextItem(paramString);
    localItemForm.addCommand(okCommand);
    localItemForm.setCommandListener(this);
    ScreenCanvas.showScreen(Display.getDisplay(this), localItemForm);
  }
  
  /**
   * The timer is cancelled first so no scheduled task runs during saving. Each store is written
   * only when dirty. The services are cleared so loadMain creates new ones. The timer is replaced
   * because a cancelled java.util.Timer cannot schedule again.
   */
  public void shutdown()
  {
    if (timer != null) {
      timer.cancel();
    }
    if (session != null) {
      session.clear();
    }
    if ((settings != null) && (settings.isDirty())) {
      settings.saveOptions();
    }
    if ((adSlots != null) && (adSlots.isDirty())) {
      adSlots.flush();
    }
    if ((profileStore != null) && (profileStore.isDirty())) {
      profileStore.save();
    }
    if (worker != null) {
      worker.stop();
    }
    if (notifier != null) {
      notifier.closeAll();
    }
    if (syncTask != null) {
      syncTask.stop();
    }
    if ((dataStore != null) && (dataStore.hasPending())) {
      dataStore.flush();
    }
    worker = null;
    notifier = null;
    syncTask = null;
    timer = new Timer();
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == exitCommand) {
      destroyApp(true);
    } else if (paramCommand == okCommand) {
      ScreenCanvas.showScreen(Display.getDisplay(this), BaseScreen.current);
    }
  }
  
  /**
   * True about once in n calls: nextInt may be negative, but a multiple of n still leaves 0.
   * chance(4) holds for about a quarter of calls. n must not be 0, or an ArithmeticException is
   * thrown.
   */
  public boolean chance(int paramInt)
  {
    return random.nextInt() % paramInt == 0;
  }
  
  /**
   * Shows null, which leaves no current screen.
   */
  public void clearScreen()
  {
    ScreenCanvas.showScreen(Display.getDisplay(this), null);
  }
}
