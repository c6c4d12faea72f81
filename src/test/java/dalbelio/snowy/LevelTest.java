/*
 * Checks a level's flow in the hosted game: the level select following saved progress, the first
 * level's welcome and camera pan, cursor keys and walking, winning and saving, the hint demo, the
 * pause menu, and the credits after the last level. Tests drive keys through Host and read state
 * numbers and fields by name. A breadth-first search over the tile map, where bit 0x10 of a cell's
 * second byte blocks it, predicts how far Snowy walks and where he stops.
 */
package dalbelio.snowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest extends Hosted {
    private static final int TICK_COLOR = 0x3CDC3C;
    /**
     * Marks unreached cells; a quarter of the maximum lets the exit check add two distances
     * without overflow.
     */
    private static final int FAR = Integer.MAX_VALUE / 4;

    /** Starts a new game: the first level loads and opens with the welcome text. */
    private void welcome() {
        // From state 21, SOFT_RIGHT and two FIREs start a new game, which is in state 11 at once
        // and reaches state 18 with hint 0.
        host = Host.start();
        host.awaitState(21, 5000);
        host.press(Host.SOFT_RIGHT);
        host.press(Host.FIRE);
        host.press(Host.FIRE);
        assertEquals(11, host.state());
        host.awaitState(18, 10000);
        assertEquals(0, num("hintIndex"));
    }

    private void openFirstLevel() {
        welcome();
        host.press(Host.FIRE);
        host.awaitState(10, 10000);
    }

    /** Waits while the demo plays and slides its platforms: the state it ends in. */
    private int demoEnd() {
        int state;
        // Treats 19 and 12 as still playing and returns the first other state.
        while ((state = host.state()) == 19 || state == 12)
            Host.sleep(20);
        return state;
    }

    private static boolean walkable(byte[][][] tiles, int x, int y) {
        // Cells off the map count as blocked, so the search stops at the edges.
        return x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length && (tiles[x][y][1] & 0x10) == 0;
    }

    /** Steps on the shortest way from a cell to every cell, over walkable cells. */
    private static int[][] distances(byte[][][] tiles, int fromX, int fromY) {
        // Packs cells as x*h+y; with unit steps a cell's first distance is already its shortest,
        // so each cell enters the queue at most once and w*h slots suffice.
        int w = tiles.length, h = tiles[0].length;
        int[][] dist = new int[w][h];
        for (int x = 0; x < w; x++)
            java.util.Arrays.fill(dist[x], FAR);
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        queue[tail++] = fromX * h + fromY;
        dist[fromX][fromY] = 0;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (head < tail) {
            // Unpacks with / and %; with h 10, the value 34 gives cell (3,4).
            int cx = queue[head] / h, cy = queue[head++] % h;
            for (int i = 0; i < 4; i++) {
                int x = cx + steps[i][0], y = cy + steps[i][1];
                if (walkable(tiles, x, y) && dist[x][y] > dist[cx][cy] + 1) {
                    dist[x][y] = dist[cx][cy] + 1;
                    queue[tail++] = x * h + y;
                }
            }
        }
        return dist;
    }

    @Test
    public void levelSelectFollowsTheProgressAndOpensALevel() throws Exception {
        // World 0 has level 0 finished and level 2 reached, the other worlds none, and maxWorld is
        // 1; the tick colour marks a finished level.
        boolean[][] finished = new boolean[3][10];
        finished[0][0] = true;
        host = Host.startWithProgress(Host.progress(finished, new int[] {2, 0, 0}, 1));
        host.press(Host.SOFT_RIGHT);
        host.press(Host.FIRE);
        assertEquals(15, host.state());
        assertTrue(Host.shows(host.render(), TICK_COLOR));
        // After three DOWN presses menuIndex is 2, the last level reached in world 0.
        host.press(Host.DOWN, 3);
        assertEquals(2, num("menuIndex"));
        // Moving to world 1 resets menuIndex to 0, and with nothing reached there DOWN leaves it
        // at 0.
        host.press(Host.RIGHT);
        assertEquals(1, num("worldIndex"));
        assertEquals(0, num("menuIndex"));
        assertFalse(Host.shows(host.render(), TICK_COLOR));
        host.press(Host.DOWN);
        assertEquals(0, num("menuIndex"));
        host.press(Host.RIGHT);
        assertEquals(0, num("worldIndex"));
        host.press(Host.LEFT);
        assertEquals(0, num("worldIndex"));
        // SOFT_RIGHT goes back to state 9; FIRE, DOWN and FIRE then open world 0's level 1 through
        // the select.
        host.press(Host.SOFT_RIGHT);
        assertEquals(9, host.state());
        host.press(Host.FIRE);
        host.press(Host.DOWN);
        host.press(Host.FIRE);
        assertEquals(11, host.state());
        host.awaitState(10, 10000);
        assertEquals(0, num("world"));
        assertEquals(1, num("levelInWorld"));
    }

    @Test
    public void firstLevelWelcomesThenPansToTheExitAndBack() {
        // After the welcome, FIRE starts state 23; the busy loop keeps the largest Manhattan
        // camera offset until the state ends, and it must exceed 48 pixels, which is two cells.
        welcome();
        host.press(Host.FIRE);
        assertEquals(23, host.state());
        int startX = num("cameraX"), startY = num("cameraY");
        int furthest = 0;
        while (host.state() == 23) {
            furthest = Math.max(furthest, Math.abs(num("cameraX") - startX) + Math.abs(num("cameraY") - startY));
        }
        assertEquals(10, host.state());
        assertTrue(furthest > 48);
    }

    @Test
    public void cursorMovesStaysOnTheMapAndSendsSnowy() {
        openFirstLevel();
        int sx = num("startX"), sy = num("startY");
        assertEquals(sx, num("cursorX"));
        byte[][][] tiles = (byte[][][]) host.get("tiles");
        int width = tiles.length, height = tiles[0].length;
        // Clamps the target one cell in from each edge so every key below, diagonals included, has
        // room; a start at column 0 gives column 1.
        cursorTo(Math.max(1, Math.min(sx, width - 2)), Math.max(1, Math.min(sy, height - 2)));
        // Each row holds a key, dx and dy: the arrows, then digits 6, 4, 8 and 2, with 8 moving
        // down, then 3, 7, 9 and 1 as diagonals.
        int[][] keys = {{Host.RIGHT, 1, 0}, {Host.LEFT, -1, 0}, {Host.DOWN, 0, 1}, {Host.UP, 0, -1},
            {'6', 1, 0}, {'4', -1, 0}, {'8', 0, 1}, {'2', 0, -1},
            {'3', 1, -1}, {'7', -1, 1}, {'9', 1, 1}, {'1', -1, -1}};
        for (int i = 0; i < keys.length; i++) {
            int x = num("cursorX"), y = num("cursorY");
            host.press(keys[i][0]);
            assertEquals("x after key " + keys[i][0], x + keys[i][1], num("cursorX"));
            assertEquals("y after key " + keys[i][0], y + keys[i][2], num("cursorY"));
        }
        // Pressing LEFT width+1 times pins the cursor at column 0, and '0' brings it back to the
        // start cell.
        host.press(Host.LEFT, width + 1);
        assertEquals(0, num("cursorX"));
        host.press('0');
        assertEquals(sx, num("cursorX"));
        assertEquals(sy, num("cursorY"));

        // a blocked cell: nothing happens
        int bx = 0, by = 0;
        // Scans row by row for the first blocked cell; acting on it must leave nextX and nextY on
        // the start.
        while (walkable(tiles, bx, by)) {
            if (++bx == width) {
                bx = 0;
                by++;
            }
        }
        cursorTo(bx, by);
        host.press('5');
        assertEquals(sx, num("nextX"));
        assertEquals(sy, num("nextY"));

        // a reachable cell, the furthest whose shortest ways miss the exit: Snowy walks there
        int[][] fromStart = distances(tiles, sx, sy);
        int ex = ((Integer) host.get("exitX")).intValue(), ey = ((Integer) host.get("exitY")).intValue();
        int[][] fromExit = distances(tiles, ex, ey);
        int fx = sx, fy = sy;
        // Ties keep the earlier cell in x-then-y order; with the exit 5 steps from the start, a
        // cell 7 steps away but 3 from the exit qualifies, since 5+3 is 8, more than 7.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                if (walkable(tiles, x, y) && fromStart[x][y] > fromStart[fx][fy] && fromStart[x][y] < FAR
                    && fromStart[ex][ey] + fromExit[x][y] > fromStart[x][y]) {
                    fx = x;
                    fy = y;
                }
        // The chosen cell must be at least four steps from the start.
        int steps = fromStart[fx][fy];
        assertTrue(steps >= 4);
        cursorTo(fx, fy);
        host.press('5');
        int moves = 0, lastX = sx, lastY = sy;
        // Busy-polls and counts each change of tile; tileX and tileY are Bytes here, and the count
        // must equal the search's distance, so he takes a shortest way.
        while (lastX != fx || lastY != fy) {
            Object[] tile = host.get(new String[] {"tileX", "tileY"});
            int x = ((Byte) tile[0]).intValue(), y = ((Byte) tile[1]).intValue();
            if (x != lastX || y != lastY) {
                moves++;
                lastX = x;
                lastY = y;
            }
        }
        awaitSnowyStill();
        assertEquals(steps, moves);

        // 5 while he walks: he stops at the next cell
        host.press('0');
        host.press('5');
        while (num("tileX") == fx && num("tileY") == fy) Host.sleep(1);
        host.press('5');
        awaitSnowyStill();
        assertEquals(steps - 2, fromStart[num("tileX")][num("tileY")]);
    }

    @Test
    public void reachingTheExitWinsTicksTheLevelAndSavesTheProgress() {
        // The demo ends in state 13, then 14; FIRE there loads the next level with level 0 ticked
        // and one level reached. Ending and restarting in the same emulator keeps the record
        // store, so the same values are read back.
        openFirstLevel();
        host.press(Host.SOFT_RIGHT);
        assertEquals(13, demoEnd());
        host.awaitState(14, 5000);
        host.press(Host.FIRE);
        assertEquals(11, host.state());
        assertEquals(1, num("levelInWorld"));
        assertTrue(((boolean[][]) host.get("unlocked"))[0][0]);
        assertEquals(1, ((int[]) host.get("levelsReached"))[0]);
        host.destroy();
        host.restart();
        host.awaitState(21, 5000);
        assertTrue(((boolean[][]) host.get("unlocked"))[0][0]);
        assertEquals(1, ((int[]) host.get("levelsReached"))[0]);
    }

    @Test
    public void hintReplaysTheDemoFromTheStartAndStopHandsPlayBack() {
        openFirstLevel();
        // Snowy first walks two cells left; starting the demo in state 19 puts him back on the
        // start column.
        int sx = num("startX");
        host.press(Host.LEFT, 2);
        host.press('5');
        awaitSnowyStill();
        assertEquals(sx - 2, num("tileX"));
        host.press(Host.SOFT_RIGHT);
        assertEquals(19, host.state());
        assertEquals(sx, num("tileX"));
        while (num("scriptStep") < 6) Host.sleep(5);
        // Stopping after step 6 gives state 10 with scripted false, the cursor obeys the keys, and
        // scriptStep stays put for 300 ms.
        host.press(Host.SOFT_RIGHT);
        assertEquals(10, host.state());
        assertEquals(Boolean.FALSE, host.get("scripted"));
        int step = num("scriptStep"), x = num("cursorX");
        host.press(Host.RIGHT);
        assertEquals(x + 1, num("cursorX"));
        Host.sleep(300);
        assertEquals(step, num("scriptStep"));
    }

    @Test
    public void pauseMenuContinuesRestartsHelpsAndLeaves() {
        openFirstLevel();
        // Both SOFT_LEFT and the host's pauseApp open state 16. From there the third entry opens
        // help, state 22, and coming back keeps menuIndex 2. UP and FIRE restart the level through
        // states 11, 18 and 10, and SOFT_LEFT, UP and FIRE leave for state 9.
        host.press(Host.SOFT_LEFT);
        assertEquals(16, host.state());
        host.press(Host.FIRE);
        assertEquals(10, host.state());
        try {
            host.access().pauseApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        host.awaitState(16, 2000);
        host.press(Host.DOWN, 2);
        host.press(Host.FIRE);
        assertEquals(22, host.state());
        host.press(Host.SOFT_RIGHT);
        assertEquals(16, host.state());
        assertEquals(2, num("menuIndex"));
        host.press(Host.UP);
        host.press(Host.FIRE);
        assertEquals(11, host.state());
        host.awaitState(18, 10000);
        host.press(Host.FIRE);
        host.awaitState(10, 10000);
        host.press(Host.SOFT_LEFT);
        host.press(Host.UP);
        host.press(Host.FIRE);
        assertEquals(9, host.state());
    }

    @Test
    public void theLastLevelsDemoWinsItAndTheCreditsFollow() throws Exception {
        // Uses world 2, level 9; its demo wins in state 13, and after 13 and 14 the game reaches
        // state 6, the state the main menu's credits entry opens.
        openLevel(2, 9);
        host.press(Host.SOFT_RIGHT);
        assertEquals(19, host.state());
        assertEquals(13, demoEnd());
        int state;
        while ((state = host.state()) == 13 || state == 14)
            Host.sleep(20);
        assertEquals(6, state);
    }
}

