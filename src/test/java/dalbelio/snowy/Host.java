package dalbelio.snowy;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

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
        return startUntil("unnamed.GameScreen");
    }

    /** Starts the MIDlet in a new headless emulator and waits until it shows this screen. */
    static Host startUntil(String screenClass) {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "dalbelio.snowy.Midlet"});
        Host host = new Host();
        host.awaitScreen(screenClass);
        return host;
    }

    /** Starts the MIDlet with this progress record in the record store "tam". */
    static Host startWithProgress(byte[] record) throws Exception {
        Host host = start();
        host.awaitState(21, 5000);
        host.destroy();
        RecordStore store = RecordStore.openRecordStore("tam", true);
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        host.restart();
        host.awaitState(21, 5000);
        return host;
    }

    /** A progress record as GameScreen.saveProgress writes it. */
    static byte[] progress(boolean[][] finished, int[] reached, int maxWorld) {
        byte[] record = new byte[46];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 10; j++)
                record[i * 10 + j] = (byte) (finished[i][j] ? 1 : 0);
        for (int i = 0; i < 4; i++) {
            int value = i < 3 ? reached[i] : maxWorld;
            record[30 + i * 4 + 3] = (byte) value;
        }
        return record;
    }

    /** Starts the MIDlet again, once it has ended, in the same emulator, which keeps its record stores. */
    Host restart() {
        MIDletBridge.setThreadMIDletContext(null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitScreen("unnamed.GameScreen");
        return this;
    }

    private void awaitScreen(String screenClass) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null) {
                Displayable current = access.getDisplayAccess().getCurrent();
                if (current != null && current.getClass().getName().equals(screenClass)) {
                    screen = current;
                    return;
                }
            }
            sleep(20);
        }
        throw new AssertionError(screenClass + " was not shown");
    }

    MIDletAccess access() {
        return access;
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
        return get(new String[] {name})[0];
    }

    /** Reads fields of the game together, between two of its frames. */
    Object[] get(final String[] names) {
        final Object[] values = new Object[names.length];
        if (display() == null) {
            for (int i = 0; i < names.length; i++)
                values[i] = read(screen, names[i]);
            return values;
        }
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                for (int i = 0; i < names.length; i++)
                    values[i] = read(screen, names[i]);
            }
        });
        settle();
        return values;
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

    /** Paints the game on the host's event thread into a new screen-sized image. */
    int[] render() {
        final Image image = Image.createImage(240, 320);
        final Exception[] failure = new Exception[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    screen.getClass().getMethod("paint", new Class[] {Graphics.class})
                        .invoke(screen, new Object[] {image.getGraphics()});
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        settle();
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static boolean shows(int[] rgb, int color) {
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == color)
                return true;
        return false;
    }

    void awaitState(int state, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (state() != state) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("state " + state() + " did not become " + state);
            sleep(2);
        }
    }

    /**
     * Presses a key and releases it as soon as the game has taken it in, one frame
     * later at most, so that the game sees one press and no held key.
     */
    void press(final int keyCode) {
        final DisplayAccess display = display();
        final boolean[] released = new boolean[1];
        display.keyPressed(keyCode);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                if (((Integer) read(screen, "lastKey")).intValue() != Midlet.ERROR_SOFTKEY_CODE) {
                    display.getDisplay().callSerially(this);
                    return;
                }
                display.keyReleased(keyCode);
                synchronized (released) {
                    released[0] = true;
                }
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            synchronized (released) {
                if (released[0])
                    break;
            }
            if (System.currentTimeMillis() > end) {
                if (((Integer) read(screen, "lastKey")).intValue() != Midlet.ERROR_SOFTKEY_CODE)
                    throw new AssertionError("key " + keyCode + " was not taken in");
                return;
            }
            sleep(1);
        }
        if (display() != null)
            settle();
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
