/*
 * Launches the splash canvas on the first startApp, and when the splash finishes moves from a
 * SplashScreen to a threaded GameScreen, forwarding pause and destroy to the game. Each method
 * except startApp and the constructor first compares a guard with an entry of SplashCanvas.keys
 * and returns doing nothing on a mismatch.
 */
package dalbelio.snowy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.SplashCanvas;
import unnamed.SplashScreen;

public class Midlet extends MIDlet {
    /**
     * Set only in showSplashScreen, so the static helpers below need that to have run first.
     */
    public static Midlet instance;
    public SplashScreen splashScreen;
    public int SPEED_PARAM;
    public GameScreen gameScreen;
    public static final int ERROR_SOFTKEY_CODE = 9999;
    public static int startCount = 0;
    // must match SplashCanvas.keys[18] / keys[19] once the splash has decoded them
    public static int guard18 = 30013;
    public static int guard19 = 15898;
    
    public void startApp() {
        // startCount is static, so only the first startApp starts the splash; later calls, as
        // after a pause, go straight to the game screen.
        if (startCount == 0) {
            (new SplashCanvas(this)).startSplash();
            startCount+=1;
            return;
        }
        showGameScreen();
    }  

    public void pauseApp() {
        if (guard18 != SplashCanvas.keys[18]) return;
        if (this.gameScreen != null) this.gameScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        if (guard19 != SplashCanvas.keys[19]) return;
        if (this.gameScreen != null) this.gameScreen.saveProgress();
    }

    public static void quitApp() {
        if (guard19 != SplashCanvas.keys[19]) return;
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public static void vibrate(int duration) {
        if (guard19 != SplashCanvas.keys[19]) return;
        Display.getDisplay(instance).vibrate(duration);
    }

    public static void goToURL(String url) {
        if (guard19 != SplashCanvas.keys[19]) return;
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, and only then does it quit; exceptions are ignored.
            if (instance.platformRequest(url))
                quitApp();
        } catch (Exception ex) {
        }
    }

    public Midlet() {
    }

    public void showSplashScreen() {
        if (guard19 != SplashCanvas.keys[19]) return;
        this.SPEED_PARAM = 25;
        this.splashScreen = null;
        instance = this;
        this.splashScreen = new SplashScreen();
        Display.getDisplay(this).setCurrent(this.splashScreen);
    }

    public void showGameScreen() {
        if (guard19 != SplashCanvas.keys[19]) return;
        if (this.splashScreen != null) {
            // Repaints synchronously on the calling thread until the splash clears running, so the
            // game screen is not shown before that.
            while (this.splashScreen.running) {
                this.splashScreen.repaint();
                this.splashScreen.serviceRepaints();
            }
            this.splashScreen.releaseImages();
            this.splashScreen = null;
        }
        if (this.splashScreen == null) {
            // An existing GameScreen is reused with its state, but a new Thread is started for it
            // on each call.
            if (this.gameScreen == null)
                this.gameScreen = new GameScreen();
            (new Thread(this.gameScreen)).start();
            Display.getDisplay(this).setCurrent(this.gameScreen);
        }
    }

    public void startGame() {
        if (guard19 != SplashCanvas.keys[19]) return;
        showSplashScreen();
    }
    
    public void resumeLoading() {
        if (guard18 != SplashCanvas.keys[18]) return;
        showGameScreen();
    }
}
