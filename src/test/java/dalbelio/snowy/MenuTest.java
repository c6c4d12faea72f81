/*
 * Checks the start-up sound prompt and the main menu of the hosted game: the prompt's soft keys
 * setting music, the highlight wrapping, each entry opening its screen and coming back, help
 * chapters scrolling, the settings toggle, credits returning by themselves, exit saving, and
 * progress loading or resetting after a bad record. toMenu answers the prompt shown in state 21
 * with one soft key and waits for the menu in state 9.
 */
package dalbelio.snowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends Hosted {
    private void toMenu(int softKey) {
        host = Host.start();
        host.awaitState(21, 5000);
        host.press(softKey);
        host.awaitState(9, 2000);
    }

    @Test
    public void soundPromptYesTurnsTheMusicOn() {
        toMenu(Host.SOFT_LEFT);
        // The left soft key turns music on and creates menuMusic, while the right one leaves music
        // off and menuMusic null.
        assertEquals(Boolean.TRUE, host.get("musicOn"));
        assertNotNull(host.get("menuMusic"));
    }

    @Test
    public void soundPromptNoLeavesItOff() {
        toMenu(Host.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, host.get("musicOn"));
        assertNull(host.get("menuMusic"));
    }

    @Test
    public void mainMenuHighlightWrapsAndSelectOpensEachEntry() {
        toMenu(Host.SOFT_RIGHT);
        assertEquals(0, num("menuIndex"));
        // UP from entry 0 wraps to entry 4 and DOWN wraps back to 0.
        host.press(Host.UP);
        assertEquals(4, num("menuIndex"));
        host.press(Host.DOWN);
        assertEquals(0, num("menuIndex"));
        // Lists the states opened by entries 0 to 4 in turn; after each return, DOWN presses move
        // from wherever menuIndex was left to entry i+1, so one press if it stayed at i.
        int[] opens = {15, 22, 20, 6, 4};
        for (int i = 0; i < opens.length; i++) {
            host.press(Host.FIRE);
            assertEquals(opens[i], host.state());
            host.press(Host.SOFT_RIGHT);
            assertEquals("back from " + opens[i], 9, host.state());
            host.press(Host.DOWN, i + 1 - num("menuIndex"));
        }
    }

    @Test
    public void helpChaptersScrollAndLeadBack() {
        toMenu(Host.SOFT_RIGHT);
        host.press(Host.DOWN);
        host.press(Host.FIRE);
        assertEquals(22, host.state());
        // FIRE opens the highlighted chapter in state 5, and its scrollText index must equal the
        // chapter; leaving restores menuIndex to that chapter.
        for (int chapter = 0; chapter < 3; chapter++) {
            host.press(Host.FIRE);
            assertEquals(5, host.state());
            Object text = host.get("scrollText");
            assertEquals(chapter, ((Integer) Host.read(text, "index")).intValue());
            if (chapter == 0) {
                // how many lines the text takes depends on how wide the host's font draws it
                int room = Math.max(0, ((String[]) Host.read(text, "lines")).length
                    - ((Integer) Host.read(text, "visibleLines")).intValue());
                // One press past the room checks the clamp: 12 lines with 8 visible give room 4,
                // and five DOWN presses leave offset 4, then five UP presses leave 0.
                host.press(Host.DOWN, room + 1);
                assertEquals(room, ((Integer) Host.read(text, "scrollOffset")).intValue());
                host.press(Host.UP, room + 1);
                assertEquals(0, ((Integer) Host.read(text, "scrollOffset")).intValue());
            }
            host.press(Host.SOFT_RIGHT);
            assertEquals(22, host.state());
            assertEquals(chapter, num("menuIndex"));
            host.press(Host.DOWN);
        }
        host.press(Host.SOFT_RIGHT);
        assertEquals(9, host.state());
    }

    @Test
    public void settingsToggleTheMenuMusic() {
        toMenu(Host.SOFT_RIGHT);
        host.press(Host.DOWN, 2);
        host.press(Host.FIRE);
        assertEquals(20, host.state());
        // The array is read once, so the later checks expect entry 4's first value to flip between
        // 53 and 52 inside that same array.
        int[][] items = (int[][]) host.get("menuItems");
        assertEquals(53, items[4][0]);
        host.press(Host.FIRE);
        assertEquals(Boolean.TRUE, host.get("musicOn"));
        assertEquals(52, items[4][0]);
        assertNotNull(host.get("menuMusic"));
        host.press(Host.FIRE);
        assertEquals(Boolean.FALSE, host.get("musicOn"));
        assertEquals(53, items[4][0]);
        assertNull(host.get("menuMusic"));
        host.press(Host.SOFT_RIGHT);
        assertEquals(9, host.state());
        // Leaving keeps the highlight on entry 2, the one that opened settings.
        assertEquals(2, num("menuIndex"));
    }

    @Test
    public void creditsScrollUpAndReturnByThemselves() {
        toMenu(Host.SOFT_RIGHT);
        host.press(Host.DOWN, 3);
        host.press(Host.FIRE);
        assertEquals(6, host.state());
        long end = System.currentTimeMillis() + 10000;
        // Busy-polls until creditsOffset drops below -10 within ten seconds, then waits up to a
        // minute for state 9 with entry 3 highlighted.
        while (num("creditsOffset") >= -10)
            assertTrue("the credits scroll up", System.currentTimeMillis() < end);
        host.awaitState(9, 60000);
        assertEquals(3, num("menuIndex"));
    }

    @Test
    public void exitYesSavesProgressAndEndsTheMidlet() throws Exception {
        toMenu(Host.SOFT_RIGHT);
        // UP wraps to entry 4, which opens state 4; SOFT_LEFT there ends the MIDlet and leaves
        // record 1 at 46 bytes: 30 level flags plus four 4-byte ints, the layout Host.progress
        // writes.
        host.press(Host.UP);
        host.press(Host.FIRE);
        assertEquals(4, host.state());
        host.press(Host.SOFT_LEFT);
        assertNull(host.shared("dalbelio.snowy.Midlet", "instance"));
        RecordStore store = RecordStore.openRecordStore("tam", false);
        assertEquals(30 + 4 * 4, store.getRecord(1).length);
        store.closeRecordStore();
    }

    @Test
    public void progressInTheRecordStoreIsLoadedAtStart() throws Exception {
        boolean[][] finished = new boolean[3][10];
        finished[0][0] = finished[0][1] = true;
        // With world 0's levels 0 and 1 finished, both come back unlocked and level 2 stays
        // locked; levels reached and maxWorld load as saved.
        host = Host.startWithProgress(Host.progress(finished, new int[] {2, 1, 0}, 0));
        boolean[][] unlocked = (boolean[][]) host.get("unlocked");
        assertTrue(unlocked[0][0] && unlocked[0][1] && !unlocked[0][2]);
        int[] reached = (int[]) host.get("levelsReached");
        assertEquals(2, reached[0]);
        assertEquals(1, reached[1]);
        assertEquals(0, ((Integer) host.get("maxWorld")).intValue());
    }

    @Test
    public void aBadRecordShowsTheAlertAndStartsFresh() throws Exception {
        // A three-byte record is shorter than the 46 bytes Host.progress writes; the start still
        // reaches state 21, then an Alert whose text starts with "RMS1" is current and no level is
        // unlocked.
        host = Host.startWithProgress(new byte[] {1, 1, 1});
        assertTrue(host.current() instanceof Alert);
        assertTrue(((Alert) host.current()).getString().startsWith("RMS1"));
        boolean[][] unlocked = (boolean[][]) host.get("unlocked");
        assertFalse(unlocked[0][0] || unlocked[0][1]);
    }
}
