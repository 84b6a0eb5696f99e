package ball;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs ball.Main in MicroEmulator's headless host inside the test JVM, sends it key codes and reads
 * its screens. The MIDlet's classes come from MicroEmulator's MIDlet class loader, so they are
 * reached by reflection.
 */
public final class Emu {

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts a fresh MIDlet and waits for its main menu. */
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "ball.Main" });
        waitFor(new Condition() {
            public boolean holds() {
                return is("GameMidlet");
            }
        });
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static boolean is(String screen) {
        Displayable current = display() == null ? null : current();
        return current != null && current.getClass().getName().endsWith(screen);
    }

    public static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /** Waits until the display has handled the events sent so far. */
    public static void settle() throws Exception {
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** Holds a key until the condition holds. */
    public static void hold(int code, Condition until) throws Exception {
        display().keyPressed(code);
        try {
            waitFor(until);
        } finally {
            display().keyReleased(code);
        }
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /** What the display shows now, as 0xAARRGGBB pixels, row after row. */
    public static int[] screen() {
        Displayable current = current();
        int width = current.getWidth(), height = current.getHeight();
        Image image = Image.createImage(width, height);
        display().paint(image.getGraphics());
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** A class of the running MIDlet. */
    public static Class midletClass(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** A field of an object, or a static field of a class, of any visibility. */
    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /** Calls the method of that name and argument count. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class type = type(target); type != null; type = type.getSuperclass()) {
            Method[] methods = type.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class type = type(target); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Class type(Object target) {
        return target instanceof Class ? (Class) target : target.getClass();
    }
}
