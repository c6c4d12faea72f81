package dalbelio.snowy;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the host runs it, and
 * presses keys through the host's display. The game's classes are loaded by the
 * emulator's own class loader, fresh at each start, so their fields are read by name.
 */
final class Host {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    private MIDletAccess access;
    private Object screen;

    /** Starts the MIDlet in a new headless emulator and waits for GameScreen. */
    static Host start() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "dalbelio.snowy.Midlet"});
        Host host = new Host();
        host.awaitGameScreen();
        return host;
    }

    /** Starts the MIDlet again, once it has ended, in the same emulator, which keeps its record stores. */
    Host restart() {
        MIDletBridge.setThreadMIDletContext(null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitGameScreen();
        return this;
    }

    private void awaitGameScreen() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null) {
                Displayable current = access.getDisplayAccess().getCurrent();
                if (current != null && current.getClass().getName().equals("unnamed.GameScreen")) {
                    screen = current;
                    return;
                }
            }
            sleep(20);
        }
        throw new AssertionError("GameScreen was not shown");
    }

    MIDlet midlet() {
        return access.midlet;
    }

    DisplayAccess display() {
        return access.getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    Object screen() {
        return screen;
    }

    int state() {
        return ((Integer) get("gameState")).intValue();
    }

    Object get(String name) {
        settle();
        return read(screen(), name);
    }

    static Object read(Object target, String name) {
        try {
            Class type = target instanceof Class ? (Class) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of one of the game's classes, as the emulator loaded it. */
    Object shared(String className, String name) {
        try {
            return read(Class.forName(className, true, midlet().getClass().getClassLoader()), name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    void awaitState(int state, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (state() != state) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("state " + state() + " did not become " + state);
            sleep(2);
        }
    }

    /** Presses and releases a key once the game has taken it in. */
    void press(int keyCode) {
        display().keyPressed(keyCode);
        long end = System.currentTimeMillis() + 5000;
        do {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("key " + keyCode + " was not taken in");
            settle();
        } while (((Integer) read(screen, "lastKey")).intValue() != 9999);
        if (display() != null) {
            display().keyReleased(keyCode);
            settle();
        }
    }

    /** Waits until the host's event thread has run all it was given so far. */
    void settle() {
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    void press(int keyCode, int times) {
        for (int i = 0; i < times; i++)
            press(keyCode);
    }

    /** Ends the MIDlet the way the host does. */
    void destroy() {
        try {
            access.destroyApp(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet()));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
