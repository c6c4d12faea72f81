/*
 * Drives level features through the hosted game: moving platforms, keys and locks, hint cells over
 * a crumbling floor, fruit that keeps the exit shut, and teleporter pairs. Each test opens a level
 * through Hosted.openLevel, moves the cursor, and presses '5' to send Snowy or act on a cell. It
 * then polls game fields by name, or renders a frame and looks for pixel colours. The private
 * helpers share the waits: sendSnowy blocks until Snowy stops, awaitCell polls one byte of a cell,
 * and glowAt samples one pixel under a cell.
 */
package dalbelio.snowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeatureTest extends Hosted {
    /**
     * Compared with the 24-bit RGB of rendered pixels through Host.shows, which masks off alpha.
     */
    private static final int KEY_COLOR = 0xFF5555;
    private static final int ARROW_COLOR = 0xC82828;

    /**
     * Returns the byte layers of one cell; layers 0 and 1 are the ones the tests look at.
     */
    private byte[] cell(int x, int y) {
        return ((byte[][][]) host.get("tiles"))[x][y];
    }

    /**
     * If the cell cannot be reached, nextX and nextY never leave tileX and tileY, so the wait ends
     * at once and Snowy stays put.
     */
    private void sendSnowy(int x, int y) {
        cursorTo(x, y);
        host.press('5');
        awaitSnowyStill();
    }

    /**
     * Busy-polls until the masked byte equals value and fails after five seconds; for example,
     * index 1, mask 0x10 and value 0 waits for bit 0x10 of layer 1 to clear.
     */
    private void awaitCell(int x, int y, int index, int mask, int value) {
        long end = System.currentTimeMillis() + 5000;
        while ((cell(x, y)[index] & mask) != value)
            assertTrue("cell " + x + "," + y, System.currentTimeMillis() < end);
    }

    /**
     * Takes the last 26 rows of the 240x320 frame: row 294 starts at pixel 240*294, and 294+26 is
     * 320, so the copy ends on the last pixel.
     */
    private static boolean showsAtTheBottom(int[] rgb, int color) {
        int[] bottom = new int[240 * 26];
        System.arraycopy(rgb, 240 * 294, bottom, 0, bottom.length);
        return Host.shows(bottom, color);
    }

    /** The colour at the middle of the glow under a cell, some frames apart from the last look. */
    private int glowAt(int x, int y) {
        // The 40 ms sleep spaces the samples apart, so successive calls can land on different glow
        // frames.
        Host.sleep(40);
        Object[] camera = host.get(new String[] {"cameraX", "cameraY"});
        int[] rgb = host.render();
        // Cells are 24 pixels and the camera offset is subtracted; +12 and +21 pick the horizontal
        // centre near the cell's bottom, so cell (3,2) with the camera at (0,0) gives pixel
        // (84,69).
        int sx = x * 24 - ((Integer) camera[0]).intValue() + 12;
        int sy = y * 24 - ((Integer) camera[1]).intValue() + 21;
        // The frame is row-major with a width of 240.
        return rgb[sy * 240 + sx];
    }

    @Test
    public void platformGlowsShowsItsArrowsAndCarriesSnowyUntilATile() throws Exception {
        openLevel(0, 0);
        byte[][][] tiles = (byte[][][]) host.get("tiles");
        int px = 0, py = 0;
        // Looks for a cell with bit 1 of layer 1 set and -1 in layer 0 of the cell above; a later
        // match overwrites an earlier one, so the last in x-then-y order wins.
        for (int x = 0; x < tiles.length; x++)
            for (int y = 0; y < tiles[0].length; y++)
                if (y > 0 && (tiles[x][y][1] & 1) != 0 && tiles[x][y - 1][0] == -1) {
                    px = x;
                    py = y;
                }
        // No arrow colour shows before the cursor rests on the platform, and it does after 300 ms
        // there.
        assertFalse(Host.shows(host.render(), ARROW_COLOR));
        cursorTo(px, py);
        Host.sleep(300);
        assertTrue(Host.shows(host.render(), ARROW_COLOR));
        // Takes nine samples in all, and at least one of the eight later ones must differ from the
        // first.
        int first = glowAt(px, py), changes = 0;
        for (int i = 0; i < 8; i++)
            if (glowAt(px, py) != first)
                changes++;
        assertTrue("the platform glows", changes > 0);
        host.press('5');
        awaitSnowyStill();

        // UP then '5' must switch at once to state 12, the state LevelTest's demo wait also treats
        // as platforms sliding, and come back to 10 once the slide is done.
        host.press(Host.UP);
        host.press('5');
        assertEquals(12, host.state());
        host.awaitState(10, 5000);
        // Climbs from the cell above the platform while the next cell up holds -1, stopping at row
        // 0; with py 6 and -1 in rows 5 and 4 but not 3, stop is 4.
        int stop = py - 1;
        while (stop > 0 && tiles[px][stop - 1][0] == -1)
            stop--;
        // The start cell is now empty, the platform bit sits at stop, and Snowy's tile is the stop
        // cell, so he rode along.
        assertEquals(-1, cell(px, py)[0]);
        assertTrue((cell(px, stop)[1] & 1) != 0);
        assertEquals(px, num("tileX"));
        assertEquals(stop, num("tileY"));

        // the up arrow has no room now: acting there leaves the platform where it is
        host.press(Host.UP);
        host.press('5');
        awaitSnowyStill();
        assertEquals(10, host.state());
        assertTrue((cell(px, stop)[1] & 1) != 0);
    }

    /** In the second level: picks up the key and opens its lock. */
    private void openTheLockOfTheSecondLevel() throws Exception {
        // Uses world 0, level 1.
        openLevel(0, 1);
        sendSnowy(10, 8);
        // Snowy takes the key when he arrives, so the count is polled rather than read once; the
        // held key is drawn in the bottom strip.
        while (num("heldKeyCount") == 0)
            Host.sleep(5);
        assertTrue(showsAtTheBottom(host.render(), KEY_COLOR));

        // Acting on (9,8) neither spends the key nor clears that cell's bit 0x10.
        cursorTo(9, 8);
        host.press('5');
        assertEquals(1, num("heldKeyCount"));
        assertEquals(0x10, cell(9, 8)[1] & 0x10);

        // Acting on (8,9) spends the key at once, while the cell's bit 0x10 clears later, so it is
        // polled.
        cursorTo(8, 9);
        host.press('5');
        assertEquals(0, num("heldKeyCount"));
        awaitCell(8, 9, 1, 0x10, 0);
        assertFalse(showsAtTheBottom(host.render(), KEY_COLOR));
    }

    @Test
    public void keyOpensTheLockOfItsColourOnly() throws Exception {
        openTheLockOfTheSecondLevel();
        // With that lock open, Snowy can now stand on (8,9) himself.
        sendSnowy(8, 9);
        assertEquals(8, num("tileX"));
        assertEquals(9, num("tileY"));
    }

    @Test
    public void lockAndCrumblingFloorHintsShowWhereTheyPointAndTheFloorFalls() throws Exception {
        openTheLockOfTheSecondLevel();
        // Acting on (6,8) halts Snowy at (7,9) in state 18 with hint 2; FIRE shows hint 3 with him
        // on row 8, and a second FIRE resumes play in state 10.
        cursorTo(6, 8);
        host.press('5');
        host.awaitState(18, 5000);
        assertEquals(2, num("hintIndex"));
        assertEquals(7, num("tileX"));
        assertEquals(9, num("tileY"));
        host.press(Host.FIRE);
        host.awaitState(18, 5000);
        assertEquals(3, num("hintIndex"));
        assertEquals(8, num("tileY"));
        host.press(Host.FIRE);
        host.awaitState(10, 5000);
        awaitSnowyStill();
        // He ends on column 6, and the cell (7,8) behind him falls: layer 0 becomes the byte 0xFF
        // and bit 0x10 of layer 1 is set.
        assertEquals(6, num("tileX"));
        awaitCell(7, 8, 0, 0xFF, 0xFF);
        assertEquals(0x10, cell(7, 8)[1] & 0x10);
    }

    @Test
    public void fruitKeepsTheExitShutUntilTheLastIsCollected() throws Exception {
        // Uses world 2, level 0; its exit starts with bit 0x10 set, so sending Snowy there leaves
        // him on his start cell.
        openLevel(2, 0);
        int ex = ((Integer) host.get("exitX")).intValue(), ey = ((Integer) host.get("exitY")).intValue();
        int sx = num("tileX"), sy = num("tileY");
        assertEquals(0x10, cell(ex, ey)[1] & 0x10);
        sendSnowy(ex, ey);
        assertEquals(sx, num("tileX"));
        assertEquals(sy, num("tileY"));

        // Acting on (2,6) shows hint 4; after FIRE, fruitLeft is polled down to zero before the
        // exit's bit 0x10 is expected to clear.
        cursorTo(2, 6);
        host.press('5');
        host.awaitState(18, 5000);
        assertEquals(4, num("hintIndex"));
        host.press(Host.FIRE);
        host.awaitState(10, 5000);
        while (num("fruitLeft") != 0)
            Host.sleep(5);
        awaitCell(ex, ey, 1, 0x10, 0);

        // the hint shows once: not when Snowy stands there again
        sendSnowy(3, 6);
        sendSnowy(2, 6);
        Host.sleep(300);
        assertEquals(10, host.state());

        // With the exit open, acting on it reaches state 13 within ten seconds.
        cursorTo(ex, ey);
        host.press('5');
        host.awaitState(13, 10000);
    }

    @Test
    public void teleporterPutsSnowyOnItsTwin() throws Exception {
        // Uses world 0, level 8, which must hold exactly two cells with layer 0 in 11..13, each
        // taking two slots; the row-by-row scan puts the first in reading order in pads[0..1].
        openLevel(0, 8);
        byte[][][] tiles = (byte[][][]) host.get("tiles");
        int[] pads = new int[4];
        int found = 0;
        for (int y = 0; y < tiles[0].length; y++)
            for (int x = 0; x < tiles.length; x++)
                if (tiles[x][y][0] >= 11 && tiles[x][y][0] <= 13) {
                    pads[found++] = x;
                    pads[found++] = y;
                }
        assertEquals(4, found);
        // Stepping on the first pad puts Snowy, and the cursor's column, on the second.
        sendSnowy(pads[0], pads[1]);
        assertEquals(pads[2], num("tileX"));
        assertEquals(pads[3], num("tileY"));
        assertEquals(pads[2], num("cursorX"));
    }
}
