package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Runs cm.EnMidlet in MicroEmulator's headless host inside the test JVM, as a player would, and
 * reads the game's state through the MIDlet's own class loader. One start per JVM (surefire forks).
 */
public class Phone {

    // The default device's key codes.
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /** Starts the game on a phone with no records: an earlier MIDlet of this JVM is ended first. */
    public static void start(String... hostArgs) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        restart(hostArgs);
    }

    /** Starts the game again, keeping the record stores of the last run. */
    public static void restart(String... hostArgs) throws Exception {
        String[] args = new String[hostArgs.length + 1];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        args[hostArgs.length] = "cm.EnMidlet";
        org.microemu.app.Headless.main(args);
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static String screen() {
        Object current = display().getCurrent();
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
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Presses the key every 300 ms, as an impatient player would, until the named screen shows. */
    public static void pressUntilScreen(int keyCode, String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!name.equals(screen())) {
            assertTrue("timed out waiting for " + name, System.currentTimeMillis() < end);
            press(keyCode);
            Thread.sleep(300);
        }
    }

    public static void waitForScreen(String name) throws Exception {
        waitFor(name + " to be shown", () -> name.equals(screen()));
    }

    public static Class<?> game(String className) throws Exception {
        return Class.forName(className, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    public static Object get(Object target, String field) throws Exception {
        Class<?> type = target instanceof String ? game((String) target) : target.getClass();
        for (; ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target instanceof String ? null : target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    public static int getInt(Object target, String field) throws Exception {
        return ((Number) get(target, field)).intValue();
    }

    public static void set(Object target, String field, Object value) throws Exception {
        Class<?> type = target instanceof String ? game((String) target) : target.getClass();
        for (; type.getSuperclass() != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(field);
                f.setAccessible(true);
                f.set(target instanceof String ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(field);
    }

    /** Calls a public method by name and argument count, on a class name (static) or an object. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> type = target instanceof String ? game((String) target) : target.getClass();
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
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
