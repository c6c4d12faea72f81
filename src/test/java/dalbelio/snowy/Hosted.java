/*
 * Serves as the base of the hosted tests: it holds the Host, ends a MIDlet that is still running
 * after each test, and offers helpers to open a level from saved progress, steer the cursor and
 * wait for Snowy to stop. The helpers read game fields by name through Host.get, so a start call
 * must come first.
 */
package dalbelio.snowy;

import static org.junit.Assert.assertTrue;

import org.junit.After;

/** A test that runs the game in the host, and ends it afterwards if it still runs. */
public abstract class Hosted {
    protected Host host;

    @After
    public void end() {
        // Midlet.instance is null once the MIDlet has ended, as MenuTest's exit test asserts, so
        // destroy runs only on a live one.
        if (host != null && host.shared("dalbelio.snowy.Midlet", "instance") != null)
            host.destroy();
    }

    protected int num(String field) {
        return ((Number) host.get(field)).intValue();
    }

    /** Opens a level from the level select, every level reached. */
    protected void openLevel(int world, int level) throws Exception {
        // Saves progress with nothing finished, level 9 reached in each world and maxWorld 2, so
        // any level can be picked.
        host = Host.startWithProgress(Host.progress(new boolean[3][10], new int[] {9, 9, 9}, 2));
        host.press(Host.SOFT_RIGHT);
        host.press(Host.FIRE);
        host.press(Host.RIGHT, world);
        host.press(Host.DOWN, level);
        host.press(Host.FIRE);
        long end = System.currentTimeMillis() + 10000;
        // Fires through any state-18 hint and returns only after 40 polls in a row see state 10;
        // any other state resets the count, and ten seconds bound the wait.
        for (int calm = 0; calm < 40; ) {
            assertTrue(System.currentTimeMillis() < end);
            int state = host.state();
            if (state == 18)
                host.press(Host.FIRE);
            calm = state == 10 ? calm + 1 : 0;
        }
    }

    protected void cursorTo(int x, int y) {
        // Allows at most 60 presses per axis; the final check fails if the cursor could not get
        // there.
        for (int i = 0; i < 60 && num("cursorX") != x; i++)
            host.press(num("cursorX") < x ? Host.RIGHT : Host.LEFT);
        for (int i = 0; i < 60 && num("cursorY") != y; i++)
            host.press(num("cursorY") < y ? Host.DOWN : Host.UP);
        assertTrue("cursor reaches " + x + "," + y, num("cursorX") == x && num("cursorY") == y);
    }

    protected void awaitSnowyStill() {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Reads all four fields in one batch between frames, so tile and next come from the
            // same frame.
            Object[] at = host.get(new String[] {"tileX", "nextX", "tileY", "nextY"});
            if (at[0].equals(at[1]) && at[2].equals(at[3]))
                return;
            assertTrue("Snowy keeps walking", System.currentTimeMillis() < end);
            Host.sleep(5);
        }
    }
}
