/*
 * MIDlet entry point that owns the application's shared singletons and its lifecycle. startApp
 * shows a splash on first start and creates settings, location state, request table and profile
 * store. loadMain then restores the event batch and starts location tracking. With no stored
 * account it opens the registration screen; otherwise it starts the server worker, Bluetooth
 * checks and server, data flushing and the home menu. pauseApp closes the current screen and a
 * later startApp re-inits it. destroyApp runs shutdown, which saves dirty state, stops background
 * services and clears them so loadMain can recreate them. The listeners shown tell the static
 * commands apart by identity.
 */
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
 * It is also the command listener for its own error and message forms; only the exit and OK
 * commands are acted on.
 */
public class SocioCell
  extends MIDlet
  implements CommandListener
{
	/**
	 * Alignment codes 0 to 2 for start, middle and end.
	 */
	public static byte ALIGN_START = 0;
	public static byte ALIGN_MIDDLE = 1;
	public static byte ALIGN_END = 2;
	/**
	 * Style codes: plain 0, bold 1, italic 2.
	 */
	public static byte STYLE_PLAIN = 0;
	public static byte STYLE_BOLD = 1;
	public static byte STYLE_ITALIC = 2;
  /**
   * Command arguments are label, MIDP type and priority. A lower priority number is placed more
   * prominently.
   */
  public static final Command enterCommand = new Command("enter", Command.ITEM, 10);
  /**
   * minimize and exit are both EXIT commands; minimize has the lower priority number, so it is
   * placed first. commandAction here handles only exitCommand.
   */
  public static final Command minimizeCommand = new Command("minimize", Command.EXIT, 1);
  public static final Command exitCommand = new Command("exit", Command.EXIT, 3);
  public static final Command backCommand = new Command("back", Command.BACK, 9);
  public static final Command okCommand = new Command("OK", Command.OK, 1);
  public static final Command cancelCommand = new Command("cancel", Command.BACK, 2);
  public static final Command subscribeCommand = new Command("subscribe", Command.SCREEN, 9);
  public static final Command subscribeRssCommand = new Command("subscribe RSS", Command.SCREEN, 2);
  public static final Command copyCommand = new Command("copy", Command.SCREEN, 5);
  public static final Command loginCommand = new Command("login", Command.OK, 1);
  public static final Command registerCommand = new Command("register", Command.OK, 1);
  public static final Command homeCommand = new Command("home", Command.BACK, 5);
  /**
   * Same label as copyCommand but an ITEM command; since commands are told apart by identity, the
   * two trigger separately.
   */
  public static final Command copyAltCommand = new Command("copy", Command.ITEM, 1);
  public static final Command feedsCommand = new Command("feeds", Command.SCREEN, 2);
  public static final Command profileCommand = new Command("profile", Command.SCREEN, 3);
  public static final Command removeCommand = new Command("remove", Command.SCREEN, 3);
  public static final Command friendsCommand = new Command("friends", Command.OK, 3);
  public static final Command addFriendCommand = new Command("add friend", Command.OK, 5);
  public static final Command saveCommand = new Command("save", Command.OK, 1);
  public static final Command groupCommand = new Command("group", Command.SCREEN, 3);
  public static final Command editCommand = new Command("edit", Command.SCREEN, 2);
  /**
   * One of four distinct commands labelled remove, with removeCommand, removeFriendCommand and
   * removeJournalCommand; listeners must compare the instance, not the label.
   */
  public static final Command removePageCommand = new Command("remove", Command.SCREEN, 3);
  public static final Command takeLeftCommand = new Command("take left", Command.SCREEN, 1);
  public static final Command addItemCommand = new Command("add", Command.SCREEN, 1);
  public static final Command takeDownCommand = new Command("take down", Command.ITEM, 2);
  public static final Command removeFriendCommand = new Command("remove", Command.ITEM, 3);
  public static final Command addEntryCommand = new Command("add", Command.ITEM, 9);
  public static final Command editCommand2 = new Command("edit", Command.ITEM, 1);
  public static final Command photoCommand = new Command("photo", Command.OK, 1);
  public static final Command takePhotoCommand = new Command("take photo", Command.SCREEN, 4);
  public static final Command removePhotoCommand = new Command("remove photo", Command.SCREEN, 4);
  public static final Command downloadCommand = new Command("download", Command.ITEM, 10);
  public static final Command olderCommand = new Command("older", Command.ITEM, 1);
  public static final Command newerCommand = new Command("newer", Command.ITEM, 2);
  public static final Command removeJournalCommand = new Command("remove", Command.ITEM, 3);
  public static final Command agreeCommand = new Command("agree", Command.OK, 1);
  public static final Command previousCommand = new Command("previous", Command.ITEM, 2);
  public static final Command nextCommand = new Command("next", Command.ITEM, 1);
  public static final Command webpageCommand = new Command("webpage", Command.SCREEN, 3);
  public static final Command searchCommand = new Command("search", Command.SCREEN, 2);
  public static final Command randomCommand = new Command("random", Command.SCREEN, 3);
  public static final Command debugCommand = new Command("debug", Command.SCREEN, 1);
  public static final Command connectCommand = new Command("connect", Command.ITEM, 1);
  public static final Command adCommand = new Command("ad.", Command.SCREEN, 10);
  public static final Command importDeleteCommand = new Command("import & del.", Command.SCREEN, 7);
  public static final Command importCommand = new Command("import", Command.SCREEN, 5);
  public static final Command ignoreCommand = new Command("ignore", Command.SCREEN, 6);
  public static final Command allInOneCommand = new Command("all in one", Command.SCREEN, 1);
  public static final Command likeCommand = new Command("like it", Command.ITEM, 3);
  public static final Command logoutCommand = new Command("logout", Command.EXIT, 4);
  public static final Command messageCommand = new Command("message", Command.ITEM, 1);
  public static final Command commonFriendsCommand = new Command("common friends", Command.SCREEN, 3);
  public static final Command inviteCommand = new Command("invite", Command.SCREEN, 8);
  public static final Command markAllCommand = new Command("mark all", Command.SCREEN, 9);
  public static final Command unmarkAllCommand = new Command("unmark all", Command.SCREEN, 10);
  public static final Command mapCommand = new Command("map", Command.SCREEN, 1);
  public static final Command zoomOutCommand = new Command("zoom out", Command.SCREEN, 4);
  public static final Command zoomInCommand = new Command("zoom in", Command.SCREEN, 3);
  public static final Command sourceCommand = new Command("source", Command.SCREEN, 6);
  public static final Command inAreaCommand = new Command("in area", Command.SCREEN, 8);
  public static final Command profilesCommand = new Command("profiles", Command.SCREEN, 7);
  public static final Command sendCommand = new Command("send", Command.OK, 1);
  public static final Command refreshCommand = new Command("refresh", Command.SCREEN, 8);
  public static final Command reloadCommand = new Command("reload", Command.SCREEN, 3);
  public static final Command newGroupCommand = new Command("new group", Command.SCREEN, 1);
  /**
   * Null only before the first start, which startApp uses to tell a first start from a resume;
   * shutdown leaves a fresh timer in place of the cancelled one.
   */
  public static Timer timer;
  public static Random random;
  /**
   * Set by the constructor so other classes reach showError and the shared state through
   * SocioCell.instance.
   */
  public static SocioCell instance;
  public static OptionsManager settings;
  public static ScreenState screenState;
  public static DataCache dataStore;
  public static Worker worker;
  public static RequestTable pendingRequests;
  public static ProfileManager profileStore;
  public static BluetoothManager bluetooth;
  public static BluetoothServer bluetoothServer;
  public static EventBatch eventBatch;
  public static LocationState locationState;
  
  public SocioCell()
  {
    instance = this;
  }
  
  /**
   * Saves and stops everything through shutdown. Then, when auto start is on and an own profile
   * exists, it registers the Bluetooth service URL for this class with the push registry, using
   * sender filter "*" so an incoming connection from any sender can launch the MIDlet. Any
   * exception is swallowed, so notifyDestroyed is always reached.
   */
  public void destroyApp(boolean unconditional)
  {
    try
    {
      shutdown();
      if ((settings.isAutoStart()) && (profileStore.getOwnProfile() != null)) {
        PushRegistry.registerConnection(BluetoothServer.SERVICE_URL, getClass().getName(), "*");
      }
    }
    catch (Exception e) {}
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
  
  /**
   * Called on first launch and on every resume from pause. With a current screen it only re-inits
   * that screen; otherwise it creates the shared state again.
   */
  protected void startApp()
  {
    // The display and MIDlet references must be set before any screen is built or re-initialised.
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
        boolean firstStart = timer == null;
        if (firstStart) {
          try
          {
            // The splash is best effort: a missing resource or a decode error is ignored and
            // start-up continues.
            Image splash = Image.createImage(new ResourceLoader("resource://splash.png").openInputStream());
            Display display = Display.getDisplay(this);
            DismissableAlert splashAlert = new DismissableAlert(display, Resources.alertStyle);
            splashAlert.setImage(splash);
            ScreenCanvas.showScreen(display, splashAlert);
          }
          catch (Exception e) {}
        }
        // These are recreated on every start that has no current screen. The LocationState constructor
        // reads settings, so settings must be created before locationState.
        random = new Random();
        settings = new OptionsManager();
        locationState = new LocationState();
        pendingRequests = new RequestTable();
        profileStore = new ProfileManager();
        // Only the first start builds the timer and data cache and runs loadMain; a later start
        // without a screen reuses them and just opens a screen.
        if (firstStart)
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
      catch (Exception e) {
        // Any failure while building the shared state is shown on the error form instead of ending
        // the MIDlet.
        showError("start app", e);
      }
    }
  }
  
  /**
   * Brings up background services and the first screen. settings, locationState and profileStore
   * must already exist, and dataStore too when an account is stored; startApp's first-start branch
   * guarantees this. screenState, eventBatch, bluetooth and worker are kept when already set, so
   * the ones shutdown nulled are the ones recreated.
   */
  public void loadMain()
  {
    if (screenState == null) {
      screenState = new ScreenState();
    }
    // Restores the event batch stored in settings; when none is stored, a new one is created and
    // flushed at once.
    if (eventBatch == null) {
      eventBatch = (EventBatch)settings.getObject(4);
    }
    if (eventBatch == null) {
      eventBatch = new EventBatch();
      eventBatch.flush();
    }
    if (bluetooth == null) {
      bluetooth = new BluetoothManager();
    }
    // Needs eventBatch set, because accepted estimates are added to SocioCell.eventBatch.
    locationState.startLocation();
    Account account = settings.getAccount();
    // With no stored account the user must register first. Only the server connection is started
    // here, and only when auto connect is on; Bluetooth, the data flush and image import are not.
    if (account == null)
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
      profileStore.setAccount(account);
      if (newWorker) {
        new Thread((Runnable)worker).start();
      }
      // Bluetooth checks and the periodic data flush are scheduled only for a registered account.
      bluetooth.scheduleCheck();
      // bluetoothServer is always created but runs only when isBluetoothServer holds. shutdown stops it
      // either way.
      bluetoothServer = new BluetoothServer();
      if (settings.isBluetoothServer()) {
        new Thread(bluetoothServer).start();
      }
      dataStore.scheduleFlush();
      // Registered as the current screen, so pause and resume rebuild it.
      BaseScreen.currentScreen = new HomeMenu();
      BaseScreen.currentScreen.init();
      // Image import runs last, on its own thread, after the home menu is shown.
      if (settings.isAutoImport()) {
        new ImageImporter().start();
      }
    }
  }
  
  /**
   * Shows the context, the exception class name and the message on a form over the current
   * display; its OK command returns to BaseScreen.current through commandAction. Background
   * threads such as SmsSender call it too.
   */
  public void showError(String context, Exception exception)
  {
    ItemForm form = new ItemForm("ERROR", Resources.formStyle);
    form.addTextItem(context);
    form.addTextItem(exception.getClass().getName());
    form.addTextItem(exception.getMessage());
    form.addCommand(okCommand);
    form.setCommandListener(this);
    ScreenCanvas.showScreen(Display.getDisplay(this), form);
  }
  
  /**
   * Same OK-to-return form as showError, with a single text line.
   */
  public void showMessage(String message)
  {
    ItemForm form = new ItemForm("app message", Resources.formStyle);
    form.addTextItem(message);
    form.addCommand(okCommand);
    form.setCommandListener(this);
    ScreenCanvas.showScreen(Display.getDisplay(this), form);
  }
  
  /**
   * Persists state first: options, event batch and profiles, each only when dirty. It then stops
   * the worker and the Bluetooth client and server, and finally flushes pending cached data. Every
   * step is guarded for null, so it can run before startApp has built everything.
   */
  public void shutdown()
  {
    if (timer != null) {
      timer.cancel();
    }
    if (pendingRequests != null) {
      pendingRequests.clear();
    }
    if ((settings != null) && (settings.isDirty())) {
      settings.saveOptions();
    }
    if ((eventBatch != null) && (eventBatch.isDirty())) {
      eventBatch.flush();
    }
    if ((profileStore != null) && (profileStore.isDirty())) {
      profileStore.save();
    }
    // Stopping and then nulling worker, bluetooth and bluetoothServer lets the next loadMain
    // recreate them, since it builds a worker or Bluetooth manager only when the field is null.
    if (worker != null) {
      worker.stop();
    }
    if (bluetooth != null) {
      bluetooth.closeAll();
    }
    if (bluetoothServer != null) {
      bluetoothServer.stop();
    }
    if ((dataStore != null) && (dataStore.hasPending())) {
      dataStore.flush();
    }
    worker = null;
    bluetooth = null;
    bluetoothServer = null;
    // A cancelled Timer cannot schedule tasks again, so a fresh one is left for later use. This
    // also keeps timer non-null, so a later startApp takes the resume branch.
    timer = new Timer();
  }
  
  /**
   * Handles commands from the error and message forms: exit ends the MIDlet, OK returns to
   * BaseScreen.current, and other commands are ignored.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == exitCommand) {
      destroyApp(true);
    } else if (command == okCommand) {
      ScreenCanvas.showScreen(Display.getDisplay(this), BaseScreen.current);
    }
  }
  
  /**
   * True for about one call in n. nextInt may be negative, yet the remainder is zero only for
   * multiples of n: for n = 4, -8 gives true and 5 gives false. n = 0 throws ArithmeticException,
   * and random must already have been created by startApp.
   */
  public boolean chance(int n)
  {
    return random.nextInt() % n == 0;
  }
  
  public void clearScreen()
  {
    // Passes null to ScreenCanvas.showScreen in place of a screen.
    ScreenCanvas.showScreen(Display.getDisplay(this), null);
  }
}
