// Stand-in for the phone's SMS service and push registry on MicroEmulator 2.0.4, which has no JSR-120 and whose
// PushRegistry lists no connection. An in-memory SMS centre: it holds the text messages sent to each port, serves
// Connector.open("sms://:<port>") with an SmsConnection that receives them, and answers the MIDP 2.0 PushRegistry:
// listConnections(true) names the registered connections that have a message waiting.
//
// Launch by SMS push, in a test (before the MIDlet starts):
//     SmsCenter sms = SmsCenter.install();
//     sms.registerConnection("sms://:54321", "mAdCall", "*");
//     sms.deliver(54321);
// or from the command line (see the README): java -cp <stubs>:<microemulator.jar>:... -Dsms.text="free call"
//     standin.sms.SmsCenter <org.microemu.app.Main arguments>
// It also keeps the alarms that MicroEmulator's own push registry refuses.
package standin.sms;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.PushRegistryDelegate;
import org.microemu.microedition.io.PushRegistryImpl;

public final class SmsCenter extends ConnectorAdapter implements PushRegistryDelegate {

    private static final String PREFIX = "sms://:";

    private static SmsCenter installed;

    private final Hashtable<Integer, Vector<SmsTextMessage>> inboxes = new Hashtable<Integer, Vector<SmsTextMessage>>();
    private final Vector<String> registrations = new Vector<String>();
    private final Hashtable<String, Long> alarms = new Hashtable<String, Long>();

    /**
     * Makes the emulator use this SMS centre: for the "sms" connection scheme and as the push registry (also when
     * PushRegistry was already in use). Returns the one installed centre.
     */
    public static synchronized SmsCenter install() {
        if (installed == null) {
            installed = new SmsCenter();
        }
        ImplFactory.registerGCF("sms", installed);
        ImplFactory.register(PushRegistryDelegate.class, installed);
        setPushRegistry(installed);
        return installed;
    }

    /** Puts MicroEmulator's own push registry back and drops the "sms" scheme. */
    public static synchronized void uninstall() {
        if (installed != null) {
            ImplFactory.unregistedGCF("sms", installed);
            ImplFactory.register(PushRegistryDelegate.class, PushRegistryImpl.class);
            setPushRegistry(new PushRegistryImpl());
            installed = null;
        }
    }

    // PushRegistry takes its delegate once, when the class is first used; a later install replaces it there too.
    private static void setPushRegistry(PushRegistryDelegate delegate) {
        try {
            Field impl = PushRegistry.class.getDeclaredField("impl");
            impl.setAccessible(true);
            impl.set(null, delegate);
        } catch (Exception e) {
            System.err.println("SmsCenter: cannot set the push registry: " + e);
        }
    }

    /** Queues a text message to a port; a receive() on that port returns it. */
    public synchronized void deliver(int port) {
        Vector<SmsTextMessage> inbox = inboxes.get(port);
        if (inbox == null) {
            inbox = new Vector<SmsTextMessage>();
            inboxes.put(port, inbox);
        }
        inbox.addElement(new SmsTextMessage());
        notifyAll();
    }

    /** How many messages wait for a port. */
    public synchronized int waiting(int port) {
        Vector<SmsTextMessage> inbox = inboxes.get(port);
        return inbox == null ? 0 : inbox.size();
    }

    /** Drops all messages, registrations and alarms. */
    public synchronized void clear() {
        inboxes.clear();
        registrations.clear();
        alarms.clear();
    }

    // Called with the lock held: the next message for the port, or null.
    SmsTextMessage take(int port) {
        Vector<SmsTextMessage> inbox = inboxes.get(port);
        return inbox == null || inbox.isEmpty() ? null : inbox.remove(0);
    }

    // ---- the "sms" connection scheme

    /** "sms://:<port>": a server connection receiving the port's messages. Client connections are not offered. */
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(this, portOf(name));
    }

    private static int portOf(String connection) throws ConnectionNotFoundException {
        if (connection == null || !connection.startsWith(PREFIX)) {
            throw new ConnectionNotFoundException("only server connections sms://:<port> are offered: " + connection);
        }
        try {
            int port = Integer.parseInt(connection.substring(PREFIX.length()));
            if (port >= 0 && port <= 65535) {
                return port;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("bad port in " + connection);
    }

    // ---- PushRegistryDelegate

    public synchronized void registerConnection(String connection, String midlet, String filter)
            throws ClassNotFoundException, IOException {
        // The midlet and filter arguments are ignored and never checked, unlike MIDP 2.0, which
        // throws ClassNotFoundException for a MIDlet class not in the suite.
        portOf(connection);
        if (!registrations.contains(connection)) {
            registrations.addElement(connection);
        }
    }

    /**
     * Always false, and the connection stays registered; MIDP 2.0 removes a registration and
     * returns true.
     */
    public boolean unregisterConnection(String connection) {
        return false;
    }

    /** The registered connections; with available true, only those with a message waiting. */
    public synchronized String[] listConnections(boolean available) {
        Vector<String> found = new Vector<String>();
        for (Enumeration<String> e = registrations.elements(); e.hasMoreElements();) {
            String connection = e.nextElement();
            try {
                if (!available || waiting(portOf(connection)) > 0) {
                    found.addElement(connection);
                }
            } catch (IOException ignored) {
                // registerConnection only keeps valid connections
            }
        }
        return found.toArray(new String[found.size()]);
    }

    /**
     * Always null, even for a registered connection; MIDP 2.0 gives that connection's MIDlet class
     * name.
     */
    public String getMIDlet(String connection) {
        return null;
    }

    /**
     * Always null too; MIDP 2.0 gives a registered connection's filter.
     */
    public String getFilter(String connection) {
        return null;
    }

    /** Records the MIDlet's wake-up time (0 cancels it); returns the time it replaces, or 0. */
    public synchronized long registerAlarm(String midlet, long time) {
        Long previous = time == 0 ? alarms.remove(midlet) : alarms.put(midlet, time);
        return previous == null ? 0 : previous.longValue();
    }

    /** Installs the centre with the JAD's push connection sms://:54321, an SMS waiting there if -Dsms.text is set,
     *  then runs MicroEmulator with the arguments. */
    public static void main(String[] args) throws Exception {
        SmsCenter sms = install();
        sms.registerConnection(PREFIX + 54321, "mAdCall", "*");
        if (System.getProperty("sms.text") != null) {
            sms.deliver(54321);
        }
        org.microemu.app.Main.main(args);
    }
}
