package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Runs cm.EnMidlet in MicroEmulator's headless host inside the test JVM, as a player would, and
 * reads the game's state through the MIDlet's own class loader.
 */
public class Phone {

    // The default device's key codes.
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    // MicroEmulator keeps its record stores in files under user.home; the tests keep theirs here.
    static final File HOME = new File("target/phone-home").getAbsoluteFile();

    static {
        // Set before start() launches the host, so the record stores land under HOME.
        System.setProperty("user.home", HOME.getPath());
    }

    /** Starts the game on a phone with no records: an earlier MIDlet of this JVM is ended first. */
    public static void start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            // Only one MIDlet runs in this JVM. The old one ends before its records are removed.
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        delete(HOME);
        restart();
    }

    /** Starts the game again, as after switching the phone off and on: the record stores stay. */
    public static void restart() throws Exception {
        // "--rms file" keeps the record stores as files under HOME, so they outlast restart().
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "cm.EnMidlet"});
        // The class name is checked too, because after an exit the current MIDlet is another one.
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("cm.EnMidlet"));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static String screen() {
        Object current = display().getCurrent();
        // Null before any screen is set.
        return current == null ? null : current.getClass().getSimpleName();
    }

    /** The screen as the player sees it, one ARGB int a pixel, row by row. */
    public static int[] screenPixels() {
        MutableImage image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    public static void press(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    /** Presses the key every 300 ms, as an impatient player would, until the named screen shows. */
    public static void pressUntilScreen(int keyCode, String name) throws Exception {
        // Fails after 20 s if the screen never shows.
        long end = System.currentTimeMillis() + 20000;
        while (!name.equals(screen())) {
            assertTrue("timed out waiting for " + name, System.currentTimeMillis() < end);
            press(keyCode);
            Thread.sleep(300);
        }
    }

    /** Moves the main menu's cursor down to the entry and selects it. */
    public static void choose(String item) throws Exception {
        waitForScreen("MainMenu");
        // The entry must match exactly: "SOUND(ON)" is not found once it reads "SOUND(OFF)".
        int index = ((java.util.Vector<?>) get(display().getCurrent(), "items")).indexOf(item);
        assertTrue(item + " in the menu", index >= 0);
        // Only DOWN is used, since the cursor wraps from the last entry to the first. Each move is
        // awaited, so no press is sent before the menu has taken the last.
        while (getInt("unnamed.MainMenu", "selected") != index) {
            int before = getInt("unnamed.MainMenu", "selected");
            press(DOWN);
            waitFor("the cursor to move", () -> getInt("unnamed.MainMenu", "selected") != before);
        }
        press(FIRE);
    }

    public static String menu() throws Exception {
        waitForScreen("MainMenu");
        return String.valueOf(get(display().getCurrent(), "items"));
    }

    public static void waitForScreen(String name) throws Exception {
        waitFor(name + " to be shown", () -> name.equals(screen()));
    }

    public static Class<?> game(String className) throws Exception {
        // Game classes must come from the MIDlet's own loader to see the running game's statics.
        return Class.forName(className, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** The field, declared by the class or one of its superclasses, of a class name (static) or an object. */
    static Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof String ? game((String) target) : target.getClass();
        for (; ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // Rethrows once no class up to Object declares the field.
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    public static Object get(Object target, String field) throws Exception {
        // A class name means a static field, read with a null receiver.
        return field(target, field).get(target instanceof String ? null : target);
    }

    public static int getInt(Object target, String field) throws Exception {
        // Takes any Number, so byte, short and int fields all read as int.
        return ((Number) get(target, field)).intValue();
    }

    public static void set(Object target, String field, Object value) throws Exception {
        field(target, field).set(target instanceof String ? null : target, value);
    }

    /** Calls a public method by name and argument count, on a class name (static) or an object. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> type = target instanceof String ? game((String) target) : target.getClass();
        // getMethods includes inherited ones. Overloads with the same argument count are not told
        // apart.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 20000);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            // Polls every 20 ms. An exception from the condition fails the wait at once.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
