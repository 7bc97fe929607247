package screens;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, once a JVM, and reaches the running game
 * classes by name, since the emulator loads its own copy of them.
 */
final class Emulator {
    /**
     * Key codes handed unchanged to the display and to the canvas. Digit keys are passed as their
     * characters instead, as '6' and '4' in the menu test.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    /**
     * Set once the running MIDlet is found, and non-null from then on. Every cls lookup goes
     * through it: a game class loaded by the test's own loader would be a separate class with
     * separate statics.
     */
    private static ClassLoader loader;

    private Emulator() {
    }

    /** Starts the MIDlet and waits for the sound question after the splash and the logos. */
    static synchronized void startToSoundQuestion() throws Exception {
        // The emulator starts once per JVM, so every later test class reuses the MIDlet already
        // running.
        if (loader != null) {
            return;
        }
        Headless.main(new String[] {"--appclasspath", "target/classes", "midlet.Azrael"});
        // Allows 30 seconds for the splash and the logos.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            // Until the MIDlet starts, the bridge can return null or another MIDlet, so this
            // polls.
            if (midlet != null && midlet.getClass().getName().equals("midlet.Azrael")) {
                loader = midlet.getClass().getClassLoader();
                Object shown = current();
                // The sound question shows only after the splash screen has cleared all three of
                // these flags.
                if (shown != null && shown.getClass().getName().equals("screens.SplashScreen")
                        && !(Boolean) get(shown, "firstSplash") && !(Boolean) get(shown, "secondSplash")
                        && !(Boolean) get(shown, "holdScreen")) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the sound question never showed");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Answers the sound question with the given key, waits for the main menu, then stops the game
     * loop from ticking so that a test ticks it itself.
     */
    static synchronized void startToMenu(int answer) throws Exception {
        // The menu was already reached in this JVM. The answer is then ignored, so the sound
        // setting stays whatever the first call chose.
        if (loader != null && current() != null && !current().getClass().getName().equals("screens.SplashScreen")) {
            return;
        }
        startToSoundQuestion();
        // Goes through the display, because at this point the game loop still runs on its own
        // thread.
        press(answer);
        long end = System.currentTimeMillis() + 10000;
        // The game loop runs once the canvas shows and quitRequested has been cleared.
        while (!(currentScreen() != null && currentName().equals("screens.GameScreen")
                && current() == canvas() && !(Boolean) get(cls("screens.GameCanvas"), "quitRequested"))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main menu never showed");
            }
            Thread.sleep(50);
        }
        // Pauses the loop, which skips its frames while quitRequested is set.
        set(cls("screens.GameCanvas"), "quitRequested", true);
        // Gives the loop's thread time to see the flag before tests start calling tickAndRepaint
        // themselves.
        Thread.sleep(300);
        settle();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * The check runs before each frame, so a condition that already holds costs no frame. The
     * method gives up after 1000 frames.
     */
    static void tickUntil(Check check) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (check.ok()) {
                return;
            }
            tick(1);
        }
        throw new AssertionError("never happened");
    }

    /** Runs frames until the screen transition has ended. */
    static void settle() throws Exception {
        // Runs at least one frame, so a transition started by the last event has set transitioning
        // before it is read.
        tick(1);
        while ((Boolean) get(cls("screens.GameCanvas"), "transitioning")) {
            tick(1);
        }
    }

    /** Leaves whatever shows for the main menu, as its command 132 does, on its first item. */
    static void toMainMenu() throws Exception {
        call(cls("lib.Screen"), "postEvent", 5, 132);
        settle();
        set(currentScreen(), "selectedIndex", 0);
    }

    static String currentName() throws Exception {
        return currentScreen().getClass().getName();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object current() {
        return display().getCurrent();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    static Object canvas() throws Exception {
        return get(cls("midlet.Azrael"), "game");
    }

    static Object currentScreen() throws Exception {
        return get(cls("screens.GameCanvas"), "currentScreen");
    }

    /** One frame of the game loop: events, the frame counters and a paint. */
    static void tick(int frames) throws Exception {
        Object canvas = canvas();
        for (int i = 0; i < frames; i++) {
            call(canvas, "tickAndRepaint");
        }
    }

    /** Presses a key on the game canvas and runs one frame, in which the canvas handles it. */
    static void key(int keyCode) throws Exception {
        call(canvas(), "keyPressed", keyCode);
        tick(1);
    }

    /** Paints the canvas into an image, as the display does. */
    static Image paint() throws Exception {
        // 240 by 320, the size the pixel checks rely on: column 235 and rows 0 to 319.
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        call(canvas(), "paint", g);
        return image;
    }

    static Class<?> cls(String name) throws Exception {
        // Initialises the class, so its statics hold the running game's values.
        return Class.forName(name, true, loader);
    }

    static Object get(Object target, String name) throws Exception {
        // A Class target stands for a static member, and null is passed as the instance.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // The first method with a matching name and argument count wins, searching from the class
        // upward. Overloads with the same count are not told apart by argument types.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, private ones included, so inherited
        // fields need the walk up the superclasses.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
