/*
 * Drives the program through Host: one test checks two entries of the splash canvas's shared keys
 * array and waits for state 0, the other pauses during the splash screen before destroying.
 */
package dalbelio.snowy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashAndLogosLeadToTheLoadingGameScreen() {
        Host host = Host.start();
        int[] keys = (int[]) host.shared("unnamed.SplashCanvas", "keys");
        assertEquals(19873, keys[0]);
        assertEquals(15898, keys[19]);
        // State 0 must be reached within the 2000 limit before the host is destroyed.
        host.awaitState(0, 2000);
        host.destroy();
    }

    @Test
    public void theHostMayPauseAndEndTheMidletWhileTheLogosShow() {
        Host host = Host.startUntil("unnamed.SplashScreen");
        host.access().pauseApp();
        host.destroy();
    }
}
