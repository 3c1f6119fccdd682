/*
 * Builds one windowless MicroEmulator runtime per JVM with in-memory record stores, starts a local
 * ad-service server on a copied data folder and routes HTTP through it as a proxy. Tests then call
 * reset for a clean state, start for a new mAdCall, waitFor and press to step through screens, and
 * request to check what reached the server. get must run before everything else, since it creates
 * the server and the runtime that the other static helpers use. Platform requests such as download
 * URLs are recorded in calls instead of being opened.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import adservice.AdServiceStub;

/** MicroEmulator's runtime without a window, the ad-service stand-in, and one mAdCall at a time. */
final class Phone extends Common {
    /**
     * Every URL passed to platformRequest in arrival order; synchronized because the app's threads
     * add to it while tests read it.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    static AdServiceStub server;
    /** The stand-in's data folder: a copy of stubs/adservice that a test may edit. */
    static final File data = new File("target/adservice");
    /**
     * Made once by get and kept for the whole JVM.
     */
    private static Phone phone;

    private Phone(EmulatorContext context) {
        super(context);
    }

    /**
     * Records the URL; returning false tells a MIDP app it need not exit for the request to be
     * handled.
     */
    public boolean platformRequest(String url) {
        calls.add(url);
        return false;
    }

    /** Sets the runtime up once per JVM; the stand-in serves the given data folder. */
    static synchronized Phone get() throws Exception {
        // Only the first call builds anything; later tests get the same runtime, whose state reset
        // clears.
        if (phone == null) {
            copy(new File("stubs/adservice"), data);
            server = AdServiceStub.start(0, data);
            // Pointing the JVM's HTTP proxy at the local server makes the app's HTTP requests
            // reach it whatever host they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The port is read back from the started server, not fixed.
            System.setProperty("http.proxyPort", "" + server.port());
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private DeviceDisplay deviceDisplay;
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                // The device display is built lazily, on the first request, and only once.
                public synchronized DeviceDisplay getDeviceDisplay() {
                    if (deviceDisplay == null) deviceDisplay = new J2SEDeviceDisplay(this);
                    return deviceDisplay;
                }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                // Forwards to the Phone instance, which records the URL.
                public boolean platformRequest(String url) { return phone.platformRequest(url); }
            };
            phone = new Phone(context);
            // "--rms memory" makes record stores live in memory, which reset relies on when it
            // casts the manager to delete them.
            phone.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            phone.getRecordStoreManager().init(phone);
            // Reads the app's descriptor from the project source.
            phone.jad.read(new FileInputStream("src/main/jad/mAdCall.jad"));
        }
        return phone;
    }

    /** Fresh RMS, no recorded calls, the server's data folder and log reset. */
    void reset() throws Exception {
        ((MemoryRecordStoreManager) getRecordStoreManager()).deleteStores();
        // Deleting and recopying the data folder undoes any edit a previous test made to the
        // server's files.
        calls.clear();
        delete(data);
        copy(new File("stubs/adservice"), data);
        server.log.clear();
        // Turns chunked replies off again in case a test switched them on.
        server.chunked = false;
    }

    private static void delete(File f) {
        // listFiles is null for a plain file, so only directories recurse; children go before
        // their parent.
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    /**
     * Copies recursively and overwrites existing files; files ending in .java are left out.
     */
    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) copy(f, t);
            else if (!f.getName().endsWith(".java")) Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Replaces text in one of the stand-in's data files. */
    static void edit(String file, String from, String to) throws Exception {
        File f = new File(data, file);
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // Failing when the text is absent keeps a test from silently running against unedited
        // data.
        if (!text.contains(from)) throw new AssertionError(from + " not in " + file);
        // Replaces every occurrence, not only the first.
        Files.write(f.toPath(), text.replace(from, to).getBytes("UTF-8"));
    }

    /** Constructs and starts mAdCall the way the emulator does. */
    mAdCall start() throws Exception {
        // A MIDlet context is set on this thread while the MIDlet is constructed and cleared right
        // after.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        mAdCall m = new mAdCall();
        // Registering it as current is what exited later watches.
        MIDletBridge.setCurrentMIDlet(m);
        MIDletBridge.setThreadMIDletContext(null);
        // startApp runs on the test thread through the bridge, as the emulator would call it.
        MIDletBridge.getMIDletAccess(m).startApp();
        return m;
    }

    /** The screen shown once pending display changes have run. */
    static Displayable current(mAdCall m) throws Exception {
        // callSerially runs after display changes already queued, so counting down here means they
        // have been applied.
        final CountDownLatch done = new CountDownLatch(1);
        m.display.callSerially(new Runnable() {
            public void run() { done.countDown(); }
        });
        // If five seconds pass without that, the screen is read anyway.
        done.await(5, TimeUnit.SECONDS);
        return m.display.getCurrent();
    }

    /** Waits until the current screen's title or message canvas title is the given text. */
    static Displayable waitFor(mAdCall m, String title, long millis) throws Exception {
        // Polls every 50 ms until the deadline, then fails naming the last title seen.
        long end = System.currentTimeMillis() + millis;
        Displayable d = null;
        boolean seen = false;
        while (System.currentTimeMillis() < end) {
            d = current(m);
            boolean match = title.equals(titleOf(m, d));
            // the message canvas takes its title before its text: there a match counts once it has held for one pause
            if (match && (seen || d != m.messageCanvas)) return d;
            seen = match;
            Thread.sleep(50);
        }
        throw new AssertionError("waited for '" + title + "', screen is '" + titleOf(m, d) + "'");
    }

    /**
     * The message canvas keeps its title in a field of its own, not in the Displayable title.
     */
    static String titleOf(mAdCall m, Displayable d) {
        if (d == null) return null;
        if (d == m.messageCanvas) return m.messageCanvas.title;
        return d.getTitle();
    }

    /** Presses the command with this label on the screen, as its soft key would. */
    static void press(Displayable d, String label) throws Exception {
        // The message canvas draws its own soft labels, so pressing is a key event: the left
        // command with -6, the right with -7.
        if (d instanceof MessageCanvas) {
            MessageCanvas c = (MessageCanvas) d;
            if (c.cmdleft != null && c.cmdleft.getLabel().equals(label)) c.keyPressed(-6);
            else if (c.cmdright != null && c.cmdright.getLabel().equals(label)) c.keyPressed(-7);
            else throw new AssertionError("no " + label + " on " + c.title);
            return;
        }
        // Displayable's command list and listener are not public, so they are reached by
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        // The first command with the label wins, and its listener runs on the calling thread.
        for (Object o : (Vector) commands.invoke(d)) {
            Command c = (Command) o;
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + d.getTitle());
    }

    /** The first run up to the free-call form, the registration filled with John / Pune. */
    static Form firstRun(mAdCall m) throws Exception {
        // Asserts the welcome text, then answers each screen in order: Ok, Ok, the two
        // registration fields, Submit, Agree.
        Displayable welcome = Phone.waitFor(m, "Welcome Screen", 5000);
        assertTrue(text(welcome).contains("Just a small registration and you're ready for your free minutes"));
        Phone.press(welcome, "Ok");
        Phone.press(Phone.waitFor(m, "Warning Message", 10000), "Ok");
        Form reg = (Form) Phone.waitFor(m, "Registration Form", 5000);
        ((TextField) reg.get(1)).setString("John");
        ((TextField) reg.get(2)).setString("Pune");
        Phone.press(reg, "Submit");
        Phone.press(Phone.waitFor(m, "Terms And Conditions", 10000), "Agree");
        // The free-call form may take up to 20 seconds to appear, while the ads sync.
        return (Form) Phone.waitFor(m, "Free Call", 20000);
    }

    /** The text on the screen: an alert's string or the message canvas's lines. */
    static String text(Displayable d) throws Exception {
        // Anything that is not an Alert is taken as the message canvas.
        if (d instanceof Alert) return ((Alert) d).getString();
        // Only the first numLines entries of lines hold text; they are joined without separators
        // and trimmed.
        String[] lines = (String[]) field(d, MessageCanvas.class, "lines");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < (Integer) field(d, MessageCanvas.class, "numLines"); i++) b.append(lines[i]);
        return b.toString().trim();
    }

    /**
     * Reads a private field declared on the given class, not on a subclass.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits for a request with the given path to reach the server. */
    static AdServiceStub.Request request(String path, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (server.log) {
                for (AdServiceStub.Request r : server.log) {
                    if (r.path.endsWith(path)) return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request to " + path + " in " + server.log);
    }
}
