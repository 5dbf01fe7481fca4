package com.mirora.map;

import java.io.*;
import java.lang.reflect.*;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.classloader.*;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.*;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Headless MicroEmulator for JUnit. The app's classes are loaded from target/classes by the emulator's instrumenting
 * MIDletClassLoader, so they differ from the ones this test sees: reach them with call/get (MIDP types are shared).
 * Records in memory, app properties from app.jad, HTTP via the JVM proxy to the stand-in map server on loopback.
 */
public final class MidpEnv {

    /** App properties (getAppProperty), from app.jad. */
    public static final Properties APP = new Properties();
    /** URLs given to platformRequest (dialling, downloads). */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** The device's screen: each repaint the app asks for is painted into its display image. */
    public static final DisplayComponent SCREEN = new NoUiDisplayComponent();
    /** MIDlets that called notifyDestroyed. */
    public static final List<MIDlet> DESTROYED = new CopyOnWriteArrayList<>();

    /** Record stores of the app started last; each app (class loader) keeps its own, so the threads of an app left
     *  running by an earlier test cannot write into the next one's stores. */
    private static RecordStoreManager records;
    /**
     * Keyed by class loader, so each app run finds its own stores, even from threads an earlier
     * test left running.
     */
    private static final Map<ClassLoader, RecordStoreManager> storesOf = new ConcurrentHashMap<>();
    private static MicroEmulator emulator;
    private static MIDletClassLoader loader;
    private static int serverPort = -1;

    /** Sets up device, emulator, proxy + server and the MIDlet class loader, once. */
    public static synchronized void init() {
        // Set up once per JVM; later calls return at once.
        if (loader != null) {
            return;
        }
        // The midp.jad property overrides the path.
        try (Reader jad = new InputStreamReader(new FileInputStream(System.getProperty("midp.jad", "app.jad")), "UTF-8")) {
            APP.load(jad);
            startServer();
            EmulatorContext context = new EmulatorContext() {
                final InputMethod input = new J2SEInputMethod();
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return SCREEN; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return MidpEnv.class.getResourceAsStream(name); }
                // Records the URL and always answers false, so nothing is opened.
                public boolean platformRequest(String url) { return REQUESTS.add(url) && false; }
            };
            DeviceImpl device = DeviceImpl.create(context, MidpEnv.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class);
            DeviceFactory.setDevice(device);
            MIDletSystemProperties.setDevice(device);
            MIDletSystemProperties.initContext();
            emulator = new MicroEmulator() {
                // Callers without app code on the stack get the stores of the app started last.
                public RecordStoreManager getRecordStoreManager() { return storesOf.getOrDefault(appLoader(), records); }
                public Launcher getLauncher() { return null; }
                public String getAppProperty(String key) { return APP.getProperty(key); }
                // The app asks with a leading slash; the class loader wants the name without it.
                public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name.replaceFirst("^/", "")); }
                public void notifyDestroyed(MIDletContext c) { DESTROYED.add(c.getMIDlet()); }
                public void destroyMIDletContext(MIDletContext c) { }
                // 1 grants every permission, so no permission prompt blocks a test.
                public int checkPermission(String permission) { return 1; }
                public boolean platformRequest(String url) { return REQUESTS.add(url) && false; }
            };
            MIDletBridge.setMicroEmulator(emulator);
            // Stores before loader: newLoader maps the new loader to the current stores.
            newStores();
            newLoader();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in map server; the JVM HTTP proxy points at it (at a closed port without it). */
    private static void startServer() throws Exception {
        int port;
        try {
            // Port 0 lets the server pick a free port.
            port = serverPort = (Integer) Class.forName("mapserver.MapServer").getMethod("start", int.class).invoke(null, 0);
        } catch (ClassNotFoundException e) {
            // Without the server class, point the proxy at a port that was free and is now closed,
            // so HTTP fails instead of reaching the network.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Empty, so loopback hosts go through the proxy too.
        System.setProperty("http.nonProxyHosts", "");
    }

    public static int serverPort() {
        init();
        return serverPort;
    }

    /** Fresh app classes (statics), empty record stores, REQUESTS and DESTROYED cleared. */
    public static synchronized void reload() throws Exception {
        init();
        // Stores before loader, so the new loader gets the new empty stores.
        newStores();
        newLoader();
        REQUESTS.clear();
        DESTROYED.clear();
    }

    private static void newLoader() throws Exception {
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.addAppClassPath(new File(System.getProperty("midp.classes", "target/classes")).getAbsolutePath());
        loader = new MIDletClassLoader(MidpEnv.class.getClassLoader()) {
            public boolean classLoadByParent(String name) { // jdk.* for the JDK's reflection accessors
                return name.startsWith("jdk.") || super.classLoadByParent(name);
            }
        };
        loader.configure(config, true);
        // These emulator classes are shared with the app as they are, not instrumented.
        for (Class<?> c : new Class<?>[] {Injected.class, MIDletThread.class, MIDletTimer.class, MIDletTimerTask.class}) {
            loader.disableClassPreporcessing(c);
        }
        // Resources asked for through the emulator come from the new app classes.
        MIDletResourceLoader.classLoader = loader;
        storesOf.put(loader, records);
    }

    private static void newStores() {
        records = new MemoryRecordStoreManager();
        records.init(emulator);
    }

    /** The MIDlet class loader of the app code that is calling, or null. */
    private static ClassLoader appLoader() {
        // The first MIDlet loader on the stack, that of the nearest app frame.
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(f -> f.getDeclaringClass().getClassLoader()).filter(l -> l instanceof MIDletClassLoader)
                .findFirst().orElse(null));
    }

    /** An app class, e.g. for static calls: call(load("unnamed.AppConfig"), "getTileMargin"). */
    public static Class<?> load(String className) throws ClassNotFoundException {
        init();
        return Class.forName(className, true, loader);
    }

    /** Constructs a MIDlet in a context of its own and makes it current. */
    public static MIDlet create(String className) throws Exception {
        Class<?> c = load(className);
        // The constructor runs inside a context of its own, set on this thread first.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDlet m = (MIDlet) c.newInstance();
        use(m);
        return m;
    }

    /** create, then startApp. */
    public static MIDlet start(String className) throws Exception {
        MIDlet m = create(className);
        MIDletBridge.getMIDletAccess(m).startApp();
        return m;
    }

    /** Makes the MIDlet current on this thread and on threads without a context. */
    public static void use(MIDlet m) {
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(m));
        MIDletBridge.setCurrentMIDlet(m);
    }

    /** The current MIDlet's current Displayable, after the display events queued so far (setCurrent is queued). */
    public static Displayable current() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Runs after the display events queued before it, so getCurrent sees pending setCurrent
        // calls.
        display.callSerially(done::countDown);
        // After 10 seconds the current screen is returned anyway.
        done.await(10, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    /** Fires the current Displayable's command with this label at its CommandListener, on this thread. */
    public static void press(String label) throws Throwable {
        Displayable d = current();
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Presses and releases a key (Canvas.KEY_NUM5, or a game key's code) on the current Displayable. */
    public static void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        // Waits for the display events the key caused.
        current();
    }

    /** Starts MainMIDlet as a user would: splash, network check, trial notice (确认), then the city (first run) or the map. */
    public static MIDlet startMap() throws Throwable {
        MIDlet app = start("com.mirora.map.MainMIDlet");
        await("ConfirmForm", 20000);
        press("确认");
        // A first run asks for a city; city 1 is picked.
        if (await("CityScreen|MainScreen", 20000).equals("CityScreen")) {
            call(app, "onResult", 25, 1);
            await("MainScreen", 10000);
        }
        return app;
    }

    /** Waits until the current Displayable's simple class name matches the pattern; returns that name. */
    public static String await(String pattern, long ms) throws Throwable {
        String[] name = {""};
        waitFor(() -> {
            try {
                Displayable d = current();
                // Keeps the last name seen for the failure message.
                return (name[0] = d == null ? "" : d.getClass().getSimpleName()).matches(pattern);
            } catch (InterruptedException e) {
                return false;
            }
        }, ms);
        // Checked again from the last name seen, since waitFor's result is not used.
        if (!name[0].matches(pattern)) {
            throw new AssertionError("expected " + pattern + ", showing " + name[0]);
        }
        return name[0];
    }

    /** Polls the condition for up to ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // Polls every 20 ms; the condition is checked at least once, even with ms 0.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** What System.getProperty returns inside the app (IMEI, cell ids, SMSC...). */
    public static void setSystemProperty(String key, String value) {
        MIDletSystemProperties.setProperty(key, value);
    }

    /** Calls a method of any visibility by name and arguments (static when target is a Class); rethrows its exception. */
    public static Object call(Object target, String method, Object... args) throws Throwable {
        boolean isStatic = target instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            next: for (Method m : c.getDeclaredMethods()) {
                Class<?>[] types = m.getParameterTypes();
                // Overloads are told apart by static-ness, count and argument types; the first
                // fit, from the class up, wins.
                if (!m.getName().equals(method) || Modifier.isStatic(m.getModifiers()) != isStatic || types.length != args.length) {
                    continue;
                }
                for (int i = 0; i < args.length; i++) {
                    // Primitive parameters take boxed arguments: the default value of a
                    // one-element array gives the wrapper, e.g. int gives Integer.
                    Class<?> t = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
                    // null fits any reference parameter but never a primitive one.
                    if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                        continue next;
                    }
                }
                m.setAccessible(true);
                try {
                    return m.invoke(isStatic ? null : target, args);
                } catch (InvocationTargetException e) {
                    // Unwrapped so tests see the app's own exception.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Reads a field of any visibility (static when target is a Class). */
    public static Object get(Object target, String field) throws Exception {
        boolean isStatic = target instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(field)) {
                    f.setAccessible(true);
                    return f.get(isStatic ? null : target);
                }
            }
        }
        throw new NoSuchFieldException(field);
    }

    /** Fresh app classes (statics) with the record stores kept, as when the MIDlet is started again. */
    public static synchronized void restart() throws Exception {
        // New classes only; the record stores are kept and newLoader maps the new loader to them.
        newLoader();
        DESTROYED.clear();
    }
}
