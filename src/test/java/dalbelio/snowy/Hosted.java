package dalbelio.snowy;

import static org.junit.Assert.assertTrue;

import org.junit.After;

/** A test that runs the game in the host, and ends it afterwards if it still runs. */
public abstract class Hosted {
    protected Host host;

    @After
    public void end() {
        if (host != null && host.shared("dalbelio.snowy.Midlet", "instance") != null)
            host.destroy();
    }

    protected int num(String field) {
        return ((Number) host.get(field)).intValue();
    }

    protected void cursorTo(int x, int y) {
        while (num("playerX") < x) host.press(Host.RIGHT);
        while (num("playerX") > x) host.press(Host.LEFT);
        while (num("playerY") < y) host.press(Host.DOWN);
        while (num("playerY") > y) host.press(Host.UP);
    }

    protected void awaitSnowyStill() {
        long end = System.currentTimeMillis() + 20000;
        while (num("tileX") != num("nextX") || num("tileY") != num("nextY")) {
            assertTrue("Snowy keeps walking", System.currentTimeMillis() < end);
            Host.sleep(5);
        }
    }
}
