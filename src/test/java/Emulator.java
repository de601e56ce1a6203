import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots the game in MicroEmulator, headless and in-process, with the game loaded by the emulator's
 * MIDlet class loader, and reaches the game's statics by name through that loader.
 */
final class Emulator {
    static ClassLoader game;
    static DisplayAccess display;

    private Emulator() {
    }

    /** Starts GameMidlet and waits for the main menu. */
    static void boot() throws Exception {
        Headless.main(new String[]{"--quiet", "--resizableDevice", "176", "208",
                "--appclasspath", new File("target/classes").getAbsolutePath(), "GameMidlet"});
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor(() -> display.getCurrent() instanceof Canvas, 10000);
        waitState(1);
        // the first menu frame also starts the menu track
        waitFor(() -> get("MainCanvas", "bgmPlayer") != null, 10000);
        sleep(200);
    }

    static void press(int key) {
        display.keyPressed(key);
        display.keyReleased(key);
        sleep(150);
    }

    /** Holds a key down for ms, as a player walking does. */
    static void hold(int key, long ms) {
        display.keyPressed(key);
        sleep(ms);
        display.keyReleased(key);
    }

    static Object get(String cls, String name) {
        try {
            return declared(Class.forName(cls, true, game), name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(cls + "." + name, e);
        }
    }

    static void set(String cls, String name, Object value) {
        try {
            declared(Class.forName(cls, true, game), name).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(cls + "." + name, e);
        }
    }

    /** A field of an object of the game. */
    static Object field(Object o, String name) {
        try {
            return declared(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static void setField(Object o, String name, Object value) {
        try {
            declared(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** The field of a class or of its superclasses. */
    private static Field declared(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    static Object call(String cls, String name, Object... args) {
        try {
            for (Method m : Class.forName(cls, true, game).getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(cls + "." + name, e);
        }
    }

    static int state() {
        return ((Number) get("MainCanvas", "gameState")).intValue();
    }

    static int num(String cls, String name) {
        return ((Number) get(cls, name)).intValue();
    }

    static void waitState(int state) {
        waitFor(() -> state() == state, 10000);
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; gameState " + state());
            sleep(20);
        }
    }

    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage()).getImage();
    }

    /** Holds or frees the game's frame loop, as the game holds it itself while a key is handled. */
    static void holdFrames(boolean held) {
        setField(get("GameMidlet", "canvas"), "handlingKey", held);
        if (held) sleep(250);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
