/*
 * Runs a phone application that decides, on each launch, whether to show an ad-sponsored free-call
 * screen. Launch goes through handleLaunch and checkPhoneCallFlag_J2ME into appFlow, a numbered
 * state machine whose steps call each other directly. Each step picks a message screen, a
 * registration or terms screen, the free-call form, or hands a numbered action to RequestWorker
 * behind the loading canvas. Persistent state lives in three stores (settings, versionStore,
 * adConfig), read and written across steps. Inventory checks match today's date and time against
 * each ad's schedule, and the ad with the lowest priority number is chosen. On exit, a
 * push-registry alarm and a stored alarm time line up the next automatic run.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * One instance is the command listener for the shared message canvas and for the alerts built
 * here, so every button press across those screens ends up in commandAction.
 */
public class mAdCall extends MIDlet implements CommandListener  {
	public Display display;

  public  boolean thread_flag = false;
  AdParser     adParser;
  RequestWorker requestWorker;
  LoadingCanvas loadingCanvas;
  Image brandLogo=null;
  Image operatorLogo;

  /**
   * Default only; isPushRegistrySupported replaces it with the MIDlet-Version application
   * property.
   */
  String  midletVersion    = "1.0.3";
  String  regEditUrl       = "";
  /**
   * platformCode and mediaFormat are set as a pair in the constructor, either "3"/"3gp" or
   * "18"/"ast", and later branches test both values together.
   */
  String  platformCode     = "3";
  String  platform         = "";
  String  profileInfo      = "";
  private boolean pushSupported;
  public String global_transaction_id = "0";
  Image font11White = null;
  private Image font14White = null;
  Image fontImage;
  Image font9White=null;
  private Image font9Orange=null;
  private Image font11Orange=null;
  private Image font14Orange=null;
  StatusListForm statusList;
  public String MDN = "";
  /**
   * Set by step 17 when the configured remaining-call count is zero, and read by the No/Barred-Ok
   * handler to allow one retry before exiting.
   */
  public boolean Ad_inventory_flag=false;
  /**
   * Counts retries granted by the No/Barred-Ok handler while Ad_inventory_flag is set; at 1 the
   * next press exits instead of retrying.
   */
  private int confirmCount=0;
  String  responseFormat   = "xml";
  /**
   * Defaults only; the constructor replaces canvasWidth and canvasHeight based on the loading
   * canvas size and the platform pair.
   */
  int     canvasWidth      = 176;
  int     canvasHeight     = 144;
  String  configPath       = "config";
  boolean statusAlertShown = false;
  AdConfig      adConfig;
  FreeCallForm  freeCallForm;
  VersionParamStore versionStore;
  SettingsStore     settings;
  MessageCanvas     messageCanvas = null;
  AdPlayerCanvas      adPlayer;
  String  baseUrl         = "";
  String  adMetaDataUrl   = "";
  String  regRequest      = "";
  String  mediaFormat     = "3gp";
  private String smsPort       = "54321";
  private MessageConnection smsConnection = null;
  private Message           smsMessage    = null;
  String  impressionInsertUrl = "";
  String  impressionBookedUrl = "";
  String  deactivationOfDndUrl = "";
  String  barredUrl       = "";
  RegistrationForm       registrationForm;
  StatusRegistrationForm statusForm;
  /**
   * Number dialled through a tel: platform request when the user picks Paid Call.
   */
  String  callNumber      = "0";
  public AdFlowController  auto_refresher;
  String  rqid            = "";
  String  appId           = "mAdCall";
  boolean autoRunMode     = false;
  Displayable previousScreen;
  public boolean freeCallInventoryAvailableFlag=false;
  
  private int pendingCount=0;
  
  private boolean firstAdLoad = true;
  
  private String adProvider = "";
  private String adDescription = "";
  private boolean firstAdCall  = true;
  boolean awaitingTerms      = false;
  /**
   * Several commands share the label "Ok", but commandAction tells them apart by object identity,
   * so the Ok on each screen leads to a different step.
   */
  private Command retryCommand     = new Command("Retry",  Command.OK,     0);
  private Command exitCommand      = new Command("Exit",   Command.EXIT,   1);
  private Command welcomeOkCommand = new Command("Ok",     Command.OK,     0);
  private Command yesCommand       = new Command("Yes",    Command.OK,     0);
  private Command noCommand        = new Command("No",     Command.EXIT,   1);
  private Command warningOkCommand = new Command("Ok",     Command.OK,     0);
  private Command infoOkCommand    = new Command("Ok",     Command.OK,     0);
  private Command barredOkCommand  = new Command("Ok",     Command.OK,     0);
  private Command agreeCommand     = new Command("Agree",  Command.OK,     0);
  public  Command disagree_command = new Command("Disagree", Command.EXIT,  1);
  private Command downloadCommand  = new Command("Download", Command.OK,   0);
  public  Command skip_command     = new Command("Skip",   Command.EXIT,   1);
  private Command paidCallCommand  = new Command("Paid Call", Command.OK,  0);
  private Command cancelCommand    = new Command("Cancel", Command.EXIT,   1);
  private Command adOkCommand      = new Command("Ok",     Command.OK,     0);
  public  Command status_ok_command= new Command("Ok",     Command.OK,     0);
  private Command alertExitCommand = new Command("Exit",   Command.OK,     0);
  private Command statusOkCommand  = new Command("Ok",     Command.OK,     0);
  public  Command intro_always_skip_command  = new Command("Always Skip", Command.OK, 0);
  public  Command intro_always_once_command  = new Command("Always Once", Command.BACK, 1);
  boolean termsAccepted = true;
  boolean statusDismissed = false;
  boolean exitPending     = false;
  /**
   * Index into the adConfig arrays of the ad chosen by getHighestPriorityAddNo in step 21; it is
   * also given to the ad player.
   */
  int selectedAdIndex = 0;
  /**
   * One flag per configured ad, rebuilt by isAdInventoryAvailable; true means today is within the
   * ad's date range, calls remain, and the current time falls in one of its windows.
   */
  private boolean[] adMatches;
  /**
   * Compact HHmmss time of the last popup counted in detail mode; the free and paid counters
   * append this value rather than the current time.
   */
  private String lastPopupTime = "0";
  /**
   * Reflects the last time-window test run in isAdInventoryAvailable, and decides which Ok command
   * the inventory screen offers.
   */
  private boolean timeMatched = true;
  /**
   * Set once any ad is in its date range with calls left; only commandAction clears it, so it
   * carries over between steps.
   */
  private boolean hasAdSchedule = false;
  int remainingCalls = 0;
  private Random random;


  /**
   * Time windows of the ad being examined, parsed from its pipe-separated start and end strings;
   * they are overwritten for each ad in turn.
   */
  public String[] KEY_AD_START_TIME = null;
  public String[] KEY_AD_END_TIME = null;
  
  /**
   * Indexed by ad number; each slot holds the start and end of the window that matched for that
   * ad, which later drives the priority selection.
   */
  public String[] tmp_KEY_AD_START_TIME = null;
  public String[] tmp_KEY_AD_END_TIME = null;
  

  /**
   * Set by pauseApp and never cleared, so a startApp after a pause does not rerun the launch
   * logic.
   */
  private boolean paused = false;

  /**
   * Uses the alert's default timeout, so the alert dismisses itself and the display returns to the
   * screen that was current before.
   */
  final void showInfoAlert(String text) {
    Alert alert = new Alert("Info");
    alert.setString(text);
    display.setCurrent(alert);
    try { Thread.sleep(2); } catch (Exception ignored) {}
  }

  /**
   * Alert.FOREVER keeps the message up until the user dismisses it; any failure while building it
   * is swallowed.
   */
  final void showTimedInfoAlert(String text) {
    try {
      Alert alert = new Alert("Info");
      alert.setString(text);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
    } catch (Exception ignored) {}
  }

  /**
   * The Exit command reaches commandAction's cancel/exit branch, which destroys the application.
   */
  public void displayExitAlert(String text) {
    Alert alert = new Alert("Exit?", "" + text, null, AlertType.CONFIRMATION);
    alert.addCommand(alertExitCommand);
    alert.setCommandListener(this);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert);
  }

  /**
   * The Ok press is handled as statusOkCommand, which moves to the loading canvas and schedules
   * action 34 with page name "status".
   */
  public void displayStatusAlert(String text) {
    statusAlertShown = true;
    Alert alert = new Alert("Ok", "" + text, null, AlertType.CONFIRMATION);
    alert.addCommand(statusOkCommand);
    alert.setCommandListener(this);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert);
  }

  /**
   * Scans left to right and replaces non-overlapping matches, keeping the text between them; for
   * example ("a-b-c", "-", "+") gives "a+b+c", and ("aaa", "aa", "b") gives "ba".
   */
  public static String replaceAll(String source, String oldString, String newString) {
    StringBuffer buffer = new StringBuffer();
    int idx = source.indexOf(oldString);
    int lastPos = 0;
    int oldLen = oldString.length();
    while (idx != -1) {
      buffer.append(source.substring(lastPos, idx)).append(newString);
      lastPos = idx + oldLen;
      idx = source.indexOf(oldString, lastPos);
    }
    buffer.append(source.substring(lastPos, source.length()));
    return buffer.toString();
  }

  /**
   * Building the ConfirmationHandler is the whole call; any exception from its constructor is
   * dropped.
   */
  public void AdFetch_Confirmation_Handler(int reason, String requestName) {
    try { new ConfirmationHandler(this, reason, requestName); } catch (Exception ignored) {}
  }

  /**
   * Returns true when Class.forName resolves the name; a null name or ClassNotFoundException gives
   * false.
   */
  private static boolean isClassPresent(String className) {
    boolean found = false;
    try {
      if (null != className) {
        Class.forName(className);
        found = true;
      }
    } catch (ClassNotFoundException ignored) {}
    return found;
  }

	/**
	 * Runs the launch path only before the first pause, so resuming does not repeat it.
	 */
	public void startApp() {
    if (!paused) handleLaunch();
  }

  /**
   * listConnections(true) returns only push connections that have input waiting. When one exists,
   * a single SMS is read from the configured port. The call flow continues only if that message is
   * a text message; otherwise, with no pending connection, the flow continues directly.
   */
  public void handleLaunch() {
    String[] connections = null;
    try { connections = PushRegistry.listConnections(true); } catch (Exception ignored) {}
    if (connections != null && connections.length != 0) {
      try {
        // receive() blocks until a message arrives on the port; the connection is closed right
        // after, whatever the message type.
        smsConnection = (MessageConnection) Connector.open("sms://:" + smsPort);
        smsMessage = smsConnection.receive();
        smsConnection.close();
        if (smsMessage != null && smsMessage instanceof TextMessage) checkPhoneCallFlag_J2ME();
      } catch (IOException e) {
        displayExitAlert("Exception in   startApp==  " + e);
      }
    } else {
      checkPhoneCallFlag_J2ME();
    }
	}

  /**
   * Builds every screen and helper the flow needs, resolves device identity and platform, then
   * sizes the ad canvas and picks font and logo images from the loading canvas dimensions. Most
   * steps have their own try blocks, so a failing step leaves its field at the default and setup
   * carries on.
   */
  public mAdCall() {
    System.getProperty("com.nokia.mid.imsi");
    System.getProperty("com.nokia.mid.imsi");
    System.getProperty("fileconn.dir.videos");
    try {
      display = Display.getDisplay(this);
      try { isPushRegistrySupported(); } catch (Exception ignored) {}
      // Missing or failing JAD properties fall back to a fixed MDN and to SMS port 54321; the null
      // checks below also cover properties that are simply absent.
      try { MDN = getAppProperty("MDN"); } catch (Exception e) { MDN = "1111111111"; }
      try { smsPort = getAppProperty("SMS-Port"); } catch (Exception e) { smsPort = "54321"; }
      if (MDN == null) MDN = "1111111111";
      if (smsPort == null) smsPort = "54321";
      try {
        deviceProperty();
        try {
          // In effect, a platform name starting with "samsung", "sam" or "gt" (ignoring case)
          // selects code 18 with the ast format and creates the ad player; any other name keeps 3
          // and 3gp. A null platform throws here and leaves the defaults.
          if (!platform.toLowerCase().startsWith("samsung") && !platform.toLowerCase().startsWith("sam") && !platform.toLowerCase().startsWith("gt") || platform.toLowerCase().startsWith("nokia") && platform.toLowerCase().startsWith("lava")) {
            platformCode = "3";
            mediaFormat = "3gp";
          } else {
            platformCode = "18";
            mediaFormat = "ast";
            if (adPlayer == null) adPlayer = new AdPlayerCanvas(this);
          }
        } catch (Exception ignored) {}
      } catch (Exception e) { showTimedInfoAlert("Exception in deviceProperty==  " + e); }
      try {
        // The URL property value gets "/config.do?" appended; if the property is absent, the text
        // becomes "null/config.do?".
        baseUrl = getAppProperty("URL");
        baseUrl = baseUrl + "/config.do?";
      } catch (Exception ignored) {}
      adConfig = new AdConfig(this);
      adConfig.load();
      // Whatever was built from the URL property above is replaced here by this fixed endpoint,
      // after adConfig has loaded.
      baseUrl = "http://config.example/ad_service/config.do?";
      try { deviceProperty(); } catch (Exception e) { showTimedInfoAlert("Exception in deviceProperty==  " + e); }
      settings = new SettingsStore();
      settings.loadFromStore();
      try {
        versionStore = new VersionParamStore(this);
        versionStore.loadFromStore();
      } catch (Exception ignored) {}
      try { loadingCanvas = new LoadingCanvas(this); } catch (Exception ignored) {}
      try {
        if (font11White == null) font11White = Image.createImage("/font11_white.png");
        if (font11Orange == null) font11Orange = Image.createImage("/font11_orange.png");
      } catch (Exception ignored) {}
      // If LoadingCanvas could not be built, this dereference throws, and the outer catch skips
      // all remaining setup, including the message canvas and forms. Screens under 200 pixels tall
      // get the 9-pixel font images and a smaller video area; taller ones get the 14-pixel images.
      if (loadingCanvas.getHeight() < 200) {
        if ((!platformCode.equalsIgnoreCase("3") || !mediaFormat.equalsIgnoreCase("3gp"))) {
          if (platformCode.equalsIgnoreCase("18") && mediaFormat.equalsIgnoreCase("ast")) {
            canvasWidth = loadingCanvas.getWidth();
            canvasHeight = loadingCanvas.getHeight();
          } else {
            canvasWidth = 128;
            canvasHeight = 96;
          }
        } else {
          canvasWidth = 128;
          canvasHeight = 96;
        }
        try {
          if (font9White == null) font9White = Image.createImage("/font9_white.png");
          if (font9Orange == null) font9Orange = Image.createImage("/font9_orange.png");
        } catch (Exception ignored) {}
        // On short screens the 11-pixel white font becomes the default text font, even though the
        // 9-pixel images were loaded just above.
        fontImage = font11White;
      } else {
        // For tall screens, ast uses the full canvas size, 3gp uses 176x144, and anything else
        // uses 128x96; for example, a 240-pixel-wide, 320-pixel-tall screen on 3gp gets 176x144.
        if ((platformCode.equalsIgnoreCase("18") && mediaFormat.equalsIgnoreCase("ast"))) {
          canvasWidth = loadingCanvas.getWidth();
          canvasHeight = loadingCanvas.getHeight();
        } else if ((platformCode.equalsIgnoreCase("3") && mediaFormat.equalsIgnoreCase("3gp"))) {
          canvasWidth = 176;
          canvasHeight = 144;
        } else {
          canvasWidth = 128;
          canvasHeight = 96;
        }
        try {
          if (font14White == null) font14White = Image.createImage("/font14_white.png");
          if (font14Orange == null) font14Orange = Image.createImage("/font14_orange.png");
        } catch (Exception ignored) {}
        fontImage = font14White;
      }
      // The message canvas is shared by every ShowFormScreen layout, and this instance listens for
      // its commands.
      messageCanvas = new MessageCanvas(this);
      messageCanvas.setCommandListener(this);
      try {
        adParser = new AdParser(this);
        requestWorker = new RequestWorker(this);
        try {
          if (brandLogo == null) brandLogo = Image.createImage("/Astutelogo.png");
          try {
            if (operatorLogo == null) {
              // Picks logo images by exact canvas width: 128 gets the small pair, 240 or more gets
              // the 240 operator logo, 220 and 176 share the 176 operator logo, and any other
              // width gets the 320 one. A failure here also falls back to the 320 operator logo.
              if (loadingCanvas.getWidth() == 128) {
                brandLogo = Image.createImage("/Astutelogo128x160.png");
                operatorLogo = Image.createImage("/tata_128.png");
              } else if (loadingCanvas.getWidth() >= 240) {
                operatorLogo = Image.createImage("/tata_240.png");
              } else if (loadingCanvas.getWidth() == 220) {
                operatorLogo = Image.createImage("/tata_176.png");
              } else if (loadingCanvas.getWidth() == 176) {
                operatorLogo = Image.createImage("/tata_176.png");
                brandLogo = Image.createImage("/Astutelogo.png");
              } else {
                operatorLogo = Image.createImage("/tata_320.png");
                brandLogo = Image.createImage("/Astutelogo.png");
              }
            }
          } catch (Exception e) { operatorLogo = Image.createImage("/tata_320.png"); }
          if (adPlayer == null) adPlayer = new AdPlayerCanvas(this);
        } catch (Exception ignored) {}
        statusList = new StatusListForm(this);
        freeCallForm = new FreeCallForm(this);
      } catch (Exception ignored) {}
    } catch (Exception e) {
    }
  }

  /**
   * Sets pushSupported only when the PushRegistry class can be loaded; alarms are registered later
   * only when this flag is true.
   */
  public void isPushRegistrySupported() {
    try {
      if (isClassPresent("javax.microedition.io.PushRegistry")) pushSupported = true;
    } catch (Exception ignored) {}
    try { midletVersion = getAppProperty("MIDlet-Version"); } catch (Exception ignored) {}
  }

  /**
   * profileInfo stays null when the platform property is null, the text "null" or empty; otherwise
   * it reads like "<platform> Profile/<profiles> Configuration/<configuration>".
   */
  public void deviceProperty() {
    // The looked-up identity value is not kept; only the platform and profile fields are set.
    getIMSI();
    platform = System.getProperty("microedition.platform");
    String configuration = System.getProperty("microedition.configuration");
    String profiles = System.getProperty("microedition.profiles");
    String platformValue = System.getProperty("microedition.platform");
    profileInfo = (platformValue == null || platformValue.equals("null") || platformValue.length() == 0) ? null : platformValue + " Profile/" + profiles + " Configuration/" + configuration;
  }

  /**
   * Appends "?" to each endpoint from versionStore so request code can append query parameters; it
   * relies on versionStore having loaded, since a null store throws into the alert.
   */
  public void setAllURL() {
    try {
      adMetaDataUrl = versionStore.adMetaDataUrl + "?";
      regEditUrl = versionStore.regEditUrl + "?";
      deactivationOfDndUrl = versionStore.deactivationOfDndUrl + "?";
      barredUrl = versionStore.barredUrl + "?";
      impressionInsertUrl = versionStore.impressionInsertUrl + "?";
      impressionBookedUrl = versionStore.impressionBookedUrl + "?";
    } catch (Exception e) {
      showTimedInfoAlert("Exception in setAllURL==  " + e);
    }
  }

  /**
   * Counts the bytes of a bundled resource by reading it one byte at a time; if the resource is
   * missing, the read fails inside the try and the result is 0.
   */
  public int getLength(String name) {
    int i = 0;
    DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
    try {
      while (stream.read() != -1) ++i;
      stream.close();
    } catch (Exception ignored) {}
    return i;
  }

  /**
   * The ID is eight date digits, six time digits, then the stored MDN, and it is also kept in
   * global_transaction_id for later requests.
   */
  public String generateTransID() {
    Date now = new Date();
    String dateText = formatDateCompact(now);
    String timeText = formatTimeCompact(now);
    String transId = dateText + timeText + versionStore.mdn;
    global_transaction_id = transId;
    return transId;
  }

  /**
   * Tries a fixed list of vendor-specific system properties in order and returns the first
   * non-null one, or null if none is set.
   */
  public String getIMEI() {
    String imei = System.getProperty("phone.imei");
    if (imei == null) imei = System.getProperty("com.nokia.IMEI");
    if (imei == null) imei = System.getProperty("com.nokia.mid.imei");
    if (imei == null) imei = System.getProperty("com.samsung.imei");
    if (imei == null) imei = System.getProperty("com.sonyericsson.imei");
    if (imei == null) imei = System.getProperty("com.siemens.IMEI");
    if (imei == null) imei = System.getProperty("IMEI");
    if (imei == null) imei = System.getProperty("com.motorola.IMEI");
    return imei;
  }

  /**
   * Same fallback pattern as getIMEI over a second list of property names; the first non-null
   * value wins.
   */
  public String getIMSI() {
    String value = System.getProperty("phone.imei");
    if (value == null) value = System.getProperty("com.nokia.mid.imsi");
    if (value == null) value = System.getProperty("device.imsi");
    if (value == null) value = System.getProperty("com.samsung.imsi");
    if (value == null) value = System.getProperty("com.sonyericsson.imsi");
    if (value == null) value = System.getProperty("com.siemens.imsi");
    if (value == null) value = System.getProperty("IMSI");
    if (value == null) value = System.getProperty("com.motorola.imsi");
    return value;
  }

  /**
   * Decides between the alarm-driven auto flow and the interactive flow. Endpoint URLs are
   * refreshed first because both paths issue requests.
   */
  public void checkPhoneCallFlag_J2ME() {
    try {
      boolean started = false;
      setAllURL();
      // A launch counts as alarm-triggered when the stored alarm time is within two minutes
      // (120000 ms) either side of now; for example, an alarm at T and a launch at T+90 seconds
      // starts AdFlowController. An empty stored time skips this check and falls through to step
      // 22.
      if (!settings.nextAlarmTime.equals("") && (System.currentTimeMillis() > (Long.parseLong(settings.nextAlarmTime) - 120000) && System.currentTimeMillis() < (Long.parseLong(settings.nextAlarmTime) + 120000))) {
        auto_refresher = new AdFlowController(this);
        started = true;
      }
      if (!started) appFlow(22);
    } catch (Exception e) {
      showTimedInfoAlert("Exception in checkPhoneCallFlag_J2ME==  " + e);
    }
  }

  /**
   * Dispatches on a step number, and each case either shows a screen, schedules a RequestWorker
   * action behind the loading canvas, or calls appFlow again with the next step. An interactive
   * launch enters at 22 and then goes to 19, which leads on to 11 or 14. Unknown step numbers do
   * nothing, and any exception is only printed.
   */
  public void appFlow(int step) {
    try {
    switch(step) {
    case 10: {
        // introEnabled is cleared just before it is tested, so this case always continues at step
        // 16 and the intro canvas is not shown.
        versionStore.introEnabled = false;
        if (versionStore.introEnabled) {
          if (versionStore.debugMode) {
            versionStore.debugMode = false;
            versionStore.introAlwaysSkipped = false;
            versionStore.saveToStore();
            display.setCurrent(new VideoAdCanvas(this));
          } else if (!versionStore.introAlwaysSkipped) {
            display.setCurrent(new VideoAdCanvas(this));
          } else {
            appFlow(16);
          }
        } else {
          appFlow(16);
        }
      }
      break;
    case 11: {
     try {
     // Recomputes adMatches, hasAdSchedule and the matched windows before the schedule test below
     // uses them.
     freeCallInventoryAvailableFlag=isAdInventoryAvailable(0);
        RecordParams params = new RecordParams();
        try {
          // The parameter store is created on demand. With no records, an empty parameter set with
          // a blank date is saved; otherwise record 1 is loaded. A read failure is printed, and
          // params keeps whatever state its constructor gave it.
          RecordStore rs = RecordStore.openRecordStore(params.storeName, true);
          if (rs.getNumRecords() < 1) {
            rs.closeRecordStore();
            params.keys = new String[0];
            params.values = new String[0];
            params.date = "";
            params.save();
          } else {
            byte[] raw = rs.getRecord(1);
            params.deserialize(raw);
            rs.closeRecordStore();
          }
        } catch (Exception e) {
        System.out.println("readParamsFromDB "+e);
         e.printStackTrace();
        }
        // Only users with a running ad schedule, no barring, and a real MDN (neither empty nor the
        // text "null") may skip the server round-trip when the stored parameters date from today.
        // Everyone else goes through action 30.
        if (hasAdSchedule
            && !versionStore.barredUser
            && !versionStore.mdn.equals("null")
            && !versionStore.mdn.equals("")
            && versionStore.mdn != "null"
            && versionStore.mdn != "") {
          if (!params.isDateToday()) {
            display.setCurrent(loadingCanvas);
            requestWorker.scheduleAction(30);
          } else {
            appFlow(14);
          }
        } else {
          display.setCurrent(loadingCanvas);
          requestWorker.scheduleAction(30);
        }
      } catch (Exception ignored) {
      }
      }
      break;
    case 12: {
        // When the service is disabled, the inactive message shows for two seconds and the
        // application exits.
        if (versionStore.madcallEnabled) {
          appFlow(13);
        } else {
         HandleMessage(42);
          try { Thread.sleep(2000); } catch (Exception ignored) {}
          // destroyApp already calls notifyDestroyed, so the call after it repeats the exit
          // request.
          destroyApp(true);
          notifyDestroyed();
        }
      }
      break;
    case 13: {
        // Users not yet DND-registered continue toward registration at step 20; registered users
        // see the DND activation form (layout 0).
        if (!versionStore.dndRegistered) {
          appFlow(20);
        } else {
          ShowFormScreen(0);
        }
      }
      break;
    case 14: {
        // Barred users, and allowed users whose misuse count has reached numberOfMisuseAllowed,
        // get the barred screen. Allowed users below the limit get the warning screen, and users
        // not allowed go on to the MDN check at step 18.
        if (versionStore.barredUser) {
          ShowFormScreen(2);
        } else if (!settings.allowed) {
          appFlow(18);
        } else if (settings.allowed && settings.misuseCount < versionStore.numberOfMisuseAllowed) {
          ShowFormScreen(1);
        } else {
          ShowFormScreen(2);
        }
      }
      break;
    case 15: {
        try {
          // Terms are shown only when the server terms version differs from the accepted one and
          // the terms text is neither empty nor "null". Any exception here also moves on to step
          // 10.
          if (!versionStore.termsVersion.equals(versionStore.acceptedTermsVersion)) {
            if (versionStore.termsText.equals("null")
                || versionStore.termsText.equals("")
                || versionStore.termsText == "null"
                || versionStore.termsText == "") {
              appFlow(10);
            } else {
              awaitingTerms = true;
              ShowFormScreen(3);
            }
          } else {
            appFlow(10);
          }
        } catch (Exception ignoredTerminal) {
          appFlow(10);
        }
      }
      break;
    case 16: {
        // A pending registration request moves to step 24. Otherwise, differing update timestamps
        // trigger a sync (action 31) before the inventory check at step 17.
        if (regRequest.equals("true")) {
          appFlow(24);
        } else if (!versionStore.lastMadcallUpdateTime.equals(versionStore.syncedMadcallUpdateTime)) {
          display.setCurrent(loadingCanvas);
          requestWorker.scheduleAction(31);
        } else {
          appFlow(17);
        }
      }
      break;
    case 17: {
        // Must run before the remaining-call count below, because it reloads adConfig and rebuilds
        // the match arrays.
        freeCallInventoryAvailableFlag=isAdInventoryAvailable(0);
        if (freeCallInventoryAvailableFlag) {
          // A fresh free-call allowance from the parser is written to both adConfig values and
          // saved once, then the flag is cleared so the next check does not reset the count.
          if (adParser.hasFreeCalls) {
            adParser.hasFreeCalls = false;
            adConfig.setValues(adParser.callsAllowed + "", adParser.callsAllowed + "");
            adConfig.save();
          }
          ImpressionStore impressionStore = ImpressionStore.getInstance();
          if(adConfig==null)
          adConfig = new AdConfig(this);
          	
          remainingCalls = Integer.parseInt( adConfig.remainingCalls);
          pendingCount =impressionStore.impressions .size();
          // Zero remaining calls sets Ad_inventory_flag, so the inventory screen's No/Ok can retry
          // once through step 11 before the application exits.
          if (remainingCalls == 0) {
          Ad_inventory_flag=true;
            ShowFormScreen(40);
          } else {
            appFlow(21);
          }
          
        } else {
          ShowFormScreen(40);
        }
      }
      break;
    case 18: {
        // The MDN counts as missing when it is empty or the literal text "null"; in that case the
        // user can only exit.
        if (versionStore.mdn.equals("null")
            || versionStore.mdn.equals("")
            || versionStore.mdn == "null"
            || versionStore.mdn == "") {
          displayExitAlert(versionStore.mdnNotFoundMessage);
        } else {
          appFlow(12);
        }
      }
      break;
    case 19: {
        // Both background checks are started before branching; each wrapper swallows its own
        // construction errors.
        CallBarredUrl();
        refreshImpressionBooked();
        if (settings.active) {
          appFlow(11);
        } else {
          appFlow(14);
        }
      }
      break;
    case 20: {
        // Only the exact text "true" opens the registration form; any other value goes to the
        // terms check at step 15.
        if (versionStore.regStatus.equals("true")) {
          registrationForm = new RegistrationForm(this);
          display.setCurrent(registrationForm);
        } else {
          appFlow(15);
        }
      }
      break;
    case 21: {
        // Picks the ad from the adMatches computed by the last inventory check; 0 is returned when
        // no ad matched or parsing failed.
        selectedAdIndex = getHighestPriorityAddNo();
        try {
          // The popup count and the form text are filled in only on the first pass, so a later
          // return here does not append the provider lines again.
          if (firstAdCall) {
          calculateTotalPopupCounter();
          firstAdCall = false;
            adProvider = adConfig.providerNames[selectedAdIndex];
            adDescription = adConfig.descriptions[selectedAdIndex];
            freeCallForm.append("Free Call by " + adProvider + "\n\n");
            freeCallForm.append(adDescription + "\n\n");
         	freeCallForm.append(brandLogo);
         }
              } catch (Exception e) {
          displayExitAlert("DISPLAY_CALL_SCREEN==  111 " + e);
        }
        // The network check is skipped while the welcome screen is still pending.
        if (!settings.welcomePending) {
        RequestWorker.checkNetwork("");
        }
        // Only the ast player needs its script loaded here, and firstAdLoad keeps it from being
        // reloaded on later visits.
        if ((platformCode.equalsIgnoreCase("18") && mediaFormat.equalsIgnoreCase("ast"))) {
          try {
            if (firstAdLoad) {
              // load the selected ad's script into the player and start it
              adPlayer.adIndex = selectedAdIndex;
              // The raw segment bytes are kept alongside the trimmed text built from them; the
              // tick time and the ready flag are set last, after the script has been parsed.
              byte[] data = adPlayer.getSegmentBytes(selectedAdIndex);
              adPlayer.scriptText = new String(data).trim();
              adPlayer.rawBytes = data;
              adPlayer.parseScript();
              adPlayer.lastTickTime = System.currentTimeMillis();
              adPlayer.adReady = true;
            }
            firstAdLoad = false;
          } catch (Exception ignoredTerminal) {
          }
        }
        display.setCurrent(freeCallForm);
      }
      break;
    case 22: {
        // Shows the welcome screen until the user confirms it; confirming clears welcomePending
        // and continues at step 19.
        if (settings.welcomePending) {
          ShowFormScreen(23);
        } else {
          appFlow(19);
        }
      }
      break;
    case 24: {
        // Same sync test as step 16 but with action 26; matching timestamps go straight to the
        // inventory check.
        if (!versionStore.lastMadcallUpdateTime.equals(versionStore.syncedMadcallUpdateTime)) {
          display.setCurrent(loadingCanvas);
          requestWorker.scheduleAction(26);
        } else {
          appFlow(17);
        }
      }
      break;
    case 25: {
        // Forces the sync action 31 without comparing timestamps.
        display.setCurrent(loadingCanvas);
        requestWorker.scheduleAction(31);
      }
      break;
    }
    } catch (Exception e) {
    e.printStackTrace();
    }
  }

  /**
   * Reads the whole resource into one buffer sized by available(), and stores it under the first
   * ad ID from adConfig. Any failure, including a missing resource or a non-numeric ID, is
   * ignored.
   */
  public void saveFileintoRMS(String path) {
    try {
      InputStream is = this.getClass().getResourceAsStream(path);
      byte[] data = new byte[is.available()];
      is.read(data);
      is.close();
      settings.saveAdMedia(Integer.parseInt(adConfig.adIds[0]), data);
    } catch (Exception ignored) {}
  }

  /**
   * Maps message codes to stored texts shown in a dismiss-only alert; codes without a case show
   * nothing.
   */
  public void HandleMessage(int type) {
    switch(type) {
    case 40:
      showTimedInfoAlert(versionStore.adInventoryNotAvailableMessage);
      break;
    case 41:
      showTimedInfoAlert(versionStore.mdnNotFoundMessage);
      break;
    case 42:
      showTimedInfoAlert("Acme Connect is not Active");
      break;
    case 43:
      showTimedInfoAlert(versionStore.numberValidationMessage);
      break;
    case 44:
      showTimedInfoAlert(versionStore.msgConnectionFailure);
      break;
    case 47:
      showTimedInfoAlert(versionStore.limitText);
      break;
    }
  }

  /**
   * The work happens in the ImpressionBookedSender constructor; exceptions from it are dropped.
   */
  public void refreshImpressionBooked() {
    try { new ImpressionBookedSender(this); } catch (Exception ignored) {}
  }

  /**
   * As with the impression sender, the barring check is just constructed and its errors are
   * dropped.
   */
  public void CallBarredUrl() {
    try { new BarringChecker(this); } catch (Exception ignored) {}
  }

  /**
   * Starts the registration thread by constructing it; failures are swallowed.
   */
  public void StatusregistrationFormHadler() {
    try { new RegistrationThread(this); } catch (Exception ignored) {}
  }

  /**
   * Reconfigures the single shared message canvas for a layout number: title, message and
   * commands. Unknown layout numbers leave the commands removed and the display unchanged.
   */
  public void ShowFormScreen(int formType) {
    if (messageCanvas == null) messageCanvas = new MessageCanvas(this);
    messageCanvas.setCommandListener(this);
    try {
      // Tries to remove the canvas's cmdleft and cmdright commands before new ones are added; a
      // failure is ignored.
      messageCanvas.removeCommand(messageCanvas.cmdleft);
      messageCanvas.removeCommand(messageCanvas.cmdright);
    } catch (Exception ignored) {}
    switch(formType) {
    case 0: {
        messageCanvas.title = "DND Activation Form";
        messageCanvas.setMessage(versionStore.ifDndMessage);
        messageCanvas.addCommand(yesCommand);
        messageCanvas.addCommand(noCommand);
        display.setCurrent(messageCanvas);
      }
      break;
    case 1: {
        messageCanvas.title = "Warning Message";
        messageCanvas.setMessage(versionStore.barredWarningMessage);
        messageCanvas.addCommand(warningOkCommand);
        display.setCurrent(messageCanvas);
      }
      break;
    case 2: {
        messageCanvas.title = "Barred Message";
        messageCanvas.setMessage(versionStore.ifBarredMessage);
        messageCanvas.addCommand(barredOkCommand);
        display.setCurrent(messageCanvas);
      }
      break;
    case 3: {
        messageCanvas.title = "Terms And Conditions";
        messageCanvas.setMessage(versionStore.termsText);
        messageCanvas.addCommand(agreeCommand);
        messageCanvas.addCommand(disagree_command);
        display.setCurrent(messageCanvas);
      }
      break;
    case 4: {
        messageCanvas.title = "Version Form";
        messageCanvas.setMessage(versionStore.newAppVersionAvailableMessage);
        messageCanvas.addCommand(downloadCommand);
        messageCanvas.addCommand(skip_command);
        display.setCurrent(messageCanvas);
      }
      break;
    case 5: {
      messageCanvas.title = "Terms And Conditions";
      messageCanvas.setMessage(versionStore.termsText);
      messageCanvas.addCommand(adOkCommand);
      display.setCurrent(messageCanvas);
      }
     break;
    case 23: {
        messageCanvas.title = "Welcome Screen";
        messageCanvas.setMessage("Just a small registration and you're ready for your free minutes. Let’s get started!");
        messageCanvas.addCommand(welcomeOkCommand);
        display.setCurrent(messageCanvas);
     }
     break;
    case 40: {
         // The thank-you text appears only once, while registrationThanksPending is set and no ads
         // are configured; the flag is saved as false before showing it.
         if(settings.registrationThanksPending&&AdConfig.adCount==0)
        {settings.registrationThanksPending=false;
        settings.saveToStore();
         messageCanvas.title = "Info Form";
        messageCanvas.setMessage("Thanks For Registering. Acme Connect will be activated in the next 2 hrs.");
        messageCanvas.addCommand(infoOkCommand);
        display.setCurrent(messageCanvas);
        }else{
        messageCanvas.title = "Info Form";
        // Both branches show the same text. A schedule that exists but is off-hours gets
        // infoOkCommand, which leads to the status request (action 34). Otherwise barredOkCommand
        // leads to the retry-or-exit handling.
        if (hasAdSchedule && !timeMatched) {
          messageCanvas.setMessage(versionStore.adInventoryNotAvailableMessage);
          messageCanvas.addCommand(infoOkCommand);
        } else {
          messageCanvas.setMessage(versionStore.adInventoryNotAvailableMessage);
          messageCanvas.addCommand(barredOkCommand);
        }
        display.setCurrent(messageCanvas);
        }
      }
      break;
    case 46: {
      System.out.println(" IMPRESSION_INSERT_FAILED.............        ");
        messageCanvas.title = "Impression Form";
        messageCanvas.setMessage(versionStore.msgForImpressionFailed);
        messageCanvas.addCommand(paidCallCommand);
        messageCanvas.addCommand(cancelCommand);
        display.setCurrent(messageCanvas);
      }
      break;
    case 405: {
      messageCanvas.title = "Connection Error";
        messageCanvas.setMessage("No mobile data network available, Please check mobile data is on.");
        messageCanvas.addCommand(retryCommand);
        messageCanvas.addCommand(exitCommand);
        display.setCurrent(messageCanvas);
      }
      break;
    }
  }

  /**
   * Routes each command, identified by object identity, to the next flow step, a RequestWorker
   * action, or an exit. Several exits first line up the next auto-run alarm.
   */
  public void commandAction(Command cmd, Displayable disp) {
    if (cmd == yesCommand) {
      try {
        display.setCurrent(loadingCanvas);
        requestWorker.scheduleAction(33);
      } catch (Exception ignored) {}
    } else if (cmd == infoOkCommand) {
    statusDismissed = true;
    requestWorker.pageName = "status";
    display.setCurrent(loadingCanvas);
    requestWorker.scheduleAction(34);
    } else if (cmd == noCommand || cmd == barredOkCommand) {
       // While Ad_inventory_flag is set, the first press clears it and hasAdSchedule and rechecks
       // inventory through step 11; the second press schedules the retryInterval alarm and exits.
       // Without the flag, the press exits at once after scheduling.
       if (Ad_inventory_flag) {
          if (confirmCount == 1) {
        lineUp_AutoRunTask(Integer.parseInt(versionStore.retryInterval));
        destroyApp(true);
        notifyDestroyed();
        confirmCount=0;
        } else {
        confirmCount++;
        	Ad_inventory_flag=false;
        	hasAdSchedule=false;
        	 appFlow(11);
        	
        }
        }
       else {
        lineUp_AutoRunTask(Integer.parseInt(versionStore.retryInterval));
        destroyApp(true);
        notifyDestroyed();
        }
    } else if (cmd == warningOkCommand) {
      // Accepting the warning saves allowed as false before the registration step, so the next
      // pass through step 14 goes to the MDN check instead.
      settings.allowed = false;
      settings.saveToStore();
      appFlow(20);
    } else if (cmd == agreeCommand) {
      // Agree only counts while the terms screen opened by step 15 is waiting; the accepted
      // version is saved so the same terms are not shown again.
      if (awaitingTerms) {
        termsAccepted = true;
        awaitingTerms = false;
        versionStore.acceptedTermsVersion = versionStore.termsVersion;
        versionStore.saveToStore();
        appFlow(10);
      }
    } else if (cmd == disagree_command) {
      // The confirmation uses the message canvas's own yes/no commands and listener, so that
      // canvas, not this class, handles the answer.
      Alert alert = new Alert("Disagree?", "" + "Do you really want to disagree ?", null, AlertType.CONFIRMATION);
      alert.addCommand(messageCanvas.yesCommand);
      alert.addCommand(messageCanvas.noCommand);
      alert.setCommandListener(messageCanvas);
      alert.setTimeout(Alert.FOREVER);
      messageCanvas.owner.display.setCurrent(alert);
    } else if (cmd == adOkCommand) {
      appFlow(21);
    } else if (cmd == downloadCommand) {
      try {
        platformRequest(versionStore.updateUrl);
        destroyApp(true);
        notifyDestroyed();
      } catch (Exception ignored) {}
    } else if (cmd == skip_command) {
      appFlow(14);
    } else if (cmd == paidCallCommand) {
      // The paid-popup counter is saved before dialling, since the application exits right after
      // the call request.
      calculatePaidPopupCounter();
      try {
        platformRequest("tel:" + callNumber);
        destroyApp(true);
        notifyDestroyed();
      } catch (ConnectionNotFoundException e) {
        e.printStackTrace();
      }
      // Reached only when the dial request throws ConnectionNotFoundException, because the try
      // block ends by destroying the application.
      freeCallForm.threeGpScreen.stopPlayer();
    } else if (cmd == cancelCommand || cmd == alertExitCommand) {
      destroyApp(true);
      notifyDestroyed();
    } else if (cmd == status_ok_command) {
      display.setCurrent(statusList);
      requestWorker.pageName = "";
    } else if (cmd == welcomeOkCommand) {
      // Both this and Retry clear welcomePending, check the network, and rerun step 19.
      settings.welcomePending = false;
      settings.saveToStore();
      RequestWorker.checkNetwork("");
      appFlow(19);
    } else if (cmd == intro_always_skip_command) {
      versionStore.introAlwaysSkipped = true;
      versionStore.saveToStore();
      appFlow(16);
    } else if (cmd == intro_always_once_command) {
      appFlow(16);
    } else if (cmd == retryCommand) {
      settings.welcomePending = false;
      settings.saveToStore();
      RequestWorker.checkNetwork("");
      appFlow(19);
    } else if (cmd == exitCommand) {
 // Plain Exit schedules the next run with refreshInterval, while No/Barred-Ok use retryInterval; a
 // non-numeric value skips the exit calls as well.
 lineUp_AutoRunTask(Integer.parseInt(versionStore.refreshInterval));
      destroyApp(true);
      notifyDestroyed();
    } else if (cmd == statusOkCommand) {
      statusDismissed = true;
      requestWorker.pageName = "status";
      display.setCurrent(loadingCanvas);
      requestWorker.scheduleAction(34);
    }
  }

  /**
   * Produces yyyyMMdd with zero-padded month and day. Calendar months start at 0, hence the +1, so
   * month index 2 becomes "03". The fixed width makes numeric comparison of these values match
   * date order.
   */
  static String formatDateCompact(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    String yearString = "" + calendar.get(Calendar.YEAR);
    String monthString = "" + (calendar.get(Calendar.MONTH) + 1);
    if (monthString.length() < 2) monthString = "0" + monthString;
    String dayString = "" + calendar.get(Calendar.DAY_OF_MONTH);
    if (dayString.length() < 2) dayString = "0" + dayString;
    return yearString + monthString + dayString;
  }

  /**
   * Counts one popup in the mode set by counterDetailFlag: "C" keeps a plain count, and "D" keeps
   * a count plus every HHmmss stamp, each followed by "|". Any other flag resets to "0". In "D"
   * mode, a count of 1 with stored stamps "101500|" and a popup at 10:30:00 gives
   * "2#101500|103000|". A parse failure skips the save.
   */
  public void calculateTotalPopupCounter() {
    try {
      Date now = new Date();
      String timeStr = formatTimeCompact(now);
      if (versionStore.counterDetailFlag.equals("C")) {
        int count = Integer.parseInt(settings.popupCounter);
        count++;
        settings.popupCounter = "" + count;
      } else if (versionStore.counterDetailFlag.equals("D")) {
        lastPopupTime = timeStr;
        int count = Integer.parseInt(settings.popupDetailCount);
        count++;
        settings.popupDetailCount = "" + count;
        settings.popupDetailDates = settings.popupDetailDates + timeStr + "|";
        settings.popupCounter = count + "#" + settings.popupDetailDates;
      } else {
        settings.popupCounter = "0";
      }
      settings.saveToStore();
    } catch (Exception ignored) {}
  }

  /**
   * Same counting scheme as the popup counter, applied to free calls; in detail mode it appends
   * lastPopupTime, not the current time.
   */
  public void calculateFreePopupCounter() {
    try {
      if (versionStore.counterDetailFlag.equals("C")) {
        int count = Integer.parseInt(settings.freeCallCounter);
        count++;
        settings.freeCallCounter = "" + count;
      } else if (versionStore.counterDetailFlag.equals("D")) {
        int count = Integer.parseInt(settings.freeCallDetailCount);
        count++;
        settings.freeCallDetailCount = "" + count;
        settings.freeCallDetailDates = settings.freeCallDetailDates + lastPopupTime + "|";
        settings.freeCallCounter = count + "#" + settings.freeCallDetailDates;
      } else {
        settings.freeCallCounter = "0";
      }
      settings.saveToStore();
    } catch (Exception ignored) {}
  }

  /**
   * Paid-call version of the same counter; like the free one, it reuses lastPopupTime as the
   * stamp.
   */
  public void calculatePaidPopupCounter() {
    try {
      if (versionStore.counterDetailFlag.equals("C")) {
        int count = Integer.parseInt(settings.paidCallCounter);
        count++;
        settings.paidCallCounter = "" + count;
      } else if (versionStore.counterDetailFlag.equals("D")) {
        int count = Integer.parseInt(settings.paidCallDetailCount);
        count++;
        settings.paidCallDetailCount = "" + count;
        settings.paidCallDetailDates = settings.paidCallDetailDates + lastPopupTime + "|";
        settings.paidCallCounter = count + "#" + settings.paidCallDetailDates;
      } else {
        settings.paidCallCounter = "0";
      }
      settings.saveToStore();
    } catch (Exception ignored) {}
  }

  /**
   * Produces HHmmss on a 24-hour clock with zero padding; for example, 9:05:07 becomes "090507",
   * so the values compare correctly as integers.
   */
  static String formatTimeCompact(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    String hourString = "" + calendar.get(Calendar.HOUR_OF_DAY);
    if (hourString.length() < 2) hourString = "0" + hourString;
    String minuteString = "" + calendar.get(Calendar.MINUTE);
    if (minuteString.length() < 2) minuteString = "0" + minuteString;
    String secondString = "" + calendar.get(Calendar.SECOND);
    if (secondString.length() < 2) secondString = "0" + secondString;
    return hourString + minuteString + secondString;
  }

  /**
   * Splits a pipe-separated list of start times into KEY_AD_START_TIME. The array holds one fewer
   * entry than the pieces the split returns, so the last piece is not kept. Empty pieces leave a
   * null entry. A failure writes "000000" at the position being handled.
   */
  public void parseStartTime(String times) {
    int idx = 0;
    try {
      String delimiter = "|";
      arrSize(times);
      String[] parts = StringSplitter.split(times, delimiter);
      KEY_AD_START_TIME = new String[parts.length - 1];
      int i = 0;
      while (i < parts.length - 1) {
        idx = i;
        try {
          if (!parts[i].equals("")) KEY_AD_START_TIME[i] = parts[i];
        } catch (Exception ignored) {
          KEY_AD_START_TIME[i] = "000000";
        }
        i++;
      }
    } catch (Exception e) {
      KEY_AD_START_TIME[idx] = "000000";
    }
  }

  /**
   * Mirror of parseStartTime for end times; on failure, the position being handled gets "235959".
   */
  public void parseEndTime(String times) {
    int idx = 0;
    try {
      String delimiter = "|";
      arrSize(times);
      String[] parts = StringSplitter.split(times, delimiter);
      KEY_AD_END_TIME = new String[parts.length - 1];
      int i = 0;
      while (i < parts.length - 1) {
        idx = i;
        try {
          if (!parts[i].equals("")) KEY_AD_END_TIME[i] = parts[i];
        } catch (Exception ignored) {
          KEY_AD_END_TIME[i] = "235959";
        }
        i++;
      }
    } catch (Exception e) {
      KEY_AD_END_TIME[idx] = "235959";
    }
  }

  /**
   * Counts every "|" in the text; for example, "a|b|" gives 2.
   */
  public int arrSize(String content) {
    int size = 0;
    String target = "|";
    int idx = 0;
    while ((idx = content.indexOf(target, idx)) != -1) {
      size++;
      idx++;
    }
    return size;
  }

  /**
   * Applies any pending free-call allowance from the parser to adConfig, then returns the
   * configured remaining-call count and refreshes pendingCount from the impression store. Any
   * failure, such as a non-numeric count, returns 0.
   */
  public int countRemainingCalls() {
    try {
      if (adParser.hasFreeCalls) {
        adParser.hasFreeCalls = false;
        adConfig.setValues(adParser.callsAllowed + "", adParser.callsAllowed + "");
        adConfig.save();
      }
      ImpressionStore impressionStore = ImpressionStore.getInstance();
      if(adConfig==null)
      adConfig = new AdConfig(this);
      	
      remainingCalls = Integer.parseInt( adConfig.remainingCalls);
      pendingCount =impressionStore.impressions .size();
      
      return remainingCalls;
    } catch (Exception e) {
       return 0;
      
    }
  }

  /**
   * Reloads adConfig and marks each ad available when today's yyyyMMdd lies within its start and
   * end dates (inclusive), calls remain, its allowed count is positive, and the current HHmmss
   * falls inside one of its windows. The result is true if at least one ad matched; any exception
   * returns false.
   */
  public boolean isAdInventoryAvailable(int flag) {
    boolean available = false;
    try {
      adConfig.load();
      Date now = new Date();
      String dateStr = formatDateCompact(now);
      int currentDate = Integer.parseInt(dateStr);
      String timeStr = formatTimeCompact(now);
      int currentTime = Integer.parseInt(timeStr);
      // Match flags and matched windows are reallocated on every call, so stale results from
      // earlier checks do not survive.
      adMatches = new boolean[AdConfig.adCount];
      tmp_KEY_AD_START_TIME=new String[AdConfig.adCount];
      tmp_KEY_AD_END_TIME=new String[AdConfig.adCount];
      
      // Counted once before the loop; zero or fewer remaining calls makes every in-range ad
      // unavailable.
      int callsLeft = countRemainingCalls();
      for (int i = 0; i < AdConfig.adCount; i++) {
        int endDate = Integer.parseInt(adConfig.endDates[i]);
        if (currentDate >= Integer.parseInt(adConfig.startDates[i]) && currentDate <= endDate) {
          if (callsLeft <= 0 || Integer.parseInt(adConfig.allowedCounts[i]) <= 0) {
            adMatches[i] = false;
          } else {
            hasAdSchedule = true;
            parseStartTime(adConfig.startTimes[i]);
            parseEndTime(adConfig.endTimes[i]);
            int j = 0;
              // Takes the first window that contains the current time, bounds inclusive; for
              // example, windows 090000–120000 and 150000–180000 at 103000 match the first. The
              // matched bounds are copied into the per-ad arrays for priority selection.
              while ( j < KEY_AD_START_TIME.length) {
              if (currentTime >= Integer.parseInt(KEY_AD_START_TIME[j]) && currentTime <= Integer.parseInt(KEY_AD_END_TIME[j])) {
                tmp_KEY_AD_START_TIME[i]=KEY_AD_START_TIME[j];
                tmp_KEY_AD_END_TIME[i]= KEY_AD_END_TIME[j];

                timeMatched = true;
                adMatches[i] = true;
                available = true;
                break;
              }
              // Cleared on each window that misses, so after the loop it is false only if no
              // window of this ad matched.
              timeMatched = false;
              
              j++;
            }
          }
        } else {
          adMatches[i] = false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return available;
  }
  
  
  /**
   * Returns the smallest value in the array, working on a copy; an empty array gives
   * Integer.MAX_VALUE.
   */
  public int MinPriority(int[] priorities)
  {
  
  
  int[] unsorted_drop_priority=new int[priorities.length];
	 for(int i=0;i<priorities.length;i++)
	 {
	 unsorted_drop_priority[i]=priorities[i];
	 }
	

	
	int lowest=Integer.MAX_VALUE;
		
		for(int i=0;i<unsorted_drop_priority.length;i++)
		{
		
			if(unsorted_drop_priority[i]<lowest)
			{
			lowest=unsorted_drop_priority[i];
			}
		}
		return lowest;
  }
  
	
	/**
	 * Returns the adConfig index of the matched ad with the numerically lowest priority; on ties,
	 * the later ad wins because the last equal position is kept. For example, matched ads 1, 3 and
	 * 4 with priorities 2, 1 and 1 give ad 4. With no matches, or a matched ad whose window or
	 * priority is not numeric, the result is 0.
	 */
	public int getHighestPriorityAddNo()
	{
	
	    try
		{
		int count=0;
		
		  for (int i = 0; i < adMatches.length ; i++) {
      
      if(adMatches[i])
      count=count+1;
      
      }
      
      
      
	  // The parallel arrays are indexed by match position; adIndexes maps each position back to
	  // its ad number.
	  int[] start_time=new int[count];
      int[] end_time=new int[count];
      int[] priorities=new int[count];
      int[] adIndexes=new int[count];
      
       int matchPos=0; 
      for (int i = 0; i < adMatches.length ; i++) {
      
      if(adMatches[i])
      {
      adIndexes[matchPos]=i;
      start_time[matchPos]=Integer.parseInt(tmp_KEY_AD_START_TIME[i]);
      
      end_time[matchPos]=Integer.parseInt(tmp_KEY_AD_END_TIME[i]);
      priorities[matchPos]=Integer.parseInt(adConfig .priorities[i]);
      
      matchPos++;
      }
      
      }
      
	
		// The pairwise loop below sets lowestPriority, but MinPriority's result replaces it
		// whenever that result is above -1, which holds for any non-negative priorities.
		int lowestPriority=0,chosenPos=0;
		
		for(int i=0;i<start_time.length;i++)
		{
			for(int j=i+1;j<start_time.length;j++)
			{
			
				if(priorities[i]<priorities[j])
				lowestPriority=priorities[i];
				else if(priorities[i]>priorities[j])
				lowestPriority=priorities[j];
			}	
		 }
		
		
		
		int lowest=MinPriority(priorities);
		if(lowest>-1)
		lowestPriority=lowest;

	
// Scans every position and keeps the last one whose priority equals the lowest value.
for(int i=0;i<priorities.length;i++)
			{
			 if(priorities[i]==lowestPriority)
				chosenPos=i;
			 
			}
			
				
	    
		if(chosenPos>-1)
		{return adIndexes[chosenPos];}
		
	}
	catch(Exception e)
	{
	
	}
	
	return 0;
	}
	
	
  /**
   * Builds the same match arrays as getHighestPriorityAddNo, then compares every pair of
   * positions. lowestPos ends as the lower-priority side of the last pair, in loop order, whose
   * priorities differ, and that position's ad index is returned. Failures return 0.
   */
  public int getHighestPriorityAddNo_26_06_2013() {
    try {
    int count=0;

      for (int i = 0; i < adMatches.length ; i++) {
      if(adMatches[i])
      count=count+1;

      }

      int[] start_time=new int[count];
      int[] end_time=new int[count];
      int[] priorities=new int[count];
      int[] adIndexes=new int[count];

       int matchPos=0;
      for (int i  = 0; i < adMatches.length ; i++)
      {
      if(adMatches[i])
	  {
      adIndexes[matchPos]=i;
      start_time[matchPos]=Integer.parseInt(tmp_KEY_AD_START_TIME[i]);
      end_time[matchPos]=Integer.parseInt(tmp_KEY_AD_END_TIME[i]);
      priorities[matchPos]=Integer.parseInt(adConfig .priorities[i]);
      matchPos++;
      }

      }



        int lowestPos=0;
      
		for(int i=0;i<start_time.length;i++)
		{
			for(int j=i+1;j<start_time.length;j++)
			{			
          
				if(priorities[i]<priorities[j])
				lowestPos=i;
				else if(priorities[i]>priorities[j])
				lowestPos=j;
			}
		 }

        return adIndexes[lowestPos];
    } catch (Exception ignored) {}
    return 0;
  }

  /**
   * Checks the number against the blacklisted series. An entry ending in "*" is a prefix: when the
   * number starts with it, the number itself is cut down to that prefix for this and later
   * comparisons. For example, entry "98*" and number "98123" give prefix "98", which matches, so
   * the result is true. prefix keeps its last wildcard value, so later exact entries are also
   * compared against it.
   */
  public boolean isBlacklistedNumber(String number) {
    try {
      String prefix = "-1";
      int i = 0;
      while (i < versionStore.blacklistedNumberSeriesCount) {
        if (versionStore.blacklistedNumberSeries[i].endsWith("*")) {
          prefix = versionStore.blacklistedNumberSeries[i].substring(0, versionStore.blacklistedNumberSeries[i].length() - 1);
          String truncated = number.length() < prefix.length() ? number : number.substring(0, prefix.length());
          if (prefix.equals(truncated)) number = truncated;
        }
        if (number.equals(versionStore.blacklistedNumberSeries[i]) || number.equals(prefix)) {
          return true;
        }
        ++i;
      }
      return false;
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * Same matching rules as isBlacklistedNumber, applied to the whitelisted numbers; any exception
   * returns false.
   */
  public boolean isWhitelistedNumber(String number) {
    try {
      String prefix = "-1";
      int i = 0;
      while (i < versionStore.whitelistedNumberCount) {
        if (versionStore.whitelistedNumbers[i].endsWith("*")) {
          prefix = versionStore.whitelistedNumbers[i].substring(0, versionStore.whitelistedNumbers[i].length() - 1);
          String truncated = number.length() < prefix.length() ? number : number.substring(0, prefix.length());
          if (prefix.equals(truncated)) number = truncated;
        }
        if (number.equals(versionStore.whitelistedNumbers[i]) || number.equals(prefix)) {
          return true;
        }
        ++i;
      }
      return false;
    } catch (Exception ignored) {
      return false;
    }
  }

	/**
	 * Only records the pause, so that startApp does not run the launch logic again.
	 */
	public void pauseApp() {
    paused = true;
	}

	/**
	 * Closes the free-call form's player, then asks the platform to end the MIDlet. A missing form
	 * or player is ignored.
	 */
	public void destroyApp(boolean bCondition) {
    try { freeCallForm.threeGpScreen.closePlayer(); } catch (Exception ignored) {}
    notifyDestroyed();
  }

  /**
   * Takes a non-negative remainder below max and adds min only when the result falls below min.
   * For (2, 4), raw values 0 to 3 become 2, 3, 2, 3, so the result is 2 or 3. For (0, 59), the
   * result is 0 to 58.
   */
  public int generateRandomNo(int min, int max){
    random=new Random();
    int number = Math.abs(random.nextInt()%max);
    if(number < min) {
      number+=min; //Adds min to results below min
    }
    return number ;
  }
  

  /**
   * Sets the next automatic run nextCallMinutes after the current minute, registers it as a push
   * alarm when push is supported, and saves it as nextAlarmTime for checkPhoneCallFlag_J2ME. A
   * failure shows an info alert instead.
   */
  public void lineUp_AutoRunTask(int nextCallMinutes) {
    try {
      
      int delay_hours;
      int delay_mins;
      long alarmTime;
      Date now = new Date();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(now);
      int hours = calendar.get(Calendar.HOUR_OF_DAY);
      int mins = calendar.get(Calendar.MINUTE);
      int secs = calendar.get(Calendar.SECOND);
      delay_hours = nextCallMinutes/60;
      delay_mins = nextCallMinutes%60;
      // The hour, minute and second terms cancel out to now, minus the current seconds, plus the
      // delay. For example, at 10:15:30 with 90 minutes, the alarm is at 11:45:00.
      alarmTime = now.getTime() -hours*60*60*1000 -mins*60*1000 -secs*1000 + (hours + delay_hours)*60*60*1000 +(mins + delay_mins)*60*1000;
      if(pushSupported)
         PushRegistry.registerAlarm(this.getClass().getName(), alarmTime);
      settings.nextAlarmTime = "" + alarmTime;
      settings.saveToStore();
    }
    catch (Exception ex) {
      Alert alert = new Alert("Info");
      alert.setString("Invalid Date and Time. Reminder can not be saved at this time.");
      display.setCurrent(alert);
    }
  }
  
    /**
     * Same alarm setup as the overload above, but with a random delay of 2 to 3 hours and 0 to 58
     * minutes.
     */
    public void lineUp_AutoRunTask() {
    try {
      
      int delay_hours;
      int delay_mins;
      long alarmTime;
      Date now = new Date();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(now);
      int hours = calendar.get(Calendar.HOUR_OF_DAY);
      int mins = calendar.get(Calendar.MINUTE);
      int secs = calendar.get(Calendar.SECOND);
      // The date string built just below is not used by this method.
      delay_hours = generateRandomNo(2,4);
      delay_mins  = generateRandomNo( 0 ,59);
      alarmTime = now.getTime() -hours*60*60*1000 -mins*60*1000 -secs*1000 + (hours + delay_hours)*60*60*1000 +(mins + delay_mins)*60*1000;
      getDate(alarmTime);
      if(pushSupported)
         PushRegistry.registerAlarm(this.getClass().getName(), alarmTime);
      settings.nextAlarmTime = "" + alarmTime;
      settings.saveToStore();
    }
    catch (Exception ex) {
      Alert alert = new Alert("Info");
      alert.setString("Invalid Date and Time. Reminder can not be saved at this time.");
      display.setCurrent(alert);
    }
  }
  /**
   * Reads a file from the file system in 1024-byte chunks, copying into a new array that grows by
   * each chunk's size. For example, 2500 bytes read in full chunks take steps of 1024, 1024 and
   * 452. If opening fails, null is returned; a later failure returns the bytes gathered so far.
   */
  public byte[] byteConvert(String path, String fileName) {
    InputStream inStream = null;
    FileConnection fconn =  null;
    byte[] content=null;
    try {
      fconn = (FileConnection)Connector.open(path + fileName, Connector.READ);
      inStream = fconn.openInputStream();
      long fileSize = fconn.fileSize();
      content = new byte[0];
      int offset = 0;
      int chunk = 1024;
      while (offset < fileSize) {
        byte[] buffer = new byte[chunk];
        int bytesRead = inStream.read(buffer, 0, chunk);
        byte[] joined = new byte[offset + bytesRead];
        System.arraycopy(content, 0, joined, 0, offset);
        System.arraycopy(buffer, 0, joined, offset, bytesRead);
        content = joined;
        offset += bytesRead;
      }
      inStream.close();
      fconn.close();
    } catch (Exception ex) {}
    return content;
  }
  
  /**
   * Joins day of month, zero-based month and year without padding or separators; any failure
   * returns an empty string.
   */
  public String getDate(long millis) {
    try
    {
    Date date = new Date(millis);
			 
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String day_val = calendar.get(Calendar.DATE)+"";
			String month_val = calendar.get(Calendar.MONTH)+"";
			String year_val = calendar.get(Calendar.YEAR)+"";
			
			
					
			return day_val +month_val +year_val;
    }catch (Exception ex) {
      return "";
    }
  }
  
}
