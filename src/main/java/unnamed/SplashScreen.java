/*
 * Shows three logos in turn on a white full-screen canvas, each for about two seconds, and then
 * stops. The constructor loads the images and starts the thread. run advances stage and repaints,
 * and paint draws the logo that matches stage. running turns false after the third logo.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {
	public Image firstLogo;
	public Image secondLogo;
	public Image thirdLogo;
	public boolean running;
	public int stage;
	public Thread thread;

	public SplashScreen() {
		setFullScreenMode(true);
		try {

			firstLogo = Image.createImage("/logo/logo0.png");
			secondLogo = Image.createImage("/logo/logo1.png");
			// Loading stops at the first failure, which leaves that logo and any later ones null;
			// paint then shows plain white for those stages.
			thirdLogo = Image.createImage("/logo/logo2.png");
		} catch (Exception ex) {
		}

		stage = 0;
		running = true;
		thread = new Thread(this);
		// Timing starts here rather than when the canvas is shown.
		thread.start();
		System.out.println(String.valueOf(getWidth()) + "   "
				+ String.valueOf(getHeight()));
	}

	public final void run() {
		while (running) {
			stage = stage + 1;
			try {
				if (stage == 1) {
					repaint();
					// serviceRepaints blocks until painting is done, so the two-second sleep
					// starts once the logo is drawn.
					serviceRepaints();
					Thread.sleep(2000);
					continue;
				}
				if (stage == 2) {
					repaint();
					serviceRepaints();
					Thread.sleep(2000);
					continue;
				}
				if (stage == 3) {
					repaint();
					serviceRepaints();
					Thread.sleep(2000);
					continue;
				}
				// The fourth pass ends the loop, so the whole sequence lasts about six seconds.
				if (stage > 3)
					running = false;

			} catch (Exception ex) {
			}
		}
	}

	public final void releaseImages() {
		System.gc();
		firstLogo = null;
		secondLogo = null;
		thirdLogo = null;
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		// Clearing to white each time stops a larger earlier logo from showing around a smaller
		// one.
		graphics.fillRect(0, 0, getWidth(), getHeight());
		if (stage == 1) {
			if (firstLogo != null) {
				// Shifting right by one halves each size, so on a 240x320 screen the logo is
				// centred at 120,160.
				graphics.drawImage(firstLogo, getWidth() >> 1, getHeight() >> 1,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		} else if (stage == 2) {
			if (secondLogo != null) {
				graphics.drawImage(secondLogo, getWidth() >> 1,
						getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
			}
		} else if (stage == 3) {
			if (thirdLogo != null)
				graphics.drawImage(thirdLogo, getWidth() >> 1,
						getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
		}
	}
}
