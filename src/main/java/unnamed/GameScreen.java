/*
 * Runs a tile puzzle game on a full-screen canvas as a state machine driven one pass at a time.
 * Each pass of run() repaints, turns the last key press into an action code in processInput,
 * advances the current state in updateState, and, when nextState differs from gameState, calls
 * changeState to free the old state's images and load the new one's; it then re-queues itself
 * through Display.callSerially. A level is read from a resource into a grid of three bytes per
 * cell. The character walks toward the cursor along a breadth-first distance map built by
 * computeDistances and findPath and followed step by step by chooseDirection. Cleared levels,
 * reached levels and the highest world are kept in a record store. Every method except the
 * constructor first compares a guard field with an entry of SplashCanvas.keys and, on a mismatch,
 * returns at once with no effect or a default value.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import dalbelio.snowy.Midlet;

/**
 * FontHolder supplies the font and the character width used to size text panels, and IntConstants
 * supplies the colors table for highlighted cells; the canvas is its own Runnable and is driven
 * through callSerially.
 */
public final class GameScreen extends FullCanvas
  implements Runnable, FontHolder, PlayerListener, IntConstants {
  /**
   * Logical drawing width. It is 0 until initScreen sets it on loading step 1, and from then on
   * every layout in this class uses it rather than the real canvas size.
   */
  public static int screenWidth = 0;

  public static int screenHeight = 0;

  /**
   * Size of the right-hand menu area, derived from screenWidth in initScreen: 240·117/176 = 159
   * wide and 240·90/176 = 122 high at the fixed 240×320 size. The compact menu, the exit prompt
   * and the credits are laid out inside it.
   */
  public static int menuAreaWidth = 0;

  public static int menuAreaHeight = 0;

  /**
   * Real canvas size from getWidth/getHeight. When it differs from the logical size, paint centers
   * the logical screen and fills the margins with black.
   */
  public static int canvasWidth = 0;

  public static int canvasHeight = 0;

  /**
   * Upper-cased SiteURL application property. It is null when the property is missing, is 3
   * characters or shorter, or cannot be read. The exit screen and the site text use only the part
   * after its last slash.
   */
  private String siteUrl = null;

  /**
   * Chooses siteMenuItems over plainMenuItems in loading step 8. The shown code only ever clears
   * it, so the longer menus appear only if it was already true and siteUrl survived the checks.
   */
  public boolean useSiteUrl = false;

  /**
   * Scroller for whichever text-panel state (5, 18 or 24) is active; it is rebuilt on entering
   * each of them.
   */
  private ScrollText scrollText;

  /**
   * Hint the hint state shows; ScrollText gets text index 77 plus this value. Leaving the hint
   * state while it is 0 goes to the camera pan toward the exit instead of straight back to play.
   */
  private int hintIndex = 0;

  /**
   * One flag per hint, so each hint appears once per level load. Loading step 4 clears them all,
   * and entering the hint state sets the current one.
   */
  private boolean[] hintShown = new boolean[8];

  /**
   * When true, changeState sleeps 3 s before and after garbage collection and again after
   * switching. It is reset to false at the end of every transition.
   */
  private boolean slowTransitions = false;

  /**
   * Whether menu music should play. The start-up prompt sets it and the options menu toggles it;
   * every place that creates, pauses or resumes a MusicPlayer checks it.
   */
  private boolean musicOn = false;

  /**
   * Non-null once a MusicPlayer has started "/menu.mid". MusicPlayer's pause, resume and release
   * are static, so this field mainly records whether playback was started, and it must be set back
   * to null whenever playback is released.
   */
  private MusicPlayer menuMusic;

  // Scripted moves for the demo replay of each level:
  // 0..3 move the cursor, 4 acts, 5 waits, 6 ends the replay.
  private byte[][][] demoMoves = {{{2, 2, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 0, 4, 5, 4, 2, 4, 5, 4, 3, 3,
      3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 0, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 5, 4, 1, 4,
      5, 4, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 1, 1, 1, 1, 1, 1, 2, 4, 5, 4, 1, 4, 6},
      {2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 5, 4, 2, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 5,
      4, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 5, 4, 3, 3, 3, 3, 3, 4, 5, 4, 2, 4, 5, 4, 0, 0, 0, 0, 0, 4,
      5, 4, 3, 1, 4, 5, 4, 2, 0, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 3, 4, 5, 4, 0, 4, 5, 4, 0, 3, 3,
      3, 4, 5, 4, 3, 3, 3, 3, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 1, 4, 5, 4, 1, 4, 5, 4, 1, 4, 6},
      {1, 3, 3, 3, 3, 3, 3, 3, 4, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1,
      2, 2, 3, 4, 5, 4, 2, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 0, 2, 0, 2, 4,
      5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1,
      1, 1, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 0, 0, 4, 5, 4, 1, 1, 3, 3, 4, 5,
      4, 3, 3, 3, 3, 3, 1, 1, 1, 1, 4, 5, 4, 0, 4, 5, 4, 0, 4, 5, 4, 0, 4, 6},
      {3, 3, 0, 0, 0, 0, 1, 4, 5, 4, 0, 0, 0, 0, 0, 3, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 4, 5, 4, 3, 0, 4, 5, 4,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 1, 4, 5, 4, 1, 1, 2,
      0, 4, 5, 4, 1, 4, 5, 4, 0, 0, 0, 2, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 4, 5, 4, 1, 1, 1, 1, 2,
      0, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 3, 4, 6},
      {3, 3, 3, 3, 3, 0, 1, 4, 5, 4, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4,
      1, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 3, 3, 3, 3, 1, 0, 4, 5, 4, 1, 2, 2, 2, 2, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5,
      4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 1, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 4, 5, 4, 0, 4, 5, 4, 3,
      4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 2, 2, 0, 4, 5, 4, 0, 4, 5, 4, 0, 4, 6},
      {3, 3, 3, 3, 3, 3, 2, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 1, 4, 5, 4,
      3, 4, 5, 4, 0, 0, 0, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3,
      4, 5, 4, 0, 4, 5, 4, 0, 4, 5, 4, 1, 4, 5, 4, 0, 4, 5, 4, 1, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2,
      4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 0,
      4, 5, 4, 0, 0, 4, 6},
      {3, 3, 3, 3, 3, 3, 1, 1, 1, 0, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 2, 2, 4, 5,
      4, 2, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 1, 3, 4, 5, 4, 2, 2, 2, 1, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 3,
      4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 2, 2, 4, 5, 4, 3,
      3, 3, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 0, 0, 4, 5, 4, 1, 1,
      1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 2, 2, 4, 6},
      {3, 3, 4, 5, 4, 0, 3, 4, 5, 4, 2, 4, 5, 4, 2, 2, 0, 0, 0, 0, 4, 5, 4, 3, 0, 0, 0, 0, 4, 5, 4, 0, 4, 5, 4, 2,
      4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 1, 1, 1, 1, 0, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 3, 4,
      5, 4, 2, 4, 5, 4, 3, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 4, 5, 4, 3, 3, 3, 3, 3, 3,
      3, 1, 0, 4, 5, 4, 2, 4, 5, 4, 2, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 1, 4, 5, 4, 1, 4,
      6},
      {3, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 3, 3, 4, 5, 4, 2, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2,
      2, 3, 4, 5, 4, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 3, 4, 5, 4, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 4, 5, 4, 0, 4, 5, 4, 0, 3, 3, 4, 5, 4, 3, 4, 6},
      {2, 1, 2, 2, 2, 1, 2, 1, 1, 4, 5, 4, 0, 3, 3, 3, 2, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 4, 5, 4, 0, 4, 5,
      4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 3, 3, 2, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 0,
      0, 0, 0, 0, 0, 0, 1, 4, 5, 4, 4, 5, 4, 1, 2, 4, 5, 4, 3, 3, 3, 3, 3, 3, 0, 1, 4, 5, 4, 3, 3, 3, 3, 3, 2, 4,
      5, 4, 4, 5, 4, 2, 0, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 4, 5, 4, 2, 4, 6}},
      {{3, 1, 1, 4, 5, 4, 3, 1, 4, 5, 4, 0, 0, 0, 0, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 1,
      1, 1, 3, 3, 3, 3, 4, 5, 4, 1, 1, 1, 4, 5, 4, 0, 0, 0, 0, 0, 0, 4, 5, 4, 1, 1, 1, 3, 3, 3, 3, 4, 5, 4, 1, 1,
      4, 5, 4, 0, 0, 0, 0, 4, 5, 4, 1, 1, 3, 3, 3, 3, 4, 5, 4, 1, 4, 5, 4, 0, 0, 4, 5, 4, 3, 3, 1, 1, 1, 1, 4, 5,
      4, 0, 0, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 0, 0, 0, 0, 0,
      0, 2, 0, 4, 5, 4, 3, 4, 5, 4, 0, 4, 6},
      {2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 2, 4, 5, 4, 2, 2, 2, 2, 0,
      0, 0, 0, 0, 1, 4, 5, 4, 3, 3, 3, 3, 1, 1, 1, 1, 3, 4, 5, 4, 2, 1, 4, 5, 4, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 3, 3, 0, 0, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 4, 5, 4, 2, 4, 5, 4, 2, 4, 6},
      {1, 1, 3, 3, 3, 1, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 0, 4, 5, 4, 0, 3, 4, 5, 4, 1, 4, 5, 4, 2, 2, 2, 2, 2, 0, 1, 4, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3,
      3, 3, 3, 2, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 4, 5, 4, 0, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4,
      5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 0, 0, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 0,
      4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 1, 1, 3, 1, 4, 5, 4, 0, 3,
      3, 4, 5, 4, 1, 4, 5, 4, 0, 2, 2, 2, 2, 4, 5, 4, 1, 4, 5, 4, 0, 0, 3, 0, 4, 5, 4, 2, 4, 5, 4, 2, 4, 6},
      {1, 1, 2, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 4, 5, 4, 0,
      4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 3, 3, 3, 3, 0, 0, 1, 4, 5, 4, 2, 2, 2,
      2, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 4, 5, 4, 0, 4, 5, 4, 0, 3, 4, 5, 4, 3, 3, 3,
      4, 5, 4, 2, 2, 2, 2, 2, 2, 4, 5, 4, 3, 3, 1, 4, 5, 4, 1, 4, 5, 4, 3, 1, 4, 5, 4, 1, 4, 5, 4, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 2, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 3, 4, 6},
      {3, 3, 3, 3, 3, 0, 0, 0, 1, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 1, 4, 5, 4, 3, 4, 5, 4, 0, 0,
      0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 2, 1, 2, 4, 5, 4,
      0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 2, 1, 4, 5, 4, 0, 0, 4, 5, 4, 1, 1, 1, 0, 4, 5, 4, 2, 4, 5,
      4, 2, 4, 6},
      {3, 3, 3, 1, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 0, 0, 0, 2, 2,
      3, 4, 5, 4, 1, 1, 1, 2, 2, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4,
      5, 4, 3, 3, 3, 3, 3, 2, 4, 5, 4, 0, 4, 5, 4, 0, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 3, 3, 3, 3,
      3, 3, 3, 2, 4, 5, 4, 4, 5, 4, 0, 4, 5, 4, 0, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 0, 4,
      5, 4, 0, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 2, 4, 5, 4, 0, 4, 5, 4, 4,
      5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4,
      5, 4, 2, 1, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 1,
      4, 5, 4, 2, 4, 5, 4, 0, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4,
      2, 4, 5, 4, 0, 0, 0, 1, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2, 1, 3, 4, 5, 4, 1,
      4, 5, 4, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 1, 1, 1,
      1, 2, 3, 4, 5, 4, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 1, 4, 5, 4, 3, 3, 3, 3, 3, 3, 2, 4, 5, 4, 2, 0, 4, 5, 4, 3,
      4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 2, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 0, 4, 5, 4, 0,
      0, 0, 3, 4, 6},
      {0, 3, 0, 0, 0, 1, 4, 5, 4, 4, 5, 4, 0, 4, 5, 4, 0, 0, 4, 5, 4, 3, 3, 1, 1, 4, 5, 4, 0, 0, 4, 5, 4, 2, 4, 5,
      4, 1, 1, 3, 1, 4, 5, 4, 0, 0, 2, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4,
      5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 3, 3, 3, 3, 3, 3, 1, 0, 4, 5, 4, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,
      1, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5,
      4, 0, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4, 3, 1, 4, 5, 4, 3, 1,
      4, 5, 4, 3, 1, 4, 5, 4, 3, 1, 1, 4, 5, 4, 0, 4, 5, 4, 1, 1, 2, 4, 5, 4, 1, 2, 4, 5, 4, 1, 2, 4, 5, 4, 1, 2,
      4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 2, 2, 4, 6},
      {0, 0, 4, 5, 4, 3, 3, 3, 4, 5, 4, 2, 2, 4, 5, 4, 1, 1, 4, 5, 4, 3, 3, 3, 4, 5, 4, 0, 4, 5, 4, 1, 4, 5, 4, 2,
      2, 2, 4, 5, 4, 1, 1, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 3, 3, 0, 0, 0, 0, 0, 3, 4, 5,
      4, 3, 4, 5, 4, 3, 3, 3, 3, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 2, 2, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 2, 4,
      5, 4, 0, 3, 3, 1, 4, 5, 4, 3, 3, 3, 3, 4, 5, 4, 1, 1, 1, 4, 5, 4, 1, 4, 5, 4, 1, 4, 5, 4, 1, 4, 5, 4, 1, 4,
      5, 4, 2, 4, 5, 4, 2, 4, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 5, 4, 3, 3, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4,
      3, 1, 4, 5, 4, 3, 3, 3, 4, 5, 4, 1, 1, 1, 4, 5, 4, 2, 4, 5, 4, 3, 3, 3, 4, 5, 4, 1, 4, 5, 4, 2, 2, 2, 4, 5,
      4, 1, 4, 5, 4, 3, 3, 4, 5, 4, 2, 2, 2, 2, 4, 5, 4, 0, 0, 4, 5, 4, 1, 1, 3, 1, 1, 4, 5, 4, 1, 1, 1, 4, 5, 4,
      3, 4, 5, 4, 3, 3, 3, 4, 5, 4, 2, 2, 4, 5, 4, 0, 4, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 4, 5,
      4, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 2, 0, 0, 4, 5, 4, 0, 4, 5, 4, 0, 4, 5, 4, 0, 4, 6},
      {3, 3, 3, 0, 3, 4, 5, 4, 0, 4, 5, 4, 0, 3, 3, 1, 1, 1, 2, 4, 5, 4, 3, 3, 4, 5, 4, 3, 0, 4, 5, 4, 0, 4, 5, 4,
      0, 3, 3, 1, 4, 5, 4, 1, 4, 5, 4, 1, 3, 3, 4, 5, 4, 2, 2, 2, 2, 2, 2, 0, 0, 0, 4, 5, 4, 2, 2, 2, 2, 2, 2, 4,
      5, 4, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 2, 4, 5, 4, 1, 1, 1, 0, 4, 5, 4, 0, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5,
      4, 1, 4, 5, 4, 2, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 4, 5, 4, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 5, 4, 1, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 1, 4, 5, 4, 0, 4, 5, 4, 2,
      4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 3,
      4, 6},
      {3, 0, 3, 4, 5, 4, 1, 1, 1, 1, 1, 2, 2, 3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 4, 5, 4, 3, 4, 5, 4, 3, 1, 1, 1,
      4, 5, 4, 0, 0, 0, 0, 0, 0, 4, 5, 4, 1, 1, 1, 2, 4, 5, 4, 1, 4, 5, 4, 1, 2, 4, 5, 4, 3, 0, 4, 5, 4, 2, 4, 5,
      4, 2, 0, 4, 5, 4, 1, 3, 4, 5, 4, 0, 4, 5, 4, 0, 3, 4, 5, 4, 2, 2, 1, 1, 4, 5, 4, 0, 3, 4, 5, 4, 1, 4, 5, 4,
      3, 4, 5, 4, 0, 4, 5, 4, 2, 4, 5, 4, 1, 3, 4, 5, 4, 2, 2, 2, 2, 2, 2, 0, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4,
      2, 4, 5, 4, 2, 1, 1, 4, 5, 4, 0, 0, 0, 0, 0, 0, 4, 5, 4, 1, 1, 1, 1, 3, 4, 5, 4, 1, 4, 5, 4, 3, 4, 5, 4, 1,
      2, 4, 5, 4, 3, 3, 0, 0, 4, 5, 4, 1, 2, 4, 5, 4, 0, 4, 5, 4, 3, 1, 4, 5, 4, 0, 2, 0, 2, 4, 5, 4, 3, 1, 4, 5,
      4, 1, 1, 1, 1, 3, 3, 3, 3, 2, 4, 5, 4, 0, 0, 0, 0, 3, 3, 1, 4, 5, 4, 2, 4, 5, 4, 0, 4, 5, 4, 3, 4, 5, 4, 3,
      4, 6}},
      {{0, 0, 0, 0, 4, 2, 2, 2, 2, 2, 2, 4, 1, 1, 1, 0, 4, 1, 1, 1, 2, 4, 3, 3, 3, 0, 3, 0, 0, 4, 1, 4, 3, 3, 4,
      6},
      {0, 2, 2, 2, 2, 1, 4, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 0, 2, 2, 2, 0, 4, 3, 4, 0,
      0, 0, 1, 4, 3, 4, 2, 1, 2, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 1, 4, 0, 3, 2, 4, 2, 4, 6},
      {3, 3, 3, 4, 1, 4, 2, 0, 4, 0, 3, 4, 1, 1, 1, 1, 0, 4, 3, 3, 3, 0, 3, 4, 1, 3, 2, 4, 2, 0, 4, 1, 3, 2, 4, 3,
      3, 3, 1, 3, 4, 2, 2, 2, 2, 1, 0, 4, 1, 1, 2, 3, 4, 2, 2, 2, 2, 1, 0, 4, 3, 3, 3, 3, 3, 4, 2, 2, 2, 2, 2, 2,
      2, 1, 2, 4, 1, 1, 1, 4, 1, 4, 6},
      {0, 3, 3, 3, 3, 3, 3, 2, 4, 1, 1, 0, 4, 0, 0, 0, 0, 0, 1, 4, 3, 4, 2, 1, 3, 4, 2, 2, 2, 2, 2, 0, 1, 4, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 0, 0, 0, 0, 1, 4, 3, 3, 3, 3, 3, 3, 3, 2, 4, 2, 1, 2, 4, 3, 3, 3, 3, 3, 0,
      4, 1, 4, 1, 4, 1, 4, 3, 3, 3, 3, 3, 3, 3, 4, 6},
      {0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 2, 4, 5, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 1, 4, 5, 0, 0, 0, 0,
      0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 4, 5, 1, 4, 5, 3, 4, 5, 0, 4, 5, 4, 5, 2, 4, 5, 0, 4, 5, 3, 4, 5, 3,
      4, 6},
      {3, 4, 5, 3, 4, 5, 3, 3, 3, 3, 3, 1, 1, 0, 4, 5, 0, 2, 4, 5, 1, 4, 5, 3, 3, 4, 5, 2, 2, 2, 2, 2, 3, 4, 5, 0,
      4, 5, 4, 5, 3, 4, 5, 0, 4, 5, 3, 4, 5, 2, 2, 2, 2, 2, 0, 2, 4, 5, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 4, 5, 2, 4,
      5, 1, 4, 5, 3, 4, 5, 3, 4, 5, 6},
      {2, 2, 2, 2, 4, 0, 0, 0, 0, 0, 0, 1, 4, 2, 2, 2, 2, 2, 2, 3, 4, 4, 3, 0, 4, 1, 1, 1, 1, 1, 1, 2, 3, 4, 2, 2,
      2, 2, 2, 2, 1, 1, 1, 1, 0, 4, 3, 3, 3, 3, 3, 3, 2, 4, 1, 1, 4, 4, 4, 4, 4, 4, 4, 1, 4, 2, 4, 2, 4, 6},
      {2, 2, 4, 2, 4, 2, 2, 4, 1, 4, 3, 4, 2, 4, 4, 4, 4, 3, 4, 3, 3, 3, 3, 3, 3, 3, 0, 4, 3, 1, 1, 1, 2, 2, 2, 2,
      2, 2, 2, 2, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 4, 2, 2, 0, 0, 0, 0, 0,
      0, 0, 1, 4, 4, 0, 4, 2, 2, 2, 3, 4, 4, 3, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 4, 3, 4, 6},
      {1, 1, 1, 1, 4, 5, 2, 4, 5, 1, 4, 5, 3, 4, 5, 0, 4, 5, 3, 4, 5, 3, 3, 3, 4, 5, 3, 0, 0, 0, 0, 2, 2, 0, 4, 5,
      3, 4, 5, 0, 4, 5, 2, 4, 5, 1, 4, 5, 2, 4, 5, 0, 4, 5, 4, 5, 5, 4, 2, 4, 5, 2, 2, 4, 5, 2, 4, 5, 2, 4, 5, 3,
      4, 5, 3, 3, 3, 3, 3, 3, 4, 5, 2, 2, 1, 1, 0, 4, 5, 3, 3, 2, 4, 5, 0, 4, 5, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 3, 4, 5, 5, 4, 1, 4, 5, 5, 4, 3, 4, 5, 5, 4, 0, 4, 5, 5, 4, 2, 4, 5, 5, 4, 0, 4, 5, 5, 4, 2,
      4, 5, 5, 4, 1, 4, 5, 5, 4, 1, 4, 5, 5, 4, 1, 4, 5, 5, 4, 6},
      {3, 1, 1, 1, 1, 4, 5, 2, 4, 5, 0, 4, 5, 0, 0, 0, 3, 3, 3, 3, 4, 5, 3, 4, 5, 3, 3, 3, 1, 1, 1, 1, 2, 1, 1, 4,
      5, 5, 4, 0, 4, 5, 3, 3, 4, 5, 0, 4, 5, 2, 2, 1, 4, 5, 3, 4, 5, 1, 4, 5, 1, 4, 5, 6}}};

  /**
   * Index of the next byte of demoMoves[world][levelInWorld] to run. It advances only every tenth
   * pass while the character stands still.
   */
  private short scriptStep = 0;

  /**
   * True while the demo replay drives the level; while it is set, a finished slide returns to
   * state 19 instead of 10.
   */
  private boolean scripted = false;

  /**
   * Vertical shift of the credits list in pixels. It starts at 0 and drops by 1 per pass down to a
   * fixed limit.
   */
  private int creditsOffset = 0;

  private Random random = new Random();

  /**
   * Set when the chapter menu is opened from the pause panel. The menu is then drawn in panel
   * style, because the off-screen buffer is dropped during play, and its back action returns to
   * the pause panel.
   */
  private boolean cameFromPause = false;

  /**
   * Chapter picked in the chapter menu. It is passed to ScrollText as the text index and
   * reselected as the menu row when the chapter text closes.
   */
  private int chapter = 0;

  /**
   * Row of menuItems in use: 0 for state 9, 1 for state 15, 2 for state 16, 3 for state 22 and 4
   * for state 20.
   */
  private int menuSet = 0;

  /**
   * First level row visible in the four-row level list; it is kept so that menuIndex − menuOffset
   * stays within 0..3.
   */
  private int menuOffset = 0;

  /**
   * Selected row of the current menu. changeState sets it on entering a menu, so returning from a
   * sub-screen reselects the item that opened it.
   */
  private int menuIndex = 0;

  /**
   * Y position of the highlight bar, eased toward the selected row. A value of 0 means unset, and
   * the next draw snaps straight to the target row.
   */
  private int menuScroll = 0;

  /**
   * World shown in the level-select screen; it is copied into world only when a level is chosen.
   */
  private int worldIndex = 0;

  private Image textPanel = null;

  private Image menuBanner = null;

  private Image menuPanel = null;

  /**
   * Read together with titleDy at index stateTimer while stateTimer is below 26 in state 17. Paint
   * moves introFlash right by 10 px and up by 5 px per unit of this entry, and down by 10 px per
   * unit of the titleDy entry.
   */
  private byte[] titleDx = { 
    8, 7, 6, 5, 4, 8, 4, 8, 7, 6, 5, 4, 3, 2, 1, 0, 7, 4, 
    7, 6, 5, 4, 4, 4, 3, 2, 1, 0 };

  private byte[] titleDy = { 
    6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 
    2, 2, 2, 2, 1, 0, 0, 0, 0, 0 };

  private Image introFlash = null;

  private Image introText = null;

  private Image loadingImage = null;

  /**
   * Level 0..9 within world. Together with world it names the level resource "/m" + world + level;
   * for example, world 1, level 3 reads "/m13".
   */
  private int levelInWorld = 0;

  private int world = 0;

  /**
   * Level grid indexed [x][y][slot]. Slot 0 is the tile picture: -1 empty, 9 drawn from the object
   * sheet and collapsing after being walked off, 10 the exit, 11 to 13 linked cells. Slot 1 holds
   * slide-direction flags in its low 4 bits, bit 0x10 marking a cell the path search avoids, and
   * the fruit type in bits 0x20 to 0x80. Slot 2 holds key bit 0x1, lock bit 0x2 and type bits 0x4
   * and 0x8.
   */
  private byte[][][] tiles;

  /**
   * Per-cell collapse animation for tile-9 cells. animating marks a running animation, animTicks
   * counts its passes, and animFrames (ticks / 5) selects a 39-pixel-high row of the sheet.
   */
  private byte[][] animFrames = null;

  private short[][] animTicks = null;

  private boolean[][] animating = null;

  private int mapWidth = 0;

  private int mapHeight = 0;

  /**
   * Map size in pixels at 24 px per cell; it bounds the camera and scales the background parallax.
   */
  private int mapPixelWidth = 0;

  private int mapPixelHeight = 0;

  /**
   * Height of the playfield above the 20-pixel soft-key bar; loading step 2 sets it to
   * screenHeight − 20.
   */
  private int viewHeight = 0;

  /**
   * Divisor on every camera step. State 23 sets it to 2 around its moveCamera call, so the pan to
   * the exit runs at half speed, then restores 1.
   */
  private int camSpeed = 1;

  private Image tileSheet = null;

  /**
   * Map pixel shown at the playfield's left and top edges. tileToScreenX/Y subtract it, and
   * moveCamera keeps it inside the map with a few pixels of slack.
   */
  private int cameraX = 0;

  private int cameraY = 0;

  private Image objectSheet = null;

  /**
   * Cell under the player's cursor; player input clamps it to the map.
   */
  private byte cursorX;

  private byte cursorY;

  private Image cursorSheet = null;

  /**
   * Column of cursorSheet to draw, each 24 px wide. 1 is set over empty cells and when no route is
   * found. 2 and 3 alternate every 5 passes after fire and settle back on 1, or on 0 when noRoute
   * is set, after 15 passes. Any cursor move resets it to 0.
   */
  private byte cursorFrame = 0;

  /**
   * Passes spent in blinking frames 2 and 3. It is reset by every cursor move and by a finished
   * slide.
   */
  private byte cursorFrameTick = 0;

  /**
   * Set when the last fire press found no path from the character to the cursor; it picks the
   * frame the cursor settles on after blinking.
   */
  private boolean noRoute = false;

  private Image arrowUp = null;

  private Image arrowDown = null;

  private Image arrowRight = null;

  private Image arrowLeft = null;

  /**
   * Frame row for the slide arrows: 1 for the first 4 paint passes after the cursor changes cell,
   * then 0, with 2 for the arrow on the cursor's side.
   */
  private byte arrowStep = 0;

  /**
   * Paint passes since the cursor last changed cell; processInput resets it on a move.
   */
  private int arrowTicks = 0;

  private Image workerSheet = null;

  private byte workerFrame = 0;

  private int workerTick = 0;

  /**
   * Cell of the slidable tile the arrows belong to, or -1 in both coordinates when there is none.
   * drawArrows picks and drops it during paint.
   */
  private byte targetX = -1;

  private byte targetY = -1;

  /**
   * Slide direction derived from the cursor's side of the target: 0 toward smaller y, 1 toward
   * larger y, 2 toward larger x, 3 toward smaller x, -1 none. countOpenCells, the slide state and
   * changeState all use the same codes.
   */
  private int targetDir = -1;

  /**
   * Number of empty cells the tile slides across, measured by countOpenCells when state 12 is
   * entered.
   */
  private int targetSteps = 0;

  /**
   * Pixels the sliding tile has covered so far, 3 per pass; the slide ends at targetSteps × 24.
   */
  private int moveProgress = 0;

  /**
   * Bob pattern for slidable cells with room to move, indexed by (stateTicks / 12 + x + y) % 6 so
   * neighbouring cells move out of phase. waveYAlt does the same for fruit at stateTicks / 8.
   */
  private byte[] waveY = { 0, 1, 
    2, 2, 1, 0 };

  private byte[] waveYAlt = { 
    0, 1, 2, 2, 1, 0 };

  /**
   * Height of the hopping figure on the exit cell, indexed by workerTick % 20: it rises to 9 px
   * and falls back over 20 passes.
   */
  private byte[] hopOffsets = { 
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 8, 7, 6, 5, 4, 3, 2, 
    1, 0 };

  /**
   * Scratch grid for the path search: 127 blocked, 126 not yet reached, 125 the character's cell,
   * and -128 upward the step count from the cursor cell. It is rebuilt on every fire press.
   */
  private byte[][] distanceMap = null;

  /**
   * Character's center in map pixels. At rest it equals tileX·24 + 12; while walking it moves 3 px
   * per pass toward nextX/nextY.
   */
  private int pixelX;

  private int pixelY;

  /**
   * Start cell from the level header. Loading, the demo restart and the 0 key put the cursor
   * there, and loading also puts the character there.
   */
  private byte startX;

  private byte startY;

  /**
   * Cell the character counts as standing on. It changes once pixelX or pixelY is 24 px past that
   * cell's center.
   */
  private byte tileX;

  private byte tileY;

  /**
   * Cell the character is heading to. It equals tileX/tileY exactly when the character stands
   * still, which several states test before acting.
   */
  private byte nextX;

  private byte nextY;

  /**
   * Size of one character frame: a seventh of the width of the first move sheet, and that sheet's
   * full height.
   */
  private int frameW;

  private int frameH;

  /**
   * Cell with tile value 10, recorded by readLevel (the last such cell in reading order). Reaching
   * it starts exit state 13.
   */
  private int exitX;

  private int exitY;

  /**
   * Set when fire is pressed while the character walks; checkTile then cancels the rest of the
   * path on the next cell.
   */
  private boolean blocked = false;

  /**
   * Index into moveFrames: 0 walking toward smaller y, 1 toward larger y, 2 toward larger x, 3
   * toward smaller x, and 4 the sheet loaded for exit state 13.
   */
  private int facing = 2;

  private int animFrame = 0;

  private int animTick = 0;

  private Image[] moveFrames = null;

  /**
   * Walking speed per animFrame. moveTowardTarget adds half an entry, so frame 0 (standing) moves
   * nothing and frames 1 to 6 move 3 px, which takes 8 passes per cell.
   */
  private int[] speedTable = { 
    0, 6, 6, 6, 6, 6, 6 };

  private Image[] lockImages = null;

  /**
   * Lock opening animation. lockTick counts passes while lockOpening is true, lockFrame = lockTick
   * / 5 selects a 24-pixel column, and reaching frame 3 ends it.
   */
  private byte lockFrame;

  private short lockTick;

  private boolean lockOpening;

  /**
   * Cell whose lock is opening, encoded as x·30 + y (for example 65 for cell 2,5), or -1 when none
   * is opening. Only one lock opens at a time.
   */
  private int openingLock = -1;

  private Image[] keyIcons = null;

  private Image[] fruitImages = null;

  /**
   * Collected keys, up to 3 slots, each holding a key type 0..2. heldKeyCount counts the used
   * slots, which stay packed from index 0 when a key is spent.
   */
  private byte[] heldKeys = null;

  private byte heldKeyCount;

  /**
   * Fruit cells left on the map, counted by readLevel; the exit spark advances only once this
   * reaches 0.
   */
  private byte fruitLeft = 0;

  /**
   * Per-cell pickup effect for keys and fruit. cellAnimating marks it running, cellTicks counts
   * passes, and cellFrame = ticks / 5 selects the effect column.
   */
  private byte[][] cellFrame = null;

  private short[][] cellTicks = null;

  private boolean[][] cellAnimating = null;

  private Image effectImage = null;

  private Image sparkImage = null;

  /**
   * Exit spark frame, sparkTick / 5. Frame 4 means finished; loading sets it directly when the map
   * has no fruit.
   */
  private int sparkFrame;

  private int sparkTick;

  private Image winImage = null;

  /**
   * Milliseconds run() sleeps between passes; loading step 3 replaces it with
   * Midlet.instance.SPEED_PARAM.
   */
  private int frameDelay = 25;

  /**
   * Last non-zero action; it is reused as the repeat action while a key stays held.
   */
  private int lastAction = 0;

  /**
   * Action for this pass: 1 up, 2 right, 3 down, 4 left, 5 and 6 the left and right soft keys
   * (also * and #), 9 fire, 10 the 0 key, 11, 13, 17 and 19 the keys 1, 3, 7 and 9, and 1000
   * passed through unchanged. 0 means none.
   */
  private int action = 0;

  /**
   * True from a press until its release; handleKey also sets it for every recognized key.
   */
  public boolean keyHeld = false;

  /**
   * Passes the key has been held. Beyond 9, the scrolling and cursor states repeat lastAction on
   * every pass.
   */
  private int holdTicks = 0;

  /**
   * Keeps action alive into the next pass for auto-repeat; it is cleared at the end of every
   * processInput.
   */
  private boolean holdRepeat = false;

  /**
   * Raw key code from keyPressed, waiting for the next pass. handleKey replaces it with
   * Midlet.ERROR_SOFTKEY_CODE so each press is handled once.
   */
  private int lastKey = -1;

  /**
   * Length in passes of the timed states (0, 7, 11, 17), with stateTimer counting up to it.
   * drawProgress and the start-up fade derive their levels from the ratio of the two.
   */
  private int stateDuration;

  private int stateTimer;

  /**
   * Current backdrop image. Menus draw it once into the buffer and release it, while play keeps
   * the world backdrop for the parallax in drawWorld.
   */
  private Image background = null;

  private Image checkIcon = null;

  /**
   * Off-screen image 24 px larger than the logical screen in each direction, holding menu
   * backdrops and the soft-key bar. It is set to null on entering the loading state and comes back
   * only through createBuffer.
   */
  private Image buffer = null;

  private Graphics bufferGraphics;

  /**
   * Current state. It starts at -1 so the first pass enters state 0 through changeState, and -1 is
   * also the target after saving on exit.
   */
  private int gameState = -1;

  /**
   * State requested during a pass. changeState runs when it differs from gameState and may
   * redirect it once more.
   */
  private int nextState = 0;

  /**
   * Passes since the current state was entered. run() resets it after each change, and states use
   * it for timeouts and animation phases.
   */
  private int stateTicks = 0;

  /**
   * For each world, the highest level index the level list lets the player select. levelComplete
   * raises it, and it is stored in the record store.
   */
  private int[] levelsReached = new int[3];

  /**
   * For each world and level, whether the level has been cleared; cleared levels show a tick in
   * the level list.
   */
  private boolean[][] unlocked;

  /**
   * Highest world the level-select screen can switch to.
   */
  private int maxWorld = 0;

  /**
   * Refers to siteMenuItems or plainMenuItems itself rather than a copy, so writing the music
   * label through it changes that table.
   */
  private int[][] menuItems;

  /**
   * Label indices per menu row, passed to GameText.drawLabel. It differs from plainMenuItems only
   * by one extra entry in rows 0 and 4, and the menu actions in processInput shift their targets
   * to match.
   */
  private int[][] siteMenuItems = { 
    { 44, 45, 51, 84, 46, 47 }, 
    { 59, 60, 61, 62, 63, 64, 65, 66, 67, 68 }, 
    { 48, 49, 45, 50 }, 
    { 56, 57, 58 }, 
    { 53, 55 } };

  private int[][] plainMenuItems = { 
    { 44, 45, 51, 46, 47 }, 
    { 59, 60, 61, 62, 63, 64, 65, 66, 67, 68 }, 
    { 48, 49, 45, 50 }, 
    { 56, 57, 58 }, 
    { 53 } };

  /**
   * Each guardN is compared with SplashCanvas.keys[N] at the top of the methods; on a mismatch the
   * method returns without effect, or with 0, false or another default.
   */
  public static int guard0 = 19873;
  public static int guard1 = 16780;
  public static int guard2 = 52039;
  public static int guard3 = 53610;
  public static int guard4 = 7088;
  public static int guard5 = 46485;
  public static int guard6 = 30612;
  public static int guard7 = 18518;

  /**
   * Media listener callback; every player event is ignored.
   */
  public final void playerUpdate(Player paramPlayer, String paramString, Object paramObject) {
    if (guard4 != SplashCanvas.keys[4]) return;
  }

  /**
   * Recreates the 3×10 cleared-level flags, all false. levelsReached and maxWorld are left
   * unchanged.
   */
  private void resetProgress() {
    if (guard5 != SplashCanvas.keys[5]) return;
    this.unlocked = new boolean[3][];
    for (int i = 0; i < 3; i++) this.unlocked[i] = new boolean[10];
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 10; j++)
        this.unlocked[i][j] = false;
  }

  /**
   * Reads progress from record 1 of store "tam", creating the store if it is missing. It returns
   * false and falls back to resetProgress when the store is empty or any step fails, showing an
   * alert with the exception when something fails.
   */
  private boolean loadProgress() {
    if (guard4 != SplashCanvas.keys[4]) return false;
    boolean bool = true;
    try {
      RecordStore localRecordStore;
      // A newly created store has no records, so a first run takes this branch without an alert.
      if ((localRecordStore = RecordStore.openRecordStore("tam", true)).getNumRecords() == 0) {
        bool = false;
        resetProgress();
      } else {
        try {
          // Record layout, in order: 30 booleans (world-major, 10 per world), one int per entry of
          // levelsReached (3), then maxWorld. saveProgress writes the same order, so any change
          // must be made in both.
          byte[] arrayOfByte = localRecordStore.getRecord(1);
          ByteArrayInputStream localByteArrayInputStream = 
            new ByteArrayInputStream(arrayOfByte);
          DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
          this.unlocked = new boolean[3][];
          for (int i = 0; i < 3; i++) this.unlocked[i] = new boolean[10];
          for (int i = 0; i < 3; i++)
            for (int j = 0; j < 10; j++)
              this.unlocked[i][j] = localDataInputStream.readBoolean();
          for (int i = 0; i < this.levelsReached.length; i++) this.levelsReached[i] = localDataInputStream.readInt();
          this.maxWorld = localDataInputStream.readInt();
          localDataInputStream.close();
        } catch (Exception localException1) {
          // A read failure leaves levelsReached and maxWorld as far as they were read, but the
          // store is still closed below.
          bool = false;
          resetProgress();
          GameText.showAlert(new StringBuffer().append("RMS1  ").append(localException1).toString());
        }
      }
      localRecordStore.closeRecordStore();
    } catch (Exception localException2) {
      bool = false;
      resetProgress();
      GameText.showAlert(new StringBuffer().append("RMS2  ").append(localException2).toString());
    }
    return bool;
  }

  /**
   * Serializes progress in the layout loadProgress reads and stores it as the single record of
   * "tam". Within this class it is called only on the exit path of state 7.
   */
  public final void saveProgress() {
    if (guard0 != SplashCanvas.keys[0]) return;
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < 3; i++) for (int j = 0; j < 10; j++)
          localDataOutputStream.writeBoolean(this.unlocked[i][j]);
      for (int i = 0; i < this.levelsReached.length; i++) localDataOutputStream.writeInt(this.levelsReached[i]);
      localDataOutputStream.writeInt(this.maxWorld);
      RecordStore localRecordStore = RecordStore.openRecordStore("tam", true);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      // On an empty store the record is added, which gives it ID 1 in a new store; after that
      // record 1 is overwritten in place.
      if (localRecordStore.getNumRecords() == 0)
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      else
        localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      localRecordStore.closeRecordStore();
    } catch (Exception localException) {
      GameText.showAlert(new StringBuffer().append("RMS  ").append(localException).toString());
    }
  }

  /**
   * Only switches to full-screen mode; sizes, fonts and images are set up later by the loading
   * steps of state 0, which run() drives.
   */
  public GameScreen() {
    setFullScreenMode(true);
  }

  /**
   * Absolute value; the path search and the arrow logic use it to skip diagonal neighbours and
   * distant targets.
   */
  private static int abs(int paramInt) {
    if (guard6 != SplashCanvas.keys[6]) return 0;
    if (paramInt < 0) return -paramInt;
    return paramInt;
  }

  /**
   * Limits the first argument to the range given by the second and third. The maximum is checked
   * first, so when min exceeds max the result is max.
   */
  private static int clamp(int paramInt1, int paramInt2, int paramInt3) {
    if (guard0 != SplashCanvas.keys[0]) return 0;
    if (paramInt1 > paramInt3) return paramInt3;
    if (paramInt1 < paramInt2) return paramInt2;
    return paramInt1;
  }

  /**
   * Clears the logical screen to black, translated to the middle of the real canvas, draws the
   * current state, and finally paints black bars over the margins the translation left uncovered.
   */
  public final void paint(Graphics paramGraphics) {
    if (guard1 != SplashCanvas.keys[1]) return;
    paramGraphics.setFont(FontHolder.font);
    // For example, a 240×400 canvas shifts all drawing down by 40 px, and the closing step fills
    // 40-pixel bars at the top and bottom.
    if ((screenWidth != canvasWidth) || (screenHeight != canvasHeight)) {
      paramGraphics.translate((canvasWidth - screenWidth) / 2, 
        (canvasHeight - screenHeight) / 2);
    }
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);

    switch (this.gameState) {
    case 0: {
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      // Backdrop is centered; three rectangles at fixed offsets from it are drawn first, tinted by
      // the fade level.
      int i1 = (screenWidth - this.background.getWidth()) / 2;
      int i2 = (screenHeight - this.background.getHeight()) / 2;
      int i8 = 0;
      // Fade level is the percentage of stateDuration elapsed, doubled while rising and subtracted
      // from 150 afterwards. With duration 15, timer 5 gives 33 → 66, and timer 20 gives 133 → 17.
      int k2 = this.stateTimer * 100 / this.stateDuration;
      if (this.stateTimer < this.stateDuration) i8 = clamp(k2 * 2, 0, 100);
      if (this.stateTimer >= this.stateDuration) i8 = clamp(150 - k2, 0, 100);
      paramGraphics.setColor(255 * i8 / 100, 255 * i8 / 100, 255 * i8 / 100);
      paramGraphics.fillRect(i1 + 0, i2 + 4, 114, 29);
      paramGraphics.setColor(127 * i8 / 100, 127 * i8 / 100, 127 * i8 / 100);
      paramGraphics.fillRect(i1 + 3, i2 + 36, 108, 5);
      paramGraphics.setColor(0 * i8 / 100, 149 * i8 / 100, 227 * i8 / 100);
      paramGraphics.fillRect(i1 + 47, i2 + 0, 33, 32);
      paramGraphics.drawImage(this.background, i1, i2, 0);
      drawProgress(paramGraphics);
      break;
    }
    case 4: {
      // Labels 29 to 31 are laid out in the menu area: 20 px apart, starting at screenHeight −
      // menuAreaHeight − 20 (178 at 240×320), moved down by half of any area height beyond 60 px.
      // A row that would start past the area's bottom is not drawn.
      int k2 = screenWidth - menuAreaWidth;
      int i3 = menuAreaHeight;
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      int i4 = screenHeight - i3 - 20;
      int i5 = menuAreaWidth;
      int m = i4;
      if (60 < i3) m += (i3 - 60) / 2;
      for (int j = 0; j < 3; j++) {
        GameText.drawLabel(paramGraphics, k2 + (i5 - GameText.labelWidth(j + 29)) / 2, m, j + 29);
        m += 20;
        if (m >= i4 + i3) break;
      }
      break;
    }
    case 5: {
      // Text-panel states 5, 18 and 24 share this layout: the panel image is centered, and
      // ScrollText is painted 3 px inside it at the sides and 6 px from its top, because bannerY
      // has already moved down by 3.
      int bannerWidth = this.textPanel.getWidth();
      int bannerHeight = this.textPanel.getHeight();
      int bannerX = (screenWidth - bannerWidth) / 2;
      int bannerY = (screenHeight - bannerHeight) / 2;
      paramGraphics.drawImage(this.textPanel, bannerX, bannerY, 0);
      bannerY += 3;
      this.scrollText.paintAt(bannerX + 3, bannerY + 3, 
        bannerX + 3 + bannerWidth - 6, bannerHeight - 6, paramGraphics);
      drawSoftKeys(paramGraphics, -1, 37);
      break;
    }
    case 6: {
      // Credits are 41 labels (84 to 124), 20 px apart, starting at the bottom of the menu area
      // and shifted up by creditsOffset.
      int k2 = screenWidth - menuAreaWidth;
      int i3 = menuAreaHeight - 11;
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      int i4 = screenHeight - i3 - 20;
      int i5 = menuAreaWidth;
      int i6 = i4 + i3;
      for (int j = 0; j < 41; j++) {
        // Lines entirely above the area's top are skipped without drawing, and the first line
        // starting past its bottom ends the loop.
        if (i6 + this.creditsOffset + 20 < i4) {
          i6 += 20;
        }
        else {
          if (i6 + this.creditsOffset >= i4 + i3) break;
          int i7 = GameText.labelWidth(j + 84);
          int s1 = k2 + (i5 - i7) / 2;
          // A centered line wider than the area is pushed left so it ends 1 px inside the screen's
          // right edge.
          if (s1 + i7 > screenWidth - 1) s1 = screenWidth - i7 - 1;
          GameText.drawLabel(paramGraphics, s1, i6 + this.creditsOffset, j + 84);
          i6 += 20;
        }
      }
      // Labels are drawn without a clip, so the buffer is redrawn over the strip above the area
      // and the part below it; this hides lines that scroll past the area's edges.
      paramGraphics.setClip(k2 - 35, i4 - 30, 
        i5 + 35, 30);
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      paramGraphics.setClip(k2 - 35, i4 + i3, 
        i5 + 35, screenHeight - i4 - i3);
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      break;
    }
    case 7: {
      // Nothing is drawn in this state while siteUrl is null.
      if (this.siteUrl == null) break;
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      String str = null;
      // Only the text after the last '/' is shown; for example, "AB/CD" shows "CD".
      if (this.siteUrl.lastIndexOf('/') == -1) str = this.siteUrl; else
        str = this.siteUrl.substring(this.siteUrl.lastIndexOf('/') + 1);
      GameText.drawText(paramGraphics, (screenWidth - GameText.textWidth(str)) / 2, (screenHeight - 20) / 2, str);
      break;
    }
    case 9: 
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      drawCompactMenu(paramGraphics);
      break;
    case 10: {
      // Arrows anchor on the cursor until drawArrows has picked a target tile, and drawArrows may
      // itself set or clear targetX/targetY during this paint.
      drawWorld(paramGraphics);
      if ((this.targetX == -1) && (this.targetY == -1))
        drawArrows(paramGraphics, this.cursorX, this.cursorY);
      else {
        drawArrows(paramGraphics, this.targetX, this.targetY);
      }
      paramGraphics.setClip(0, 0, screenWidth, this.viewHeight);
      // Cursor is drawn 12 px below its cell's top and clipped to 24×24; the sheet is shifted left
      // by 24 px per cursorFrame.
      int k2 = tileToScreenX(this.cursorX);
      int i3 = tileToScreenY(this.cursorY) + 12;
      paramGraphics.setClip(k2, i3, 24, 24);
      paramGraphics.drawImage(this.cursorSheet, k2 - this.cursorFrame * 24, 
        i3, 0);
      drawSoftKeys(paramGraphics, 34, 41);
      drawKeys(paramGraphics);
      break;
    }
    case 11: 
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(this.loadingImage, 
        (screenWidth - this.loadingImage.getWidth()) / 2, 
        (screenHeight - this.loadingImage.getHeight()) / 2, 0);
      drawProgress(paramGraphics);
      break;
    case 12: 
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      drawWorld(paramGraphics);
      drawSoftKeys(paramGraphics, -1, -1);
      break;
    case 13: 
      drawWorld(paramGraphics);
      drawSoftKeys(paramGraphics, -1, 37);
      break;
    case 14: {
      int k2 = (screenWidth - this.winImage.getWidth()) / 2;
      int i3 = (screenHeight - this.winImage.getHeight()) / 2;
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(this.winImage, k2, i3, 0);
      int i5 = (screenWidth - GameText.labelWidth(69)) / 2;
      int i4 = i3 + 20 + (this.winImage.getHeight() - 20 - 42) / 2;
      GameText.drawLabel(paramGraphics, i5, i4, 69);
      i5 = (screenWidth - GameText.labelWidth(70)) / 2;
      i4 += 21;
      GameText.drawLabel(paramGraphics, i5, i4, 70);
      drawSoftKeys(paramGraphics, 43, -1);
      break;
    }
    case 15: 
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      drawMenu(paramGraphics);
      drawSoftKeys(paramGraphics, 39, 37);
      break;
    case 16: 
      drawSoftKeys(paramGraphics, 39, 37);
      drawPanelMenu(paramGraphics);
      break;
    case 17: 
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      if (this.stateTimer == 0) {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      }
      if (this.stateTimer < 26) {
        // Intro flash position for this pass comes from the two step tables; after 26 passes it is
        // no longer drawn.
        byte b1 = this.titleDx[this.stateTimer];
        byte b2 = this.titleDy[this.stateTimer];
        int i9 = (screenWidth - 80) / 2 - 20;
        int i10 = (screenHeight - 45) / 2 - 15;
        int k2 = i9 + b1 * 20 / 2;
        paramGraphics.drawImage(this.introFlash, k2, i10 - b1 * 5 + b2 * 10, 0);
      }
      if (this.stateTimer > 35) {
        // Text image is centered horizontally. Its top sits as far above the screen's bottom as
        // its left margin, but never more than 50 px above the bottom.
        int k2 = (screenWidth - this.introText.getWidth()) / 2;
        int i3 = screenHeight - k2;
        if (i3 < screenHeight - 50) i3 = screenHeight - 50;
        paramGraphics.drawImage(this.introText, k2, i3, 0);
      }
      break;
    case 18: {
      int bannerWidth = this.textPanel.getWidth();
      int bannerHeight = this.textPanel.getHeight();
      int bannerX = (screenWidth - bannerWidth) / 2;
      int bannerY = (screenHeight - bannerHeight) / 2;
      paramGraphics.drawImage(this.textPanel, bannerX, bannerY, 0);
      bannerY += 3;
      this.scrollText.paintAt(bannerX + 3, bannerY + 3, 
        bannerX + 3 + bannerWidth - 6, bannerHeight - 6, paramGraphics);
      drawSoftKeys(paramGraphics, -1, 37);
      break;
    }
    case 19: {
      drawWorld(paramGraphics);
      if ((this.targetX == -1) && (this.targetY == -1))
        drawArrows(paramGraphics, this.cursorX, this.cursorY);
      else {
        drawArrows(paramGraphics, this.targetX, this.targetY);
      }
      paramGraphics.setClip(0, 0, screenWidth, this.viewHeight);
      int k2 = tileToScreenX(this.cursorX);
      int i3 = tileToScreenY(this.cursorY) + 12;
      paramGraphics.setClip(k2, i3, 24, 24);
      paramGraphics.drawImage(this.cursorSheet, k2 - this.cursorFrame * 24, 
        i3, 0);
      drawSoftKeys(paramGraphics, -1, 42);
      drawKeys(paramGraphics);
      break;
    }
    case 20: 
      paramGraphics.drawImage(this.buffer, 0, 0, 0);
      drawCompactMenu(paramGraphics);
      break;
    case 21: 
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      GameText.drawLabel(paramGraphics, (screenWidth - GameText.labelWidth(32)) / 2, 
        screenHeight - 20 - 30, 32);
      drawSoftKeys(paramGraphics, 36, 35);
      break;
    // Reached from the pause panel, the buffer no longer exists (loading dropped it), so the panel
    // style is used; otherwise the buffer backdrop and the compact list are drawn.
    case 22: 
      if (this.cameFromPause)
        drawPanelMenu(paramGraphics);
      else {
        paramGraphics.drawImage(this.buffer, 0, 0, 0);
        drawCompactMenu(paramGraphics);
      }
      drawSoftKeys(paramGraphics, 39, 37);
      break;
    case 23: 
      drawWorld(paramGraphics);
      drawSoftKeys(paramGraphics, -1, -1);
      break;
    case 24: {
      int bannerWidth = this.textPanel.getWidth();
      int bannerHeight = this.textPanel.getHeight();
      int bannerX = (screenWidth - bannerWidth) / 2;
      int bannerY = (screenHeight - bannerHeight) / 2;
      paramGraphics.drawImage(this.textPanel, bannerX, bannerY, 0);
      bannerY += 3;
      this.scrollText.paintAt(bannerX + 3, bannerY + 3, 
        bannerX + 3 + bannerWidth - 6, bannerHeight - 6, paramGraphics);
      drawSoftKeys(paramGraphics, -1, 37);
      break;
    }
    default:
      break;
    }

    if ((screenWidth != canvasWidth) || (screenHeight != canvasHeight)) {
      // Undoes the centering and fills the margins: left and right bars i2 wide, top and bottom
      // bars i3 high.
      int i2 = (canvasWidth - screenWidth) / 2;
      int i3 = (canvasHeight - screenHeight) / 2;
      paramGraphics.translate(-i2, -i3);
      paramGraphics.setClip(0, 0, canvasWidth, canvasHeight);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, i2, canvasHeight);
      paramGraphics.fillRect(canvasWidth - i2, 0, i2, canvasHeight);
      paramGraphics.fillRect(0, 0, canvasWidth, i3);
      paramGraphics.fillRect(0, canvasHeight - i3, canvasWidth, i3);
    }
  }

  /**
   * Level-select screen: the world banner at the top, a strip with left and right arrows and two
   * title labels for worldIndex, and a four-row level list with an eased highlight bar.
   */
  private void drawMenu(Graphics paramGraphics) {
    if (guard5 != SplashCanvas.keys[5]) return;
    int i1 = this.menuItems[this.menuSet].length;
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    int i = (screenWidth - this.menuBanner.getWidth()) / 2;
    int j = i;
    int k = i;
    // Banner is centered, with its top as far down as its side margin but at most 20 px.
    if (i > 20) k = 20;
    paramGraphics.drawImage(this.menuBanner, j, k, 0);
    int m = j;
    // List occupies an 81-pixel band ending 20 px above the bottom; with 4 or fewer items it is
    // centered in that band.
    int n = screenHeight - 81 - 20;
    int i2 = screenWidth - m * 2;
    int i3 = j + 2;
    int i4 = i2 - 4;
    int i5 = n;
    if (i1 * 20 < 81) i5 += (81 - i1 * 20) / 2;
    // Target row is (menuIndex − menuOffset) rows below the band's top, and the bar moves half the
    // remaining distance each pass. From 80 toward 100 it goes 90, 95, 97, 98, 99, 100.
    if (this.menuScroll == 0) this.menuScroll = (i5 + 20 * (this.menuIndex - this.menuOffset) - 1);
    int i6 = i5 + 20 * (this.menuIndex - this.menuOffset) - 1 - this.menuScroll;
    // A 1-pixel gap is widened to 2 so the halved step is still 1 and the bar reaches its target
    // instead of stopping one pixel short.
    if ((i6 > -2) && (i6 < 0)) i6 = -2;
    if ((i6 < 2) && (i6 > 0)) i6 = 2;
    this.menuScroll += i6 / 2;
    paramGraphics.setClip(i3, this.menuScroll, i4, 20);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(i3, this.menuScroll, i4, 20);
    System.out.println(new StringBuffer().append("menuItemOffset = ").append(this.menuOffset).toString());
    for (int i7 = this.menuOffset; i7 < this.menuOffset + 4; i7++) {
      int i8 = this.menuItems[this.menuSet][i7];
      int i9 = m + (i2 - GameText.labelWidth(i8)) / 2;
      // Levels beyond levelsReached for this world go through drawLabelColored with a fixed
      // colour, and cleared levels get the check icon 14 px left of their label.
      if (i7 <= this.levelsReached[this.worldIndex])
        GameText.drawLabel(paramGraphics, i9, i5, i8);
      else {
        GameText.drawLabelColored(paramGraphics, i9, i5, i8, 8947848);
      }
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      if (this.unlocked[this.worldIndex][i7])
        paramGraphics.drawImage(this.checkIcon, i9 - 14, i5 - 1 + (20 - 
          this.checkIcon.getHeight()) / 2, 0);
      i5 += 20;
      if ((i5 >= n + 81) || (i5 >= n + 81 + 20)) break;
    }
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(i3, this.menuScroll, i4 - 1, 19);

    paramGraphics.setColor(16777215);
    // World strip is 41 px high, centered between the banner's bottom and the list's top, with
    // lines at its top edge and 6 px below its bottom.
    int i10 = 
      j + this.menuBanner.getHeight() + (n - (j + this.menuBanner.getHeight()) - 41) / 2;
    paramGraphics.drawLine(0, i10, screenWidth, i10);
    paramGraphics.drawLine(0, i10 + 41 + 6, screenWidth, 
      i10 + 41 + 6);
    paramGraphics.setClip(1, i10 + 4, 12, 24);
    // Each arrow is clipped to 12×24 and offset so that the 12-pixel column at offset 24 of its
    // image shows, the same column drawDirArrow uses for frame 2.
    paramGraphics.drawImage(this.arrowLeft, -23, i10 + 4, 0);
    paramGraphics.setClip(screenWidth - 12 - 1, i10 + 4, 
      12, 24);
    paramGraphics.drawImage(this.arrowRight, screenWidth - 
      12 - 1 - 24, i10 + 4, 0);
    // Labels 71 + 2·worldIndex and 72 + 2·worldIndex form the two title lines of the world shown.
    GameText.drawLabel(paramGraphics, (screenWidth - 
      GameText.labelWidth(71 + this.worldIndex * 2)) / 2, i10 + 2, 71 + this.worldIndex * 2);
    GameText.drawLabel(paramGraphics, (screenWidth - 
      GameText.labelWidth(72 + this.worldIndex * 2)) / 2, i10 + 41 - 8 - 5 - 3, 72 + 
      this.worldIndex * 2);
    int i11 = this.menuBanner.getHeight();
    int i12 = i11;
    // Banner holds three square world icons, each as wide as the banner is high, with 1-pixel
    // gaps; the white rectangle frames icon worldIndex.
    int i13 = m + (this.menuBanner.getWidth() - 4 - this.menuBanner.getHeight() * 3) / 2;
    int i14 = k;
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(i13 + this.worldIndex * (i11 + 1), i14, 
      i11, i12);
  }

  /**
   * Draws the current menu as a centered list in the menu area, starting at screenHeight −
   * menuAreaHeight − 40 (158 at 240×320). The highlight is eased as in drawMenu and inset 8 px on
   * each side.
   */
  private void drawCompactMenu(Graphics paramGraphics) {
    if (guard6 != SplashCanvas.keys[6]) return;
    int i1 = this.menuItems[this.menuSet].length;
    int i2 = screenWidth - menuAreaWidth;
    int i3 = menuAreaHeight;
    int i4 = screenHeight - i3 - 20;
    i4 -= 20;
    int i5 = menuAreaWidth;
    int i6 = screenWidth - menuAreaWidth + 8;
    int i7 = i5 - 16;
    int i8 = i4;
    // Items are centered vertically when all their 20-pixel rows fit in the area.
    if (i1 * 20 < i3) i8 += (i3 - i1 * 20) / 2;
    if (this.menuScroll == 0) this.menuScroll = (i8 + 20 * this.menuIndex - 1);
    int i9 = i8 + 20 * this.menuIndex - 1 - this.menuScroll;
    if ((i9 > -2) && (i9 < 0)) i9 = -2;
    if ((i9 < 2) && (i9 > 0)) i9 = 2;
    this.menuScroll += i9 / 2;
    paramGraphics.setClip(i6, this.menuScroll, i7, 20);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(i6, this.menuScroll, i7, 20);
    for (int i = 0; i < i1; i++) {
      int i10 = this.menuItems[this.menuSet][i];
      GameText.drawLabel(paramGraphics, i2 + (i5 - GameText.labelWidth(i10)) / 2, i8, i10);
      i8 += 20;
      if ((i8 >= i4 + i3) || (i8 >= i4 + i3 + 20)) break;
    }
    // Outline is clipped to the highlight row so it cannot mark over other items.
    paramGraphics.setClip(i6, this.menuScroll, i7, 20);
    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(i6, this.menuScroll, i7 - 1, 19);
  }

  /**
   * Panel-style menu: the panel image is drawn centered but 7 px higher, the rows are centered
   * below a 15-pixel top margin, and the highlight is eased as in drawMenu with a 4-pixel inset.
   */
  private void drawPanelMenu(Graphics paramGraphics) {
    if (guard4 != SplashCanvas.keys[4]) return;
    int i1 = this.menuItems[this.menuSet].length;
    int i = (screenWidth - this.menuPanel.getWidth()) / 2;
    int j = this.menuPanel.getHeight();
    int j1 = (screenHeight - this.menuPanel.getHeight()) / 2;
    int i2 = this.menuPanel.getWidth();
    int k = (screenWidth - i2) / 2 + 4;
    int i3 = i2 - 8;
    int m = j1 + 15 + (j - 15 - 21 * i1) / 2;
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.drawImage(this.menuPanel, i, j1 - 7, 0);
    if (this.menuScroll == 0) this.menuScroll = (m + 20 * this.menuIndex - 1);
    int n = m + 20 * this.menuIndex - 1 - this.menuScroll;
    if ((n > -2) && (n < 0)) n = -2;
    if ((n < 2) && (n > 0)) n = 2;
    this.menuScroll += n / 2;
    paramGraphics.setClip(k, this.menuScroll, i3, 20);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(k, this.menuScroll, i3, 20);
    for (int i4 = 0; i4 < i1; i4++) {
      int i5 = this.menuItems[this.menuSet][i4];
      GameText.drawLabel(paramGraphics, i + (i2 - GameText.labelWidth(i5)) / 2, m, i5);
      m += 20;
      if ((m >= j1 + j) || (m >= j1 + j + 20)) break;
    }
    paramGraphics.setClip(k, this.menuScroll, i3, 20);
    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(k, this.menuScroll, i3 - 1, 19);
  }

  /**
   * Release ends the held state and auto-repeat and drops any action not yet used.
   */
  public final void keyReleased(int paramInt) {
    if (guard0 != SplashCanvas.keys[0]) return;
    this.keyHeld = false;
    this.holdTicks = 0;
    this.action = 0;
  }

  /**
   * Only records the key; it is translated and acted on inside the next run() pass rather than in
   * this callback.
   */
  public final void keyPressed(int paramInt) {
    if (guard6 != SplashCanvas.keys[6]) return;
    this.lastKey = paramInt;
    this.keyHeld = true;
  }

  /**
   * One input step per pass. handleKey maps the pending key to an action, the current state's
   * branch acts on it, and the hold bookkeeping at the end decides whether the action survives
   * into the next pass.
   */
  private void processInput(int paramInt) {
    if (guard4 != SplashCanvas.keys[4]) return;
    handleKey(paramInt);
    System.out.println(new StringBuffer().append("gameState = ").append(this.gameState).toString());
    switch (this.gameState) {
    // State 4 is a two-way prompt: accept leads to exit state 7, and back returns to state 9.
    case 4:
      switch (this.action) {
      case 5:
      case 9:
        this.nextState = 7;
        break;
      case 6:
      case 1000:
        this.nextState = 9;
        break;
      default:
        break;
      }
      break;
    case 5:
      switch (this.action) {
      case 1:
        this.scrollText.scrollUp();
        break;
      case 3:
        this.scrollText.scrollDown();
        break;
      case 5:
      case 6:
      case 9:
      case 1000:
        this.nextState = 22;
        break;
      default:
        break;
      }
      // After more than 9 held passes the scroll repeats on every pass.
      if (this.holdTicks > 9) {
        this.holdRepeat = true;
        this.action = this.lastAction;
      }
      break;
    case 6:
      switch (this.action) {
      case 5:
      case 6:
      case 9:
      case 1000:
        this.nextState = 9;
        break;
      default:
        break;
      }
      break;
    // A confirm or back key on the exit screen saves at once instead of waiting for the timer.
    case 7:
      switch (this.action) {
      case 5:
      case 6:
      case 9:
      case 1000:
        saveProgress();
        this.nextState = -1;
        break;
      default:
        break;
      }
      break;
    case 9:
      switch (this.action) {
      case 1:
        // Up and down wrap around at the ends of the list.
        if (this.menuIndex > 0)
          this.menuIndex -= 1;
        else
          this.menuIndex = (this.menuItems[this.menuSet].length - 1);
        break;
      case 3:
        if (this.menuIndex < this.menuItems[this.menuSet].length - 1)
          this.menuIndex += 1;
        else
          this.menuIndex = 0;
        break;
      case 5:
      case 9:
        // Site menu has an extra entry at index 3, which moves the credits and the exit prompt
        // down by one row.
        if (this.useSiteUrl) {
          switch (this.menuIndex) {
          case 0:
            this.nextState = 15; break;
          case 1:
            this.nextState = 22; break;
          case 2:
            this.nextState = 20; break;
          case 3:
            this.nextState = 24; break;
          case 4:
            this.nextState = 6; break;
          case 5:
            this.nextState = 4; break;
          default:
            break;
          }
        } else {
          switch (this.menuIndex) {
          case 0:
            this.nextState = 15; break;
          case 1:
            this.nextState = 22; break;
          case 2:
            this.nextState = 20; break;
          case 3:
            this.nextState = 6; break;
          case 4:
            this.nextState = 4; break;
          default:
            break;
          }
        }
        break;
      default:
        break;
      }
      break;
    case 10: {
      // Old cursor cell is kept so the arrow timing can restart when the cell changes.
      byte prevX = this.cursorX;
      byte prevY = this.cursorY;
      switch (this.action) {
      case 1:
        this.cursorY = (byte)(this.cursorY - 1); break;
      case 2:
        this.cursorX = (byte)(this.cursorX + 1); break;
      case 3:
        this.cursorY = (byte)(this.cursorY + 1); break;
      case 4:
        this.cursorX = (byte)(this.cursorX - 1); break;
      case 5:
        // Left soft key opens the pause panel and pauses the music.
        if ((this.musicOn) && (this.menuMusic != null)) {
          MusicPlayer.pause();
        }
        this.nextState = 16; break;
      case 6:
      case 1000:
        // Back starts the demo replay: the level is reread from its resource and scripted play
        // begins in state 19.
        loadLevel();
        this.nextState = 19; break;
      case 9:
        actAtCursor(); break;
      // The 0 key returns the cursor to the level's start cell.
      case 10:
        this.cursorX = this.startX;
        this.cursorY = this.startY;
        break;
      case 11:
        this.cursorX = (byte)(this.cursorX - 1);
        this.cursorY = (byte)(this.cursorY - 1); break;
      case 13:
        this.cursorX = (byte)(this.cursorX + 1);
        this.cursorY = (byte)(this.cursorY - 1); break;
      case 17:
        this.cursorX = (byte)(this.cursorX - 1);
        this.cursorY = (byte)(this.cursorY + 1); break;
      case 19:
        this.cursorX = (byte)(this.cursorX + 1);
        this.cursorY = (byte)(this.cursorY + 1); break;
      default:
        break;
      }
      // Any action clamps the cursor to the map. Every action except fire also resets the blink,
      // and shows frame 1 over an empty cell (-1) or a cell with tile value 8.
      if (this.action != 0) {
        if (this.cursorX < 0) this.cursorX = 0;
        if (this.cursorY < 0) this.cursorY = 0;
        if (this.cursorX > this.mapWidth - 1) this.cursorX = (byte)
          (this.mapWidth - 1);
        if (this.cursorY > this.mapHeight - 1) this.cursorY = (byte)
          (this.mapHeight - 1);
        if (this.action != 9) {
          this.cursorFrame = 0;
          this.cursorFrameTick = 0;
          this.noRoute = false;
          if ((this.tiles[this.cursorX][this.cursorY][0] == -1) || (this.tiles[this.cursorX][this.cursorY][0] == 255) || (this.tiles[this.cursorX][this.cursorY][0] == 8))
          {
            this.cursorFrame = 1;
          }
        }
      }
      // Moving to another cell restarts the arrow timing, so the arrows show frame 1 again for 4
      // passes.
      if ((this.cursorX != prevX) || (this.cursorY != prevY)) this.arrowTicks = 0;
      if (this.holdTicks > 9) {
        this.holdRepeat = true;
        this.action = this.lastAction;
      }
      break;
    }
    case 14:
      switch (this.action) {
      case 5:
      case 6:
      case 9:
      case 1000:
        levelComplete();
        break;
      default:
        break;
      }
      break;
    case 15:
      switch (this.action) {
      case 1:
        if (this.menuIndex > 0) {
          this.menuIndex -= 1;
          if (this.menuIndex - this.menuOffset < 0)
            this.menuOffset -= 1;
        }
        break;
      case 2:
        // Right steps through worlds 0..maxWorld and wraps to 0. The list returns to the first
        // level, and the world's backdrop is drawn into the buffer and then released.
        this.worldIndex += 1;
        if (this.worldIndex <= this.maxWorld)
        {
          this.levelInWorld = 0;
          this.menuIndex = 0;
          this.menuOffset = 0;
          this.menuScroll = 0;
        }
        if (this.worldIndex > this.maxWorld)
          this.worldIndex = 0;
        this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        this.background = GameText.loadImage(new StringBuffer().append("/b").append(this.worldIndex).toString());
        this.bufferGraphics.drawImage(this.background, 
          (screenWidth - this.background.getWidth()) / 2, 
          (screenHeight - this.background.getHeight()) / 2, 0);
        this.background = null;
        break;
      case 3:
        // Down is limited to the highest reached level of this world and to the end of the list.
        // menuOffset follows so the selection stays among the four visible rows and the window
        // never starts past the last four.
        if ((this.menuIndex < this.levelsReached[this.worldIndex]) && (this.menuIndex < this.menuItems[this.menuSet].length - 1))
        {
          this.menuIndex += 1;
          if (this.menuIndex - this.menuOffset >= 4)
            this.menuOffset += 1;
          if (this.menuOffset > this.menuItems[this.menuSet].length - 4)
            this.menuOffset = (this.menuItems[this.menuSet].length - 4);
        }
        break;
      case 4:
        // Left stops at world 0 instead of wrapping, but still redraws the backdrop.
        this.worldIndex -= 1;
        if (this.worldIndex >= 0)
        {
          this.levelInWorld = 0;
          this.menuIndex = 0;
          this.menuOffset = 0;
          this.menuScroll = 0;
        }
        if (this.worldIndex < 0)
          this.worldIndex = 0;
        this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        this.background = GameText.loadImage(new StringBuffer().append("/b").append(this.worldIndex).toString());
        this.bufferGraphics.drawImage(this.background, 
          (screenWidth - this.background.getWidth()) / 2, 
          (screenHeight - this.background.getHeight()) / 2, 0);
        this.background = null;
        break;
      case 5:
      case 9:
        // Choosing a row loads that level of the world shown.
        this.levelInWorld = this.menuIndex;
        this.world = this.worldIndex;
        this.nextState = 11;
        break;
      case 6:
      case 1000:
        this.nextState = 9;
        break;
      default:
        break;
      }
      break;
    case 16:
      switch (this.action) {
      case 1:
        if (this.menuIndex > 0)
          this.menuIndex -= 1;
        else
          this.menuIndex = (this.menuItems[this.menuSet].length - 1);
        break;
      case 3:
        if (this.menuIndex < this.menuItems[this.menuSet].length - 1)
          this.menuIndex += 1;
        else
          this.menuIndex = 0;
        break;
      case 5:
      case 9:
        // Pause rows: 0 returns to play, 1 reloads the level through state 11, 2 opens the chapter
        // menu, and 3 returns to state 9 after recreating the buffer dropped during loading. Every
        // row except 2 restarts music when it is enabled.
        switch (this.menuIndex) {
        case 0:
          if (this.musicOn) {
            if (this.menuMusic != null) {
              MusicPlayer.resume();
            } else {
              this.menuMusic = new MusicPlayer();
              this.menuMusic.play("/menu.mid", "audio/midi");
              MusicPlayer.resume();
            }
          }
          this.nextState = 10;
          break;
        case 1:
          if (this.musicOn) {
            if (this.menuMusic != null) {
              MusicPlayer.resume();
            } else {
              this.menuMusic = new MusicPlayer();
              this.menuMusic.play("/menu.mid", "audio/midi");
              MusicPlayer.resume();
            }
          }
          this.nextState = 11;
          break;
        case 2:
          this.nextState = 22;
          break;
        case 3:
          createBuffer();
          if (this.musicOn) {
            if (this.menuMusic != null) {
              MusicPlayer.resume();
            } else {
              this.menuMusic = new MusicPlayer();
              this.menuMusic.play("/menu.mid", "audio/midi");
              MusicPlayer.resume();
            }
          }
          this.nextState = 9;
          break;
        default:
          break;
        }
        break;
      case 6:
      case 1000:
        if (this.musicOn) {
          if (this.menuMusic != null) {
            MusicPlayer.resume();
          } else {
            this.menuMusic = new MusicPlayer();
            this.menuMusic.play("/menu.mid", "audio/midi");
            MusicPlayer.resume();
          }
        }
        this.nextState = 10;
        break;
      default:
        break;
      }
      break;
    case 17:
      switch (this.action) {
      case 5:
      case 6:
      case 9:
      case 1000:
        this.nextState = 21;
        break;
      default:
        break;
      }
      break;
    case 18:
      switch (this.action) {
      case 1:
        this.scrollText.scrollUp();
        break;
      case 3:
        this.scrollText.scrollDown();
        break;
      case 5:
      case 6:
      case 9:
      case 1000:
        this.nextState = 10;
        if (this.hintIndex == 0)
          this.nextState = 23;
        break;
      default:
        break;
      }
      if (this.holdTicks > 9) {
        this.holdRepeat = true;
        this.action = this.lastAction;
      }
      break;
    case 19:
      switch (this.action) {
      case 6:
      case 1000:
        this.scripted = false;
        this.nextState = 10;
        break;
      default:
        break;
      }
      break;
    case 20:
      switch (this.action) {
      case 1:
        if (this.menuIndex > 0)
          this.menuIndex -= 1;
        else
          this.menuIndex = (this.menuItems[this.menuSet].length - 1);
        break;
      case 3:
        if (this.menuIndex < this.menuItems[this.menuSet].length - 1)
          this.menuIndex += 1;
        else
          this.menuIndex = 0;
        break;
      case 5:
      case 9:
        switch (this.menuIndex) {
        case 0:
          // Toggles music and swaps the row label: 52 shows it on, 53 shows it off. Turning it off
          // pauses and releases the player and clears both references, so the next enable builds a
          // new one.
          if (this.musicOn)
            this.menuItems[this.menuSet][0] = 53;
          else
            this.menuItems[this.menuSet][0] = 52;
          this.musicOn = !this.musicOn;
          if (this.musicOn) {
            if (this.menuMusic == null) {
              this.menuMusic = new MusicPlayer();
              this.menuMusic.play("/menu.mid", "audio/midi");
              MusicPlayer.resume();
            }
          } else if (this.menuMusic != null) {
            MusicPlayer.pause();
            MusicPlayer.release();
            MusicPlayer.player = null;
            this.menuMusic = null;
          }
          break;
        default:
          break;
        }
        break;
      case 6:
      case 1000:
        this.nextState = 9;
        break;
      default:
        break;
      }
      break;
    case 21:
      // Start-up music prompt: left soft key or fire enables music, right soft key or 1000
      // disables it. Both continue to state 9, which starts the music when it is enabled.
      switch (this.action) {
      case 5:
      case 9:
        this.musicOn = true;
        this.nextState = 9;
        break;
      case 6:
      case 1000:
        this.musicOn = false;
        this.nextState = 9;
        break;
      default:
        break;
      }
      break;
    case 22:
      switch (this.action) {
      case 1:
        if (this.menuIndex > 0)
          this.menuIndex -= 1;
        else
          this.menuIndex = (this.menuItems[this.menuSet].length - 1);
        break;
      case 3:
        if (this.menuIndex < this.menuItems[this.menuSet].length - 1)
          this.menuIndex += 1;
        else
          this.menuIndex = 0;
        break;
      case 5:
      case 9:
        switch (this.menuIndex) {
        // Each row opens chapter text 0, 1 or 2 in state 5.
        case 0:
          this.chapter = 0;
          this.nextState = 5;
          break;
        case 1:
          this.chapter = 1;
          this.nextState = 5;
          break;
        case 2:
          this.chapter = 2;
          this.nextState = 5;
          break;
        default:
          break;
        }
        break;
      case 6:
      case 1000:
        // Back returns to wherever the chapter menu was opened from.
        if (this.cameFromPause)
          this.nextState = 16;
        else
          this.nextState = 9;
        break;
      default:
        break;
      }
      break;
    case 23:
      // Any key ends the camera pan early.
      if (this.action != 0) {
        this.nextState = 10;
      }
      break;
    case 24:
      switch (this.action) {
      case 1:
        this.scrollText.scrollUp();
        break;
      case 3:
        this.scrollText.scrollDown();
        break;
      case 5:
      case 6:
      case 9:
      case 1000:
        this.nextState = 9;
        break;
      default:
        break;
      }
      if (this.holdTicks > 9) {
        this.holdRepeat = true;
        this.action = this.lastAction;
      }
      break;
    default:
      break;
    }
    // Hold bookkeeping: lastAction keeps the newest action and holdTicks counts held passes.
    // Unless a state asked for auto-repeat, the action is used up here.
    if (this.action != 0) this.lastAction = this.action;
    if (this.keyHeld) this.holdTicks += 1;
    else this.holdTicks = 0;
    if (!this.holdRepeat) this.action = 0;
    this.holdRepeat = false;
  }

  /**
   * Fire during play. With no slide target, it first tries to open a lock at the cursor with a
   * matching held key, and otherwise sends the character to the cursor cell. With a slide target,
   * it starts the slide in state 12.
   */
  private void actAtCursor() {
    if (guard6 != SplashCanvas.keys[6]) return;
    if (this.targetDir == -1) {
      byte b = lockType(this.cursorX, this.cursorY);
      boolean bool = false;
      // The first held key whose type equals the lock's type is spent, and the slots after it
      // shift down to keep the list packed.
      for (int i = 0; i < this.heldKeyCount; i++) {
        if ((b != -1) && (this.heldKeys[i] == b)) {
          this.lockOpening = true;
          this.openingLock = (this.cursorX * 30 + this.cursorY);
          bool = true;
          this.heldKeyCount = ((byte)(this.heldKeyCount - 1));
          for (int j = i; j < this.heldKeyCount; j++) this.heldKeys[j] = this.heldKeys[(j + 1)];
          break;
        }
      }
      if (bool) return;
      this.blocked = false;
      // A new path is planned only while the character stands still. Pressing fire while it walks
      // sets blocked instead, so checkTile stops it at the next cell.
      if ((this.nextX == this.tileX) && (this.nextY == this.tileY)) {
        computeDistances();
        // A blocked cursor cell (127) gets no path and leaves the character where it is.
        if (this.distanceMap[this.cursorX][this.cursorY] != 127) {
          findPath();
          chooseDirection();
          // chooseDirection leaves nextX/nextY on the character's own cell when no neighbour is
          // nearer the cursor. Staying put while not already on the cursor cell therefore means
          // there is no route.
          if ((this.tileX == this.nextX) && (this.tileY == this.nextY) && 
            ((this.tileX != this.cursorX) || (this.tileY != this.cursorY))) {
            this.cursorFrame = 1;
            this.noRoute = true;
          }
        }
      } else {
        this.blocked = true;
        return;
      }
    } else {
      this.nextState = 12;
    }
    // Frame 1 (an empty cell or no route) turns into the blinking frames 2 and 3.
    if (this.cursorFrame == 1) {
      this.cursorFrame = 2;
      this.cursorFrameTick = 0;
    }
  }

  /**
   * Translates a raw key code into an action. Fixed codes come first: soft keys -6 and -7, keypad
   * digits, * and #, plus raw codes 1, 2, 5, 6 and 8, which equal the Canvas game actions UP,
   * LEFT, RIGHT, DOWN and FIRE. Anything else goes through getGameAction.
   */
  private void handleKey(int paramInt) {
    if (guard1 != SplashCanvas.keys[1]) return;
    // This code is stored after each handled key. Returning here keeps a press from being handled
    // twice and lets auto-repeat reuse the previous action.
    if (paramInt == Midlet.ERROR_SOFTKEY_CODE) return;
    this.lastKey = Midlet.ERROR_SOFTKEY_CODE;
    switch (paramInt) {
    case -7:
      this.action = 6;
      this.keyHeld = true;
      break;
    case -6:
      this.action = 5;
      this.keyHeld = true;
      break;
    case 1:
    case 50:
      this.action = 1;
      this.keyHeld = true;
      break;
    case 2:
    case 52:
      this.action = 4;
      this.keyHeld = true;
      break;
    case 5:
    case 54:
      this.action = 2;
      this.keyHeld = true;
      break;
    case 6:
    case 56:
      this.action = 3;
      this.keyHeld = true;
      break;
    case 8:
    case 53:
      this.action = 9;
      this.keyHeld = true;
      break;
    case 35:
      this.action = 6;
      this.keyHeld = true;
      break;
    case 42:
      this.action = 5;
      this.keyHeld = true;
      break;
    case 48:
      this.action = 10;
      this.keyHeld = true;
      break;
    case 49:
      this.action = 11;
      this.keyHeld = true;
      break;
    case 51:
      this.action = 13;
      this.keyHeld = true;
      break;
    case 55:
      this.action = 17;
      this.keyHeld = true;
      break;
    case 57:
      this.action = 19;
      this.keyHeld = true;
      break;
    case 1000:
      this.action = 1000;
      this.keyHeld = true;
      break;
    default:
      try
      {
        // Other keys are resolved through getGameAction. An unmapped action clears action and
        // keyHeld, while an exception from getGameAction leaves both unchanged.
        int i = getGameAction(paramInt);
        switch (i) {
        case 1:
          this.action = 1;
          this.keyHeld = true;
          break;
        case 2:
          this.action = 4;
          this.keyHeld = true;
          break;
        case 5:
          this.action = 2;
          this.keyHeld = true;
          break;
        case 6:
          this.action = 3;
          this.keyHeld = true;
          break;
        case 8:
          this.action = 9;
          this.keyHeld = true;
          break;
        default:
          this.action = 0;
          this.keyHeld = false;
        }
      }
      catch (Exception localException) {
      }
    }
  }

  /**
   * On becoming visible, music restarts if it is enabled and hideNotify released it. This is
   * skipped while the pause panel is showing, because the panel's own actions start it again when
   * play resumes.
   */
  public final void showNotify() {
    if (guard2 != SplashCanvas.keys[2]) return;
    if ((this.musicOn) && (this.gameState != 16) && 
      (this.menuMusic == null)) {
      this.menuMusic = new MusicPlayer();
      this.menuMusic.play("/menu.mid", "audio/midi");
      MusicPlayer.resume();
    }
  }

  /**
   * Losing visibility during play opens the pause panel, and the music is paused and released.
   * menuMusic is cleared so showNotify can build a new player.
   */
  public final void hideNotify() {
    if (guard2 != SplashCanvas.keys[2]) return;
    if (this.gameState == 10) this.nextState = 16;
    if ((this.musicOn) && (this.menuMusic != null)) {
      MusicPlayer.pause();
      MusicPlayer.release();
      this.menuMusic = null;
    }
  }

  /**
   * One pass. repaint only queues a paint, which callSerially serves before the next pass, so it
   * shows the state this pass leaves behind. Input, the state update and any state change run
   * here; then the method sleeps frameDelay ms and queues itself again while Midlet.instance is
   * non-null.
   */
  public final void run() {
    if (guard1 != SplashCanvas.keys[1]) return;
    repaint();
    processInput(this.lastKey);
    updateState();
    this.stateTicks += 1;
    // stateTicks is reset after the change, so the new state's first update sees 0.
    if (this.gameState != this.nextState) {
      changeState();
      this.stateTicks = 0;
    }
    try {
      Thread.sleep(this.frameDelay);
    } catch (Exception localException) {
    }
    if (Midlet.instance != null)
      Display.getDisplay(Midlet.instance).callSerially(this);
  }

  /**
   * Creates the buffer and its Graphics only when they are missing, so calling it again is
   * harmless.
   */
  private void createBuffer()
  {
    if (guard3 != SplashCanvas.keys[3]) return;
    if (this.buffer == null)
      this.buffer = Image.createImage(screenWidth + 24, screenHeight + 24);
    if (this.bufferGraphics == null)
      this.bufferGraphics = this.buffer.getGraphics();
  }

  /**
   * Fixes the logical screen at 240×320 and derives the menu area from its width; the real canvas
   * size is kept separately for centering.
   */
  private void initScreen() {
    if (guard3 != SplashCanvas.keys[3]) return;
    screenWidth = 176;
    screenHeight = 208;
    screenWidth = 240;
    screenHeight = 320;
    menuAreaWidth = screenWidth * 117 / 176;
    menuAreaHeight = screenWidth * 90 / 176;
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    createBuffer();
  }

  /**
   * Per-pass logic of the current state. The loading states spread their work at one step per pass
   * so the progress bar can advance between steps.
   */
  private void updateState() {
    if (guard1 != SplashCanvas.keys[1]) return;
    switch (this.gameState) {
    case 0:
      // Start-up steps; each runs once, on the pass where stateTimer equals its number.
      switch (this.stateTimer) {
      case 1:
        initScreen();
        break;
      case 2:
        this.viewHeight = (screenHeight - 20);
        break;
      case 3:
        this.frameDelay = Midlet.instance.SPEED_PARAM;
        break;
      case 4:
        GameText.loadImage("/0x");
        this.levelInWorld = 0;
        this.world = 0;
        break;
      case 5:
        GameText.loadFontTable("/string");
        break;
      case 6:
        loadProgress();
        break;
      case 7:
        this.checkIcon = GameText.loadImage("/0k");
        break;
      case 8:
        try {
          // Step 8 picks the menu tables; any failure reading the property falls back to the plain
          // menus.
          this.siteUrl = Midlet.instance.getAppProperty("SiteURL");
          if (this.siteUrl != null) {
            this.siteUrl = this.siteUrl.toUpperCase();
            if (this.siteUrl.length() <= 3) this.siteUrl = null;
          }
          if (this.siteUrl == null) this.useSiteUrl = false;
          if (this.useSiteUrl)
          {
            if (this.siteUrl == null)
              this.menuItems = this.plainMenuItems;
            else
              this.menuItems = this.siteMenuItems;
          } else {
            this.menuItems = this.plainMenuItems;
          }
        } catch (Exception localException) {
          this.siteUrl = null;
          this.useSiteUrl = false;
          this.menuItems = this.plainMenuItems;
        }
        break;
      default:
        break;
      }
      this.stateTimer += 1;
      // State 0 lasts 1.5 × stateDuration passes (22 with duration 15), so the fade-out in paint
      // runs after the bar fills; it then moves on to the music prompt.
      if (this.stateTimer >= this.stateDuration * 3 / 2) this.nextState = 21;
      break;
    case 6: {
      // At 240×320 the credits stop scrolling at −850 px, which is −820 minus (122 − 71) / 2 = 25
      // minus 5. The state also ends by itself after 980 passes.
      int i1 = -820 - (menuAreaHeight - 11 - 60) / 2;
      i1 -= 5;
      if (this.creditsOffset > i1) this.creditsOffset -= 1;
      if (this.stateTicks > 980) this.nextState = 9;
      break;
    }
    case 7:
      this.stateTimer += 1;
      if (this.stateTimer >= this.stateDuration) {
        saveProgress();
        this.nextState = -1;
      }
      break;
    case 10:
      // While standing, the camera scrolls only when the cursor nears an edge; while walking, it
      // eases toward the character.
      if ((this.tileX == this.nextX) && (this.tileY == this.nextY)) {
        centerCamera();
      }
      else {
        moveCamera(this.pixelX + 12 - this.cameraX, 
          this.pixelY + 12 - this.cameraY, true);
      }
      moveTowardTarget();
      if ((this.tileX == this.nextX) && (this.tileY == this.nextY)) {
        this.animTick = 0;
        this.animFrame = 0;
      }
      else {
        // Walking cycles animTick through 0..11, giving frames 1..6 for two passes each; standing
        // shows frame 0.
        this.animTick += 1;
        this.animTick %= 12;
        this.animFrame = (1 + this.animTick / 2);
      }
      updateAnimations();
      // Hints are checked only after the state's first 10 passes.
      if (this.stateTicks > 10) checkHints();
      if ((this.cursorFrame == 2) || (this.cursorFrame == 3)) this.cursorFrameTick = (byte)(this.cursorFrameTick + 1);
      // After 15 blinking passes the cursor settles on frame 0 if no route was found and on frame
      // 1 otherwise. The tick then stays above 15 until the next reset, so it stays settled.
      if (this.cursorFrameTick > 15) {
        if (this.noRoute)
          this.cursorFrame = 0;
        else
          this.cursorFrame = 1;
      }
      if (this.cursorFrameTick % 5 == 0) {
        if (this.cursorFrame == 2)
          this.cursorFrame = 3;
        else if (this.cursorFrame == 3) this.cursorFrame = 2;
      }
      break;
    case 11: {
      int i;
      // Loading steps, one per pass. Step 0 must come first because it reads the level size and
      // start cell that later steps allocate from and position with.
      switch (this.stateTimer) {
      case 0:
        readLevel(new StringBuffer().append("/m").append(this.world).append("").append(this.levelInWorld).toString());
        break;
      case 1:
        this.tileSheet = GameText.loadImage(new StringBuffer().append("/t").append(this.world).toString());
        break;
      case 2:
        if (this.cursorSheet == null) {
          this.cursorSheet = GameText.loadImage("/9");
        }
        break;
      case 3:
        this.cursorX = this.startX;
        this.cursorY = this.startY;
        break;
      case 4:
        this.scriptStep = 0;
        this.scripted = false;
        for (i = 0; i < 8; i++) this.hintShown[i] = false;
        break;
      case 5:
        if (this.arrowUp == null) {
          this.arrowUp = GameText.loadImage("/3");
        }
        break;
      case 6:
        if (this.arrowDown == null) {
          this.arrowDown = GameText.loadImage("/0");
        }
        break;
      case 7:
        if (this.arrowRight == null) {
          this.arrowRight = GameText.loadImage("/2");
        }
        break;
      case 8:
        if (this.arrowLeft == null) {
          this.arrowLeft = GameText.loadImage("/1");
        }
        break;
      case 9:
        if (this.moveFrames == null) {
          this.moveFrames = new Image[5];
          this.moveFrames[0] = GameText.loadImage("/0p");
          this.moveFrames[1] = GameText.loadImage("/0l");
          this.moveFrames[2] = GameText.loadImage("/0o");
          this.moveFrames[3] = GameText.loadImage("/0n");
          // First move sheet holds 7 frames side by side; frameW and frameH taken from it are used
          // for every direction.
          this.frameW = (this.moveFrames[0].getWidth() / 7);
          this.frameH = this.moveFrames[0].getHeight();
        }
        this.animFrame = 0;
        this.animTick = 0;
        this.facing = 2;
        break;
      case 10:
        this.tileX = this.startX;
        this.tileY = this.startY;
        this.nextX = this.tileX;
        this.nextY = this.tileY;
        break;
      case 11:
        this.pixelX = pixelX();
        this.pixelY = pixelY();
        // Fifty camera steps, each closing an eighth of the gap, bring the camera to within about
        // 8 px of the character before the level shows; once the gap is under 8 px a step of gap /
        // 8 becomes 0.
        for (i = 0; i < 50; i++)
          moveCamera(this.pixelX + 12 - this.cameraX, 
            this.pixelY + 12 - this.cameraY, true);
        break;
      case 12:
        // These grids are sized to the level just read, and they are allocated again on every
        // load.
        this.distanceMap = new byte[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.distanceMap[i] = new byte[this.mapHeight];
        this.animFrames = new byte[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.animFrames[i] = new byte[this.mapHeight];
        this.animTicks = new short[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.animTicks[i] = new short[this.mapHeight];
        this.animating = new boolean[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.animating[i] = new boolean[this.mapHeight];
        break;
      case 13:
        for (i = 0; i < this.mapWidth; i++)
          for (int j = 0; j < this.mapHeight; j++)
            this.animFrames[i][j] = 0;
        for (i = 0; i < this.mapWidth; i++)
          for (int j = 0; j < this.mapHeight; j++)
            this.animTicks[i][j] = 0;
        for (i = 0; i < this.mapWidth; i++)
          for (int j = 0; j < this.mapHeight; j++)
            this.animating[i][j] = false;
        break;
      case 14:
        if (this.lockImages == null) {
          this.lockImages = new Image[3];
          for (i = 0; i < 3; i++)
            this.lockImages[i] = GameText.loadImage(new StringBuffer().append("/l").append(i).toString());
        }
        this.lockFrame = 0;
        this.lockTick = 0;
        this.lockOpening = false;
        this.openingLock = -1;
        this.workerFrame = 0;
        this.workerTick = 0;
        if (this.workerSheet == null) this.workerSheet = GameText.loadImage("/a");
        break;
      case 15:
        if (this.keyIcons == null) {
          this.keyIcons = new Image[3];
          for (i = 0; i < 3; i++)
            this.keyIcons[i] = GameText.loadImage(new StringBuffer().append("/k").append(i).toString());
        }
        break;
      case 16:
        if (this.fruitImages == null) {
          this.fruitImages = new Image[5];
          for (i = 0; i < 5; i++)
            this.fruitImages[i] = GameText.loadImage(new StringBuffer().append("/f").append(i).toString());
        }
        break;
      case 17:
        if (this.heldKeys == null) this.heldKeys = new byte[3];
        this.heldKeyCount = 0;
        break;
      case 18:
        if (this.sparkImage == null) this.sparkImage = GameText.loadImage("/b");
        this.sparkTick = 0;
        this.sparkFrame = 0;
        // With no fruit on the map the spark is marked finished at once, so the exit is never
        // blocked.
        if (this.fruitLeft == 0) this.sparkFrame = 4;
        break;
      case 19:
        this.background = GameText.loadImage(new StringBuffer().append("/b").append(this.world).toString());
        break;
      case 20:
        this.objectSheet = GameText.loadImage(new StringBuffer().append("/c").append(this.world).toString());
        break;
      case 21:
        if (this.effectImage == null) this.effectImage = GameText.loadImage("/4");
        break;
      case 22:
        this.cellFrame = new byte[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.cellFrame[i] = new byte[this.mapHeight];
        this.cellTicks = new short[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.cellTicks[i] = new short[this.mapHeight];
        this.cellAnimating = new boolean[this.mapWidth][];
        for (i = 0; i < this.mapWidth; i++) this.cellAnimating[i] = new boolean[this.mapHeight];
        break;
      case 23:
        for (i = 0; i < this.mapWidth; i++)
          for (int j = 0; j < this.mapHeight; j++)
            this.cellFrame[i][j] = 0;
        for (i = 0; i < this.mapWidth; i++)
          for (int j = 0; j < this.mapHeight; j++)
            this.cellTicks[i][j] = 0;
        for (i = 0; i < this.mapWidth; i++)
          for (int j = 0; j < this.mapHeight; j++)
            this.cellAnimating[i][j] = false;
        break;
      default:
        break;
      }
      this.stateTimer += 1;
      // After 25 passes play begins. The first level goes straight into play while its opening
      // hint is unshown, because the hint is raised from play; every other case goes through the
      // pan to the exit.
      if (this.stateTimer >= this.stateDuration) {
        if ((this.world == 0) && (this.levelInWorld == 0) && (!this.hintShown[0]))
          this.nextState = 10;
        else
          this.nextState = 23;
      }
      break;
    }
    case 12: {
      // Camera target follows the sliding tile: its cell center plus moveProgress in the slide
      // direction.
      int s2 = this.targetX * 24 + 12 - this.cameraX;
      int i = this.targetY * 24 + 12 - this.cameraY;
      if (this.targetDir == 0)
        i -= this.moveProgress;
      if (this.targetDir == 1)
        i += this.moveProgress;
      if (this.targetDir == 2)
        s2 += this.moveProgress;
      if (this.targetDir == 3)
        s2 -= this.moveProgress;
      // A character standing on the sliding tile is carried 3 px per pass along with it.
      if ((this.targetX == this.tileX) && (this.targetY == this.tileY)) {
        if (this.targetDir == 0)
          this.pixelY -= 3;
        if (this.targetDir == 1)
          this.pixelY += 3;
        if (this.targetDir == 2)
          this.pixelX += 3;
        if (this.targetDir == 3)
          this.pixelX -= 3;
      }
      moveCamera(s2, i, true);
      this.moveProgress += 3;
      // For example, a 2-cell slide ends after 16 passes (48 px), and changeState then moves the
      // tile's bytes in the grid.
      if (this.moveProgress >= this.targetSteps * 24) {
        if (this.scripted) this.nextState = 19; else
          this.nextState = 10; 
      }
      break;
    }
    case 13:
      // Exit animation shows 7 frames of two passes each, then switches to the win screen.
      this.animTick += 1;
      this.animFrame = (this.animTick / 2);
      if (this.animFrame >= 7)
        this.nextState = 14;
      centerCamera();
      moveTowardTarget();
      updateAnimations();
      break;
    case 14:
      if (this.stateTicks > 100) levelComplete();
      break;
    case 17:
      // Each intro pass sleeps an extra 20 ms on top of frameDelay.
      try { Thread.sleep(20L); } catch (Exception localException) {
      }
      this.stateTimer += 1;
      if (this.stateTimer >= this.stateDuration) this.nextState = 21;
      break;
    case 19:
      // Byte 0 raises cursorY, 1 lowers it, 2 lowers cursorX and 3 raises it; these codes differ
      // from the action codes of processInput. A byte runs only on every tenth pass while the
      // character stands still, and the cursor is not clamped here.
      if ((this.stateTicks % 10 == 0) && (this.nextX == this.tileX) && (this.nextY == this.tileY)) {
        switch (this.demoMoves[this.world][this.levelInWorld][this.scriptStep]) {
        case 0:
          this.cursorY = (byte)(this.cursorY + 1); break;
        case 1:
          this.cursorY = (byte)(this.cursorY - 1); break;
        case 2:
          this.cursorX = (byte)(this.cursorX - 1); break;
        case 3:
          this.cursorX = (byte)(this.cursorX + 1); break;
        case 4:
          actAtCursor(); break;
        case 5:
          Thread.yield(); break;
        case 6:
          this.scripted = false;
          this.nextState = 10;
          break;
        default:
          break;
        }
        this.scriptStep = ((short)(this.scriptStep + 1));
      }
      if ((this.tileX == this.nextX) && (this.tileY == this.nextY)) {
        centerCamera();
      }
      else {
        moveCamera(this.pixelX + 12 - this.cameraX, 
          this.pixelY + 12 - this.cameraY, true);
      }
      moveTowardTarget();
      if ((this.tileX == this.nextX) && (this.tileY == this.nextY)) {
        this.animTick = 0;
        this.animFrame = 0;
      }
      else {
        this.animTick += 1;
        this.animTick %= 12;
        this.animFrame = (1 + this.animTick / 2);
      }
      updateAnimations();
      break;
    case 23:
      // Pan to the exit: 10 passes toward the character, 40 toward the exit and 20 back, then play
      // resumes, all at half camera speed.
      this.camSpeed = 2;
      if (this.stateTicks < 10)
        moveCamera(this.pixelX + 12 - this.cameraX, 
          this.pixelY + 12 - this.cameraY, true);
      else if (this.stateTicks < 50)
        moveCamera(this.exitX * 24 + 24 - this.cameraX, 
          this.exitY * 24 + 24 - this.cameraY, true);
      else if (this.stateTicks < 70)
        moveCamera(this.pixelX + 12 - this.cameraX, 
          this.pixelY + 12 - this.cameraY, true);
      else
        this.nextState = 10;
      this.camSpeed = 1;
      break;
    default:
      break;
    }
  }

  /**
   * Raises the hint state when the character stands on certain cells of certain levels and that
   * hint has not been shown since the level loaded; on the first level, hint 0 is raised at once.
   */
  private void checkHints() {
    if (guard7 != SplashCanvas.keys[7]) return;
    if (this.world == 0) {
      if (this.levelInWorld == 0) {
        this.hintIndex = 0;
        if (!this.hintShown[this.hintIndex]) this.nextState = 18;
      }
      if (this.levelInWorld == 1) {
        if ((this.tileX == 7) && (this.tileY == 9)) {
          this.hintIndex = 2;
          if (!this.hintShown[this.hintIndex]) this.nextState = 18;
        }
        if ((this.tileX == 7) && (this.tileY == 8)) {
          this.hintIndex = 3;
          if (!this.hintShown[this.hintIndex]) this.nextState = 18;
        }
      }
    }
    if ((this.world == 2) && (this.levelInWorld == 0) && 
      (this.tileX == 2) && (this.tileY == 6)) {
      this.hintIndex = 4;
      if (!this.hintShown[this.hintIndex]) this.nextState = 18;
    }
  }

  /**
   * Progress row of 12 squares, 10 px apart and centered. The filled count is
   * 12·stateTimer/(stateDuration − 1), capped at 12; for example, timer 12 of 25 fills 6.
   */
  private void drawProgress(Graphics paramGraphics) {
    if (guard5 != SplashCanvas.keys[5]) return;
    int i1 = 12;
    int i = (screenWidth - i1 * 10) / 2;
    // At 240 px wide the side margin is 60, which would put the row 70 px above the bottom, so the
    // 30-pixel floor applies and the row sits 30 px above the bottom.
    int j = screenHeight - 8 - 2 - i;
    if (j < screenHeight - 30) j = screenHeight - 30;
    int k = i1 * this.stateTimer / (this.stateDuration - 1);
    if (k > i1) k = i1;
    paramGraphics.setColor(8679680);
    for (int l = 0; l < i1; l++)
      paramGraphics.fillRect(i + l * 10, j, 8, 8);
    // Once stateTimer reaches stateDuration, the filled squares fade with the same
    // 150-minus-percent level as the start-up screen; timer 20 of 15 gives 17%.
    if (this.stateTimer >= this.stateDuration) {
      int i2 = clamp(150 - this.stateTimer * 100 / this.stateDuration, 0, 100);
      paramGraphics.setColor(255 * i2 / 100, 218 * i2 / 100, 0);
      for (int l = 0; l < k; l++)
        paramGraphics.fillRect(i + l * 10, j, 8, 8);
    } else {
      paramGraphics.setColor(16767488);
      for (int l = 0; l < k; l++)
        paramGraphics.fillRect(i + l * 10 + 1, j + 1, 6, 6);
    }
  }

  /**
   * Restarts the current level for the demo: rereads the map, resets the script, and puts the
   * cursor and character on the start cell. The per-cell arrays from the last load are not
   * reallocated here.
   */
  private void loadLevel() {
    if (guard1 != SplashCanvas.keys[1]) return;
    readLevel(new StringBuffer().append("/m").append(this.world).append("").append(this.levelInWorld).toString());
    this.scriptStep = 0;
    this.scripted = true;
    this.cursorX = this.startX;
    this.cursorY = this.startY;
    this.tileX = this.startX;
    this.tileY = this.startY;
    this.nextX = this.tileX;
    this.nextY = this.tileY;
    this.pixelX = pixelX();
    this.pixelY = pixelY();
  }

  /**
   * Leaves gameState and enters nextState. The first switch frees what the old state loaded, then
   * garbage is collected, then the second switch loads and resets what the new state needs and may
   * change nextState again. Input is cleared last, so a key from the old state does not carry
   * over.
   */
  private void changeState() {
    if (guard4 != SplashCanvas.keys[4]) return;
    switch (this.gameState) {
    case 0:
      this.background = null;
      break;
    case 5:
      // Returning to the chapter menu reselects the chapter just read.
      this.menuIndex = this.chapter;
      this.textPanel = null;
      break;
    case 6:
      this.menuIndex = 5;
      break;
    case 7:
      // Leaving the exit state stops the music and ends the application.
      if ((this.musicOn) && (this.menuMusic != null)) {
        MusicPlayer.pause();
        MusicPlayer.release();
        MusicPlayer.player = null;
        this.menuMusic = null;
      }
      Midlet.quitApp();
      break;
    case 11:
      this.loadingImage = null;
      break;
    case 12: {
      // Moves the slid tile's three bytes from targetX/targetY to the cell targetSteps away in
      // targetDir; for example, target (2,4), direction 1, 3 steps ends at (2,7). The source
      // becomes empty and marked 0x10. A character on the tile is carried along, and the cursor
      // follows the tile.
      byte b = this.tiles[this.targetX][this.targetY][0];
      byte b2 = this.tiles[this.targetX][this.targetY][1];
      byte b3 = this.tiles[this.targetX][this.targetY][2];
      this.tiles[this.targetX][this.targetY][0] = -1;
      this.tiles[this.targetX][this.targetY][1] = 16;
      this.tiles[this.targetX][this.targetY][2] = 0;
      byte b4 = this.targetX;
      byte b5 = this.targetY;
      if (this.targetDir == 0)
        b5 = (byte)(b5 - this.targetSteps);
      if (this.targetDir == 1)
        b5 = (byte)(b5 + this.targetSteps);
      if (this.targetDir == 2)
        b4 = (byte)(b4 + this.targetSteps);
      if (this.targetDir == 3)
        b4 = (byte)(b4 - this.targetSteps);
      this.tiles[b4][b5][0] = b;
      this.tiles[b4][b5][1] = b2;
      this.tiles[b4][b5][2] = b3;
      if ((this.targetX == this.tileX) && (this.targetY == this.tileY)) {
        this.tileX = b4;
        this.tileY = b5;
        this.nextX = this.tileX;
        this.nextY = this.tileY;
      }
      this.cursorX = b4;
      this.cursorY = b5;
      this.cursorFrame = 0;
      this.cursorFrameTick = 0;
      break;
    }
    case 13:
      this.moveFrames[4] = null;
      break;
    case 14:
      this.winImage = null;
      break;
    case 15:
      this.menuBanner = null;
      break;
    case 16:
      this.menuPanel = null;
      break;
    case 17:
      this.introFlash = null;
      this.introText = null;
      break;
    case 18:
      this.textPanel = null;
      break;
    case 22:
      if (this.nextState == 9)
        this.menuIndex = 3;
      break;
    case 24:
      this.textPanel = null;
      this.menuIndex = 4;
      break;
    default:
      break;
    }
    if (this.slowTransitions) {
      try { Thread.sleep(3000L); } catch (Exception localException) {
      }
    }
    Runtime.getRuntime().gc();
    if (this.slowTransitions) {
      try { Thread.sleep(3000L); } catch (Exception localException1) {
      }
    }
    switch (this.nextState) {
    case 0:
      this.background = GameText.loadImage("/0q");
      this.stateDuration = 15;
      this.stateTimer = 0;
      break;
    case 4:
      // Soft-key bar is drawn into the buffer, which paint shows as state 4's backdrop.
      drawSoftKeys(36, 35);
      break;
    case 5: {
      this.textPanel = GameText.loadImage("/0y");
      int l = this.textPanel.getHeight() - 6;
      int j1 = this.textPanel.getWidth() - FontHolder.chineseCharWidth;
      // Chapter text wraps to the panel width minus one wide character and 6 px, over the panel
      // height minus 6.
      this.scrollText = new ScrollText(0 + this.chapter, j1 - 6, l, 1);
      break;
    }
    case 6:
      this.creditsOffset = 0;
      drawSoftKeys(-1, 37);
      break;
    case 7:
      // Without a site address there is nothing to show, so the application quits immediately.
      if (this.siteUrl == null) {
        if ((this.musicOn) && (this.menuMusic != null)) {
          MusicPlayer.pause();
          MusicPlayer.release();
          MusicPlayer.player = null;
          this.menuMusic = null;
        }
        Midlet.quitApp();
      }
      this.stateTimer = 0;
      this.stateDuration = 15;
      break;
    // Entering state 9 reselects the item that led back from the sub-screen and redraws the
    // backdrop into the buffer. When arriving from start-up or the pause panel, it also starts the
    // music if enabled.
    case 9:
      this.menuSet = 0;
      this.menuOffset = 0;
      this.menuScroll = 0;
      this.menuIndex = 0;
      if (this.gameState == 20) this.menuIndex = 2;
      if (this.gameState == 24) this.menuIndex = 3;
      if (this.useSiteUrl)
      {
        if (this.gameState == 6) this.menuIndex = 4;
      }
      else if (this.gameState == 6) this.menuIndex = 3;
      if (this.gameState == 22) this.menuIndex = 1;
      this.background = GameText.loadImage("/10");
      this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
      this.bufferGraphics.drawImage(this.background, 
        (screenWidth - this.background.getWidth()) / 2, 
        (screenHeight - this.background.getHeight()) / 2, 0);
      this.background = null;
      drawSoftKeys(this.bufferGraphics, 39, -1);
      if (((this.gameState == 17) || (this.gameState == 21) || (this.gameState == 16)) && (this.musicOn) && (this.menuMusic == null)) {
        this.menuMusic = new MusicPlayer();
        this.menuMusic.play("/menu.mid", "audio/midi");
        MusicPlayer.resume();
      }
      break;
    case 11:
      // Buffer is released before the level's resources load; the play states never draw it.
      this.loadingImage = GameText.loadImage("/m");
      this.stateDuration = 25;
      this.stateTimer = 0;
      this.buffer = null;
      this.bufferGraphics = null;
      break;
    case 12:
      this.moveProgress = 0;
      // A tile with no empty cell in the slide direction skips the slide, since gameState is set
      // from the redirected nextState below.
      this.targetSteps = countOpenCells(this.targetX, this.targetY, this.targetDir);
      if (this.targetSteps == 0)
        this.nextState = (this.scripted ? 19 : 10);
      // Sliding anything on the first level marks hint 1 as shown.
      if ((this.world == 0) && (this.levelInWorld == 0))
        this.hintShown[1] = true;
      break;
    case 13:
      this.facing = 4;
      // Exit sheet is loaded only for state 13 and released when that state ends.
      this.moveFrames[4] = GameText.loadImage("/0m");
      break;
    case 14:
      this.animFrame = 0;
      this.winImage = GameText.loadImage("/5");
      break;
    case 15:
      this.menuSet = 1;
      this.menuIndex = 0;
      this.menuScroll = 0;
      this.menuOffset = 0;
      this.worldIndex = 0;
      // Level select opens on world 0 with its backdrop drawn into the buffer, and loads the
      // banner and side arrows for drawMenu.
      this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
      this.background = GameText.loadImage("/b0");
      this.bufferGraphics.drawImage(this.background, 
        (screenWidth - this.background.getWidth()) / 2, 
        (screenHeight - this.background.getHeight()) / 2, 0);
      this.background = null;
      this.menuBanner = GameText.loadImage("/11");
      this.arrowLeft = GameText.loadImage("/1");
      this.arrowRight = GameText.loadImage("/2");
      break;
    case 16:
      this.menuSet = 2;
      this.menuIndex = 0;
      // Returning from the chapter menu reselects its row (2). cameFromPause is cleared here and
      // set again only when the chapter menu is entered from this panel.
      if (this.cameFromPause)
        this.menuIndex = 2;
      this.cameFromPause = false;
      this.menuScroll = 0;
      this.menuPanel = GameText.loadImage("/0z");
      // World backdrop is reloaded if it was released, since drawWorld needs it when play resumes.
      if (this.background == null) this.background = GameText.loadImage(new StringBuffer().append("/b").append(this.world).toString());
      break;
    case 17:
      this.introFlash = GameText.loadImage("/h");
      this.introText = GameText.loadImage("/i");
      this.stateDuration = 60;
      this.stateTimer = 0;
      break;
    case 18: {
      // Marks the hint as shown before its text is built from label 77 + hintIndex.
      this.hintShown[this.hintIndex] = true;
      this.textPanel = GameText.loadImage("/0y");
      int l = this.textPanel.getHeight() - 6;
      int j1 = this.textPanel.getWidth() - FontHolder.chineseCharWidth;
      this.scrollText = new ScrollText(77 + this.hintIndex, j1, l, 1);
      break;
    }
    case 20:
      this.menuSet = 4;
      // Label shows the current music setting, written into the shared menu table.
      if (this.musicOn)
        this.menuItems[this.menuSet][0] = 52;
      else {
        this.menuItems[this.menuSet][0] = 53;
      }
      this.menuOffset = 0;
      this.menuIndex = 0;
      this.menuScroll = 0;
      drawSoftKeys(39, 37);
      break;
    case 22:
      // Returning from a chapter text (state 5) keeps cameFromPause, the selected row and the
      // highlight position; any other entry resets them from the previous state.
      if (this.gameState != 5)
        this.cameFromPause = (this.gameState == 16);
      this.menuSet = 3;
      this.menuOffset = 0;
      if (this.gameState != 5)
      {
        this.menuIndex = 0;
        this.menuScroll = 0;
      }
      // Opened from the menus, the backdrop goes into the buffer. Opened from pause, the panel
      // image and world backdrop are loaded instead, because the buffer is gone.
      if (!this.cameFromPause) {
        this.background = GameText.loadImage("/10");
        this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        this.bufferGraphics.drawImage(this.background, 
          (screenWidth - this.background.getWidth()) / 2, 
          (screenHeight - this.background.getHeight()) / 2, 0);
        this.background = null;
        break;
      }
      this.menuPanel = GameText.loadImage("/0z");
      if (this.background == null) this.background = GameText.loadImage(new StringBuffer().append("/b").append(this.world).toString());
      break;
    case 23: {
      int s1 = this.exitX * 24 + 24 - this.cameraX;
      int l2 = this.exitY * 24 + 24 - this.cameraY;
      // If the exit cell already lies on screen, the pan is skipped.
      if ((s1 > 0) && (s1 < screenWidth) && (l2 > 0) && (l2 < screenHeight))
        this.nextState = 10;
      break;
    }
    case 24: {
      this.textPanel = GameText.loadImage("/0y");
      int l = this.textPanel.getHeight() - 6;
      int j1 = this.textPanel.getWidth() - FontHolder.chineseCharWidth;
      if (this.siteUrl != null)
      {
        // Text is label 85 followed by the part of siteUrl after its last '/'; with no siteUrl the
        // state falls straight back to 9.
        String prefix = (String)GameText.labels.elementAt(85);
        String str;
        if (this.siteUrl.lastIndexOf('/') == -1)
          str = new StringBuffer().append(prefix).append(this.siteUrl).toString();
        else
          str = new StringBuffer().append(prefix).append(this.siteUrl.substring(this.siteUrl.lastIndexOf('/') + 1)).toString();
        this.scrollText = new ScrollText(str, j1, l, 1);
      } else {
        this.nextState = 9;
      }
      break;
    }
    default:
      break;
    }
    // Clearing input here means a key held across the change needs a fresh press before it acts in
    // the new state.
    this.keyHeld = false;
    this.holdTicks = 0;
    this.action = 0;
    this.gameState = this.nextState;
    if (this.slowTransitions) {
      try { Thread.sleep(3000L); } catch (Exception localException4) {
      }
    }
    this.slowTransitions = false;
    Runtime.getRuntime().gc();
  }

  /**
   * Held keys are drawn as 24-pixel icons in a centered row just above the soft-key bar.
   */
  private void drawKeys(Graphics paramGraphics) {
    if (guard3 != SplashCanvas.keys[3]) return;
    int i = screenHeight - 20 - 2 - 4;
    for (int j = 0; j < this.heldKeyCount; j++) {
      int k = screenWidth / 2 - this.heldKeyCount * 24 / 2 + j * 24;
      paramGraphics.setClip(k, i, 24, 24);
      paramGraphics.drawImage(this.keyIcons[this.heldKeys[j]], k, i, 0);
    }
  }

  /**
   * Draws the soft-key bar into the off-screen buffer rather than onto the screen.
   */
  private void drawSoftKeys(int paramInt1, int paramInt2) {
    if (guard2 != SplashCanvas.keys[2]) return;
    drawSoftKeys(this.bufferGraphics, paramInt1, paramInt2);
  }

  /**
   * Clears the bottom 20-pixel band, then draws label paramInt1 at the left and paramInt2
   * right-aligned; -1 leaves that side blank.
   */
  private static void drawSoftKeys(Graphics paramGraphics, int paramInt1, int paramInt2) {
    if (guard0 != SplashCanvas.keys[0]) return;
    int i = screenHeight - 20 - 2 + 2;
    paramGraphics.setClip(0, i, screenWidth, screenHeight - i);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, i, screenWidth, screenHeight - i);
    if (paramInt1 != -1)
      GameText.drawLabel(paramGraphics, 4, i, paramInt1);
    if (paramInt2 != -1)
      GameText.drawLabel(paramGraphics, screenWidth - GameText.labelWidth(paramInt2) - 4, i, paramInt2);
  }

  /**
   * Draws the world backdrop with parallax, then the map cells over the playfield, one extra cell
   * row deep so tall tiles at the bottom edge still show.
   */
  private void drawWorld(Graphics paramGraphics)
  {
    if (guard1 != SplashCanvas.keys[1]) return;
    // Horizontal backdrop offset maps the camera's range onto the backdrop's extra width: a
    // 480-pixel map, 240-pixel screen, 300-pixel backdrop and cameraX 120 give −30. Maps narrower
    // than the screen pin it at 0, maps less than 20 px wider than the backdrop scroll it at a
    // quarter of the camera speed, and vertical scroll is a fifth of the camera's.
    int i = this.mapPixelWidth == screenWidth ? 0 : -this.cameraX * (this.background.getWidth() - screenWidth) / (this.mapPixelWidth - screenWidth);
    if (this.mapPixelWidth < screenWidth)
      i = 0;
    else if (this.mapPixelWidth < this.background.getWidth() + 20) {
      i = -this.cameraX / 4;
    }
    int j = -this.cameraY / 5;
    if (i > 0) i = 0;
    if (j > 0) j = 0;
    // Clamped so that a backdrop larger than the playfield always covers it.
    if (i < screenWidth - this.background.getWidth()) i = screenWidth - this.background.getWidth();
    if (j < screenHeight - 20 - this.background.getHeight()) j = screenHeight - 20 - this.background.getHeight();

    paramGraphics.setClip(0, 0, screenWidth, this.viewHeight);
    paramGraphics.drawImage(this.background, i, j, 0);
    drawMapCells(paramGraphics, 0, 0, 0, 0, screenWidth, this.viewHeight + 24);
  }

  /**
   * Draws the current frame of one cell's pickup effect and advances it. Returns true exactly
   * once, on the pass the frame passes 5 (about 30 passes), after resetting the cell's effect
   * state.
   */
  private boolean updateEffect(Graphics paramGraphics, byte paramByte1, byte paramByte2) {
    if (guard4 != SplashCanvas.keys[4]) return false;
    int i = tileToScreenX(paramByte1);
    int j = tileToScreenY(paramByte2) + 8;
    if (this.cellAnimating[paramByte1][paramByte2]) {
      paramGraphics.setClip(i, j, 24, 24);
      paramGraphics.drawImage(this.effectImage, i - this.cellFrame[paramByte1][paramByte2] * 24, j, 0);
      this.cellFrame[paramByte1][paramByte2] = (byte)(this.cellTicks[paramByte1][paramByte2] / 5);
      this.cellTicks[paramByte1][paramByte2] = ((short)(this.cellTicks[paramByte1][paramByte2] + 1));
      if (this.cellFrame[paramByte1][paramByte2] > 5) {
        this.cellAnimating[paramByte1][paramByte2] = false;
        this.cellFrame[paramByte1][paramByte2] = 0;
        this.cellTicks[paramByte1][paramByte2] = 0;
        return true;
      }
    }
    return false;
  }

  /**
   * Draws the item layers of one cell (fruit, key, lock) and applies to the grid whatever a
   * finished effect means.
   */
  private void drawCell(Graphics paramGraphics, byte paramByte1, byte paramByte2) {
    if (guard2 != SplashCanvas.keys[2]) return;
    int i = tileToScreenX(paramByte1);
    int j = tileToScreenY(paramByte2) + 8;
    byte b = fruitType(paramByte1, paramByte2);
    if (b != -1) {
      // Fruit bobs until its effect starts and disappears from effect frame 3.
      if (this.cellFrame[paramByte1][paramByte2] == 0)
        j -= this.waveYAlt[((this.stateTicks / 8 + paramByte1 + paramByte2) % 6)];
      if (this.cellFrame[paramByte1][paramByte2] < 3) {
        paramGraphics.setClip(i, j, 24, 24);
        paramGraphics.drawImage(this.fruitImages[b], i, j, 0);
      }
      // When the pickup effect ends, the fruit is counted off and its type bits are cleared,
      // keeping the low 5 bits. Fruit and key on one cell share one effect.
      if (updateEffect(paramGraphics, paramByte1, paramByte2)) {
        this.fruitLeft = ((byte)(this.fruitLeft - 1));
        this.tiles[paramByte1][paramByte2][1] &= 0x1f;
      }
    }

    byte b2 = keyType(paramByte1, paramByte2);
    if (b2 != -1) {
      if (this.cellFrame[paramByte1][paramByte2] < 3) {
        paramGraphics.setClip(i, j, 24, 24);
        paramGraphics.drawImage(this.keyIcons[b2], i, j, 0);
      }
      // A finished key effect adds the key to the next free slot and clears the low nibble of slot
      // 2.
      if (updateEffect(paramGraphics, paramByte1, paramByte2)) {
        this.heldKeys[this.heldKeyCount] = b2;
        this.heldKeyCount = ((byte)(this.heldKeyCount + 1));
        this.tiles[paramByte1][paramByte2][2] &= 0xf0;
      }
    }
    byte b3;
    if ((b3 = lockType(paramByte1, paramByte2)) != -1) {
      paramGraphics.setClip(i, j, 24, 24);
      if (this.openingLock == paramByte1 * 30 + paramByte2)
        paramGraphics.drawImage(this.lockImages[b3], i - 24 * this.lockFrame, j, 0);
      else
        paramGraphics.drawImage(this.lockImages[b3], i, j, 0);
      // The opening lock advances one frame every 5 passes. At frame 3 its bits are cleared and
      // the 0x10 bit of slot 1 is dropped, so the path search can pass through the cell.
      if (this.openingLock == paramByte1 * 30 + paramByte2) {
        if (this.lockOpening) this.lockTick = ((short)(this.lockTick + 1));
        this.lockFrame = (byte)(this.lockTick / 5);
        if (this.lockFrame == 3) {
          this.tiles[paramByte1][paramByte2][2] &= 0xf0;
          this.tiles[paramByte1][paramByte2][1] &= 0xef;
          this.lockOpening = false;
          this.lockFrame = 0;
          this.openingLock = -1;
        }
      }
    }
  }

  /**
   * Draws the spark on the exit cell (tile 10). While it shows, the exit carries the 0x10 mark so
   * no path leads into it; it advances only once fruitLeft reaches 0 and ends at frame 4 with the
   * mark cleared.
   */
  private void drawSpark(Graphics paramGraphics, byte paramByte1, byte paramByte2) {
    if (guard7 != SplashCanvas.keys[7]) return;
    if (this.tiles[paramByte1][paramByte2][0] != 10) return;
    if ((this.fruitLeft >= 0) && (this.sparkFrame <= 3)) {
      int i = tileToScreenX(paramByte1);
      int j = tileToScreenY(paramByte2) + 8;
      paramGraphics.setClip(i, j, 24, 24);
      paramGraphics.drawImage(this.sparkImage, i - 24 * this.sparkFrame, j, 0);
      this.tiles[paramByte1][paramByte2][1] = 
        ((byte)(this.tiles[paramByte1][paramByte2][1] | 0x10));
      if (this.sparkFrame == 3) {
        this.tiles[paramByte1][paramByte2][1] &= 0xef;
        this.sparkFrame = 4;
      }
      this.sparkFrame = (this.sparkTick / 5);
      if (this.fruitLeft == 0)
        this.sparkTick += 1;
    }
  }

  /**
   * Draws the figure hopping on the exit cell for its first 121 passes, with 4 frames of 3 passes
   * each and heights from hopOffsets.
   */
  private void drawWorker(Graphics paramGraphics, byte paramByte1, byte paramByte2) {
    if (guard2 != SplashCanvas.keys[2]) return;
    if (this.tiles[paramByte1][paramByte2][0] != 10) return;
    if (this.workerTick <= 120) {
      int i = tileToScreenX(paramByte1);
      byte b = this.hopOffsets[(this.workerTick % 20)];
      int j = tileToScreenY(paramByte2) + 5 - b;
      paramGraphics.setClip(i, j, 24, 24);
      paramGraphics.drawImage(this.workerSheet, i - 24 * this.workerFrame, j, 
        0);
      this.workerFrame = (byte)(this.workerTick / 3 % 4);
      this.workerTick += 1;
    }
  }

  /**
   * Fills the 18×20 base under a slidable cell. The fill is dark by default; when at least one
   * flagged direction has an empty neighbour cell, it uses the cycling IntConstants colours and
   * bobs. Returns the y at which to draw the tile.
   */
  private int drawCellBackground(Graphics paramGraphics, byte paramByte1, byte paramByte2, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    if (guard0 != SplashCanvas.keys[0]) return 0;
    int i = cellFlags(paramByte1, paramByte2);
    if (i != 0) {
      paramGraphics.setColor(657930);
      if (((i & 1) != 0) && (countOpenCells(paramByte1, paramByte2, 0) != 0) || 
        ((i & 2) != 0) && (countOpenCells(paramByte1, paramByte2, 1) != 0) || 
        ((i & 4) != 0) && (countOpenCells(paramByte1, paramByte2, 2) != 0) || 
        ((i & 8) != 0) && (countOpenCells(paramByte1, paramByte2, 3) != 0)) {
        paramGraphics.setColor(IntConstants.colors[((this.stateTicks / 9 + paramByte1 + paramByte2) % 4)]);
        if ((paramByte1 != this.tileX) || (paramByte2 != this.tileY))
          paramInt2 += this.waveY[((this.stateTicks / 12 + paramByte1 + paramByte2) % 6)];
      }
      paramGraphics.setClip(paramInt1 + paramInt3 + 3, 
        paramInt2 + paramInt4 + 11, 18, 20);
      paramGraphics.fillRect(paramInt1 + paramInt3 + 3, 
        paramInt2 + paramInt4 + 11, 18, 20);
    }
    return paramInt2;
  }

  /**
   * Depth, 0 to 3 px, by which the character presses down the cells under it: 3 at rest, split in
   * proportion between the two cells while walking. Halfway across to the right, each cell gets
   * 3·12/24 = 1.
   */
  private int cellOffset(byte paramByte1, byte paramByte2)
  {
    if (guard1 != SplashCanvas.keys[1]) return 0;
    int i = this.pixelX - 12 - this.tileX * 24;
    int j = this.pixelY - 12 - this.tileY * 24;
    if ((i < 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY)))
      return 3 * (24 + i) / 24;
    if ((i < 0) && ((paramByte1 == this.tileX - 1) && (paramByte2 == this.tileY)))
      return 3 * -i / 24;
    if ((i > 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY)))
      return 3 * (24 - i) / 24;
    if ((i > 0) && ((paramByte1 == this.tileX + 1) && (paramByte2 == this.tileY)))
      return 3 * i / 24;
    if ((j < 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY)))
      return 3 * (24 + j) / 24;
    if ((j < 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY - 1)))
      return 3 * -j / 24;
    if ((j > 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY)))
      return 3 * (24 - j) / 24;
    if ((j > 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY + 1)))
      return 3 * j / 24;
    if ((i == 0) && (j == 0) && ((paramByte1 == this.tileX) && (paramByte2 == this.tileY)))
      return 3;
    return 0;
  }

  /**
   * Draws every non-empty cell whose 24-pixel square meets the given rectangle, row by row so
   * lower rows overlap upper ones. The character is drawn after the lower of its current and next
   * rows. During a slide, the moving tile replaces the target cell.
   */
  private void drawMapCells(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if (guard3 != SplashCanvas.keys[3]) return;
    for (byte j = 0; j < this.mapHeight; j++) {
      for (byte i = 0; i < this.mapWidth; i++) {
        byte b = this.tiles[i][j][0];
        // The sliding tile is drawn once per pass, at the start of its own row.
        if ((i == 0) && (j == this.targetY) && (this.nextState == 12)) {
          drawMovingPlatform(paramGraphics, paramInt1, paramInt2);
        }
        if (((i != this.targetX) || (j != this.targetY) || (this.nextState != 12)) && (b != -1))
        {
          int k = tileToScreenX(i);
          int l = tileToScreenY(j);
          // Cells outside the rectangle skip drawing but still reach the spark and figure calls
          // below, which advance their animations.
          if ((k + 24 > paramInt3) && (k < paramInt3 + paramInt5) && (l + 24 > paramInt4) && (l < paramInt4 + paramInt6)) {
            int m = drawCellBackground(paramGraphics, i, j, k, l, paramInt1, paramInt2);
            int n = m + cellOffset(i, j);
            paramGraphics.setClip(k + paramInt1, n + paramInt2 - 3, 24, 39);
            if (b == 9)
            {
              paramGraphics.drawImage(this.objectSheet, k + paramInt1, 
                n + paramInt2 - 3 - this.animFrames[i][j] * 39, 0);
            } else {
              // Tile picture b is the cell at column b % 100, row b / 100 of a 24-pixel grid in
              // the sheet; for example, 7 is column 7 of the first row. animFrames adds a further
              // shift of 39 px per frame.
              int i1 = b % 100 * 24;
              int i2 = b / 100 * 24;
              paramGraphics.drawImage(this.tileSheet, k + paramInt1 - i1, 
                n + paramInt2 - 3 - i2 - this.animFrames[i][j] * 39, 0);
            }
            drawCell(paramGraphics, i, j);
          }
          drawSpark(paramGraphics, i, j);
          drawWorker(paramGraphics, i, j);
        }
      }
      drawMoveFrame(paramGraphics, j);
    }
  }

  /**
   * When bit 0x1 of slot 2 is set, the key type is 1 if bit 0x4 is set, else 2 if bit 0x8 is set,
   * else 0; for example, 0x09 gives 2. -1 means no key.
   */
  private byte keyType(byte paramByte1, byte paramByte2) {
    if (guard1 != SplashCanvas.keys[1]) return 0;
    byte b1 = this.tiles[paramByte1][paramByte2][2];
    if ((b1 & 0x1) != 0) {
      return (byte)(((b1 & 0x4) != 0) ? 1 : (0 + 2 * (((b1 & 0x8) != 0) ? 1 : 0)));
    }
    return -1;
  }

  /**
   * Lock type uses the same type bits under lock bit 0x2; for example, 0x06 gives lock type 1.
   */
  private byte lockType(byte paramByte1, byte paramByte2) {
    if (guard4 != SplashCanvas.keys[4]) return 0;
    byte b1 = this.tiles[paramByte1][paramByte2][2];
    if ((b1 & 0x2) != 0) {
      return (byte)(((b1 & 0x4) != 0) ? 1 : (0 + 2 * (((b1 & 0x8) != 0) ? 1 : 0)));
    }
    return -1;
  }

  /**
   * Bits 0x20, 0x40 and 0x80 of slot 1 are read as a 3-bit number minus one; for example, 0x60
   * gives 3 − 1 = 2. No bits set means no fruit (-1).
   */
  private byte fruitType(byte paramByte1, byte paramByte2) {
    if (guard4 != SplashCanvas.keys[4]) return 0;
    byte b1 = this.tiles[paramByte1][paramByte2][1];
    byte b2 = 0;
    if ((b1 & 0x20) != 0) b2 = (byte)(b2 + 1);
    if ((b1 & 0x40) != 0) b2 = (byte)(b2 + 2);
    if ((b1 & 0x80) != 0) b2 = (byte)(b2 + 4);
    if (b2 == 0) return -1;
    return (byte)(b2 - 1);
  }

  /**
   * Recounted by every readLevel, so each load and demo restart starts from the map's own fruit
   * count.
   */
  private void countFruit() {
    if (guard4 != SplashCanvas.keys[4]) return;
    this.fruitLeft = 0;
    for (byte j = 0; j < this.mapHeight; j++)
      for (byte i = 0; i < this.mapWidth; i++)
        if (fruitType(i, j) != -1)
          this.fruitLeft = ((byte)(this.fruitLeft + 1));
  }

  /**
   * Level resource layout: one ignored byte, then width, height, start x and start y, then for
   * each row (y outer) and each x the bytes for slots 2, 1 and 0 of the cell. A failure is only
   * printed, leaving whatever had been read.
   */
  private void readLevel(String paramString)
  {
    if (guard5 != SplashCanvas.keys[5]) return;
    try {
      InputStream localInputStream = paramString.getClass().getResourceAsStream(paramString);

      DataInputStream localDataInputStream = new DataInputStream(localInputStream);

      localDataInputStream.read();
      this.mapWidth = (0xFF & localDataInputStream.read());
      this.mapHeight = (0xFF & localDataInputStream.read());
      this.startX = ((byte)(0xFF & localDataInputStream.read()));
      this.startY = ((byte)(0xFF & localDataInputStream.read()));
      this.mapPixelWidth = (this.mapWidth * 24);
      this.mapPixelHeight = (this.mapHeight * 24);

      this.tiles = new byte[this.mapWidth][][];
      for (int i = 0; i < this.mapWidth; i++) this.tiles[i] = new byte[this.mapHeight][];
      for (int j = 0; j < this.mapHeight; j++)
        for (int i = 0; i < this.mapWidth; i++) {
          this.tiles[i][j] = new byte[3];
          this.tiles[i][j][2] = ((byte)(0xFF & localDataInputStream.read()));
          this.tiles[i][j][1] = ((byte)(0xFF & localDataInputStream.read()));
          this.tiles[i][j][0] = ((byte)(0xFF & localDataInputStream.read()));
          // In world 1, each tile 7 becomes tile 14 whenever nextInt() comes out even, roughly
          // half the time.
          if ((this.tiles[i][j][0] == 7) && (this.world == 1) && (this.random.nextInt() % 2 == 0))
            this.tiles[i][j][0] = 14;
          if (this.tiles[i][j][0] == 10) {
            this.exitX = i;
            this.exitY = j;
          }
        }
      countFruit();
      localDataInputStream.close();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Advances collapsing cells. At tick 1 slot 1 becomes just the 0x10 mark, dropping its other
   * bits; after frame 3 (tick 20) the cell becomes empty.
   */
  private void updateAnimations() {
    if (guard6 != SplashCanvas.keys[6]) return;
    for (int j = 0; j < this.mapWidth; j++) {
      for (int i = 0; i < this.mapHeight; i++)
      {
        if (!this.animating[j][i]) continue;
        this.animTicks[j][i] = ((short)(this.animTicks[j][i] + 1));
        this.animFrames[j][i] = (byte)(this.animTicks[j][i] / 5);
        if (this.animTicks[j][i] == 1)
          this.tiles[j][i][1] = 16;
        if (this.animFrames[j][i] <= 3) continue;
        this.tiles[j][i][0] = -1;
        this.tiles[j][i][1] = 16;
        this.tiles[j][i][2] = 0;
        this.animating[j][i] = false;
        this.animTicks[j][i] = 0;
        this.animFrames[j][i] = 0;
      }
    }
  }

  /**
   * Edge-margin mode on the cursor cell: the camera scrolls only when the cursor nears the
   * playfield's edges.
   */
  private void centerCamera()
  {
    if (guard2 != SplashCanvas.keys[2]) return;
    moveCamera(tileToScreenX(this.cursorX), tileToScreenY(this.cursorY), false);
  }

  /**
   * Two modes. With paramBoolean set, the camera closes an eighth of the gap between the given
   * screen point and the playfield's center; a point at x 200 on a 240-pixel screen moves it 10
   * px. Without it, the camera moves only for points inside the edge margins. Either way it is
   * clamped to the map with a little slack, and a map shorter than the playfield is centered
   * vertically.
   */
  private void moveCamera(int paramInt1, int paramInt2, boolean paramBoolean) {
    if (guard7 != SplashCanvas.keys[7]) return;
    if (!paramBoolean) {
      if (paramInt1 > screenWidth - 24 - 12)
        this.cameraX += (paramInt1 - screenWidth + 24 + 12) / 8 / this.camSpeed;
      if (paramInt2 > this.viewHeight - 12 - 24 - 4)
        this.cameraY += (paramInt2 - this.viewHeight + 12 + 24 + 4) / 8 / this.camSpeed;
      if (paramInt1 < 12)
        this.cameraX += (paramInt1 - 12) / 8 / this.camSpeed;
      if (paramInt2 < 0)
        this.cameraY += (paramInt2 - 12 + 24 - 12) / 8 / this.camSpeed;
    } else {
      this.cameraX += (paramInt1 - screenWidth / 2) / 8 / this.camSpeed;
      this.cameraY += (paramInt2 - this.viewHeight / 2) / 8 / this.camSpeed;
    }
    if (this.cameraX < -3) this.cameraX = -3;
    if (this.cameraY < -13) this.cameraY = -13;
    if (this.cameraX > this.mapPixelWidth - screenWidth + 3) this.cameraX = (this.mapPixelWidth - screenWidth + 3);
    if (this.cameraY > this.mapPixelHeight - screenHeight + 3 + 24) this.cameraY = (this.mapPixelHeight - screenHeight + 3 + 24);
    if (this.mapPixelHeight < screenHeight - 20)
      this.cameraY = (-(screenHeight - 20 - this.mapPixelHeight) / 2);
  }

  private int tileToScreenX(int paramInt) {
    if (guard1 != SplashCanvas.keys[1]) return 0;
    return 0 + paramInt * 24 - this.cameraX;
  }

  private int tileToScreenY(int paramInt) {
    if (guard3 != SplashCanvas.keys[3]) return 0;
    return 0 + paramInt * 24 - this.cameraY;
  }

  /**
   * Picks, keeps or drops the slide target during paint and draws its arrows. The game logic reads
   * targetX, targetY and targetDir as the last paint left them.
   */
  private void drawArrows(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    if (guard5 != SplashCanvas.keys[5]) return;
    boolean bool5 = false; boolean bool6 = false; boolean bool7 = false; boolean bool8 = false;
    byte b2 = this.tiles[paramInt1][paramInt2][1];
    if ((b2 & 0x1) != 0) bool5 = true;
    if ((b2 & 0x2) != 0) bool6 = true;
    if ((b2 & 0x4) != 0) bool7 = true;
    if ((b2 & 0x8) != 0) bool8 = true;
    // With no target, the cursor cell becomes the target when any of its slide flags is set.
    if ((this.targetX == -1) && (this.targetY == -1))
    {
      if ((bool5) || (bool6) || (bool7) || (bool8)) {
        this.targetX = this.cursorX;
        this.targetY = this.cursorY;
      }
    } else if (((!bool5) || (countOpenCells(this.targetX, this.targetY, 0) == 0)) && (this.targetY == this.cursorY + 1) || 
      ((!bool6) || (countOpenCells(this.targetX, this.targetY, 1) == 0)) && (this.targetY == this.cursorY - 1) || 
      ((!bool7) || (countOpenCells(this.targetX, this.targetY, 2) == 0)) && (this.targetX == this.cursorX - 1) || 
      ((!bool8) || (countOpenCells(this.targetX, this.targetY, 3) == 0)) && (this.targetX == this.cursorX + 1) || 
      (abs(this.targetX - this.cursorX) >= 2) || 
      (abs(this.targetY - this.cursorY) >= 2) || 
      (abs(this.targetX - this.cursorX) + 
      abs(this.targetY - this.cursorY) >= 2)) {
      // An existing target is dropped when the cursor stands on a side the tile cannot slide
      // toward (flag missing or no room), or stands two or more cells away, diagonals included.
      this.targetX = -1;
      this.targetY = -1;
      this.targetDir = -1;
    }
    this.arrowStep = 1;
    this.arrowTicks += 1;
    if (this.arrowTicks > 4) this.arrowStep = 0;
    byte k1 = this.arrowStep; byte s1 = this.arrowStep; byte l1 = this.arrowStep; byte i2 = this.arrowStep;
    // targetDir names the target side the cursor stands on, and the tile slides toward that side;
    // with the cursor on the target itself it stays -1.
    this.targetDir = -1;
    if (this.arrowTicks > 0) {
      if ((this.targetY - this.cursorY == 1) && (this.targetY != -1))
        this.targetDir = 0;
      if ((this.targetY - this.cursorY == -1) && (this.targetY != -1))
        this.targetDir = 1;
      if ((this.targetX - this.cursorX == -1) && (this.targetX != -1))
        this.targetDir = 2;
      if ((this.targetX - this.cursorX == 1) && (this.targetX != -1))
        this.targetDir = 3;
    }
    if (this.arrowTicks > 4) {
      if ((this.targetY - this.cursorY == 1) && (this.targetY != -1)) k1 = 2;
      if ((this.targetY - this.cursorY == -1) && (this.targetY != -1)) s1 = 2;
      if ((this.targetX - this.cursorX == -1) && (this.targetX != -1)) l1 = 2;
      if ((this.targetX - this.cursorX == 1) && (this.targetX != -1)) i2 = 2;
    }

    // An arrow is drawn for each flagged direction with room; the one on the cursor's side
    // switches to frame 2 after 4 passes.
    if ((bool5) && (countOpenCells(this.targetX, this.targetY, 0) != 0)) drawDirArrow(paramGraphics, 0, k1);
    if ((bool6) && (countOpenCells(this.targetX, this.targetY, 1) != 0)) drawDirArrow(paramGraphics, 1, s1);
    if ((bool7) && (countOpenCells(this.targetX, this.targetY, 2) != 0)) drawDirArrow(paramGraphics, 2, l1);
    if ((bool8) && (countOpenCells(this.targetX, this.targetY, 3) != 0))
      drawDirArrow(paramGraphics, 3, i2);
  }

  /**
   * Draws one 12-pixel arrow frame beside the target tile, and resets the cursor frame to 0 when
   * the cursor stands on that side.
   */
  private void drawDirArrow(Graphics paramGraphics, int paramInt, byte paramByte) {
    if (guard2 != SplashCanvas.keys[2]) return;
    int i = tileToScreenX(this.targetX) + 12 - 1;
    int j = tileToScreenY(this.targetY) + 12 - 1 + 12;
    switch (paramInt) {
    case 0:
      paramGraphics.setClip(i - 12, j - 14 - 12, 24, 12);
      paramGraphics.drawImage(this.arrowUp, i - 12, 
        j - 14 - 12 - paramByte * 12, 0);
      if ((this.cursorX == this.targetX) && (this.cursorY == this.targetY - 1))
        this.cursorFrame = 0;
      break;
    case 1:
      paramGraphics.setClip(i - 12, j + 14, 24, 12);
      paramGraphics.drawImage(this.arrowDown, i - 12, j + 14 - 
        paramByte * 12, 0);
      if ((this.cursorX == this.targetX) && (this.cursorY == this.targetY + 1))
        this.cursorFrame = 0;
      break;
    case 2:
      paramGraphics.setClip(i + 14, j - 12, 12, 24);
      paramGraphics.drawImage(this.arrowRight, i + 14 - 
        paramByte * 12, j - 12, 0);
      if ((this.cursorX == this.targetX + 1) && (this.cursorY == this.targetY))
        this.cursorFrame = 0;
      break;
    case 3:
      paramGraphics.setClip(i - 14 - 12, j - 12, 12, 24);
      paramGraphics.drawImage(this.arrowLeft, i - 14 - 12 - 
        paramByte * 12, j - 12, 0);
      if ((this.cursorX == this.targetX - 1) && (this.cursorY == this.targetY))
        this.cursorFrame = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Draws the sliding tile offset by moveProgress along targetDir, over a base square in
   * colors[0].
   */
  private void drawMovingPlatform(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    if (guard6 != SplashCanvas.keys[6]) return;
    byte b = this.tiles[this.targetX][this.targetY][0];
    int j = tileToScreenX(this.targetX) + paramInt1;
    int k = tileToScreenY(this.targetY) + paramInt2 - 3;
    if (this.targetDir == 0)
      k -= this.moveProgress;
    if (this.targetDir == 1)
      k += this.moveProgress;
    if (this.targetDir == 2)
      j += this.moveProgress;
    if (this.targetDir == 3)
      j -= this.moveProgress;
    paramGraphics.setColor(IntConstants.colors[0]);
    paramGraphics.setClip(j + 3, k + 15, 18, 18);
    paramGraphics.fillRect(j + 3, k + 15, 18, 18);
    paramGraphics.setClip(j, k, 24, 39);
    int l = b % 100 * 24;
    int i1 = b / 100 * 24;
    paramGraphics.drawImage(this.tileSheet, j - l, k - i1, 0);
  }

  /**
   * Counts empty cells (-1) in a line starting next to (x, y) in the given direction, stopping at
   * the first non-empty cell or the map edge. From (2,2) toward larger x, with (3,2) and (4,2)
   * empty and (5,2) filled, it returns 2.
   */
  private int countOpenCells(int paramInt1, int paramInt2, int paramInt3) {
    if (guard2 != SplashCanvas.keys[2]) return 0;
    if (paramInt3 == -1) return 0;
    int i = paramInt1;
    int j = paramInt2;

    int k = 0;
    while (true) {
      if (paramInt3 == 0) j--;
      if (paramInt3 == 1) j++;
      if (paramInt3 == 2) i++;
      if (paramInt3 == 3) i--;
      if ((i < 0) || (j < 0) || (i > this.mapWidth - 1) || (j > this.mapHeight - 1)) return k;
      byte b = this.tiles[i][j][0];
      if (b != -1) break;
      k++;
    }
    return k;
  }

  /**
   * Low 4 bits of slot 1: slide flags 1, 2, 4 and 8 for directions 0 to 3.
   */
  private int cellFlags(int paramInt1, int paramInt2) {
    if (guard5 != SplashCanvas.keys[5]) return 0;
    byte b = this.tiles[paramInt1][paramInt2][1];
    return b & 0xF;
  }

  private static byte maxByte(byte paramByte1, byte paramByte2) {
    if (guard6 != SplashCanvas.keys[6]) return 0;
    if (paramByte1 > paramByte2) return paramByte1;
    return paramByte2;
  }

  /**
   * Draws the character once, right after the row maxByte(tileY, nextY), so it covers its own row
   * and is covered by rows below. Frames sit frameW apart in moveFrames[facing].
   */
  private void drawMoveFrame(Graphics paramGraphics, byte paramByte) {
    if (guard5 != SplashCanvas.keys[5]) return;
    if (paramByte != maxByte(this.tileY, this.nextY)) return;
    int i = this.pixelX - this.cameraX - this.frameW / 2;
    int j = this.pixelY - this.cameraY + 24 - this.frameH - 5;
    paramGraphics.setClip(i, j, this.frameW, this.frameH);
    paramGraphics.drawImage(this.moveFrames[this.facing], i - 
      this.animFrame * this.frameW, j, 0);
  }

  /**
   * Moves the character and cursor to the first other cell, in row order, with the same tile
   * value; with no such cell nothing changes.
   */
  private void moveToTile(byte paramByte) {
    if (guard0 != SplashCanvas.keys[0]) return;
    for (byte j = 0; j < this.mapHeight; j++)
      for (byte i = 0; i < this.mapWidth; i++) {
        if ((i == this.tileX) && (j == this.tileY)) continue;
        if (this.tiles[i][j][0] != paramByte) continue;
        this.tileX = i;
        this.tileY = j;
        this.nextX = this.tileX;
        this.nextY = this.tileY;
        this.pixelX = pixelX();
        this.pixelY = pixelY();
        this.cursorX = i;
        this.cursorY = j;
        return;
      }
  }

  /**
   * Runs each time the character enters a cell. A pending stop cancels the path, keys and fruit
   * start their pickup effect, the exit cell ends the walk and starts state 13, and tile values 11
   * to 13 move the character to the matching cell.
   */
  private void checkTile()
  {
    if (guard6 != SplashCanvas.keys[6]) return;
    if (this.blocked) {
      this.nextX = this.tileX;
      this.nextY = this.tileY;
    }
    byte b;
    if ((b = keyType(this.tileX, this.tileY)) != -1) {
      this.cellAnimating[this.tileX][this.tileY] = true;
    }
    if ((b = fruitType(this.tileX, this.tileY)) != -1) {
      this.cellAnimating[this.tileX][this.tileY] = true;
    }
    if ((this.tileX == this.exitX) && (this.tileY == this.exitY)) {
      this.nextX = this.tileX;
      this.nextY = this.tileY;
      this.nextState = 13;
    }

    if (((b = this.tiles[this.tileX][this.tileY][0]) >= 11) && (b <= 13))
      moveToTile(b);
  }

  /**
   * Marks a tile-9 cell being left so that updateAnimations collapses it.
   */
  private void markAnimation() {
    if (guard2 != SplashCanvas.keys[2]) return;
    if (this.tiles[this.tileX][this.tileY][0] == 9)
      this.animating[this.tileX][this.tileY] = true;
  }

  /**
   * Moves the character's pixel position toward nextX/nextY. Once it is 24 px past its cell's
   * center, the step is committed: the cell left may collapse, the next step is chosen from
   * distanceMap, and checkTile handles the new cell.
   */
  private void moveTowardTarget() {
    if (guard7 != SplashCanvas.keys[7]) return;
    if (this.tileX < this.nextX) this.pixelX += this.speedTable[this.animFrame] / 2;
    if (this.tileX > this.nextX) this.pixelX -= this.speedTable[this.animFrame] / 2;
    if (this.tileY < this.nextY) this.pixelY += this.speedTable[this.animFrame] / 2;
    if (this.tileY > this.nextY) this.pixelY -= this.speedTable[this.animFrame] / 2;
    if (this.pixelX - pixelX() >= 24) {
      markAnimation();
      this.tileX += 1;
      chooseDirection();
      checkTile();
    }
    if (pixelX() - this.pixelX >= 24) {
      markAnimation();
      this.tileX -= 1;
      chooseDirection();
      checkTile();
    }
    if (this.pixelY - pixelY() >= 24) {
      markAnimation();
      this.tileY += 1;
      chooseDirection();
      checkTile();
    }
    if (pixelY() - this.pixelY >= 24) {
      markAnimation();
      this.tileY -= 1;
      chooseDirection();
      checkTile();
    }
  }

  /**
   * Center of tileX in map pixels; moveTowardTarget measures the 24-pixel step against it.
   */
  private int pixelX()
  {
    if (guard4 != SplashCanvas.keys[4]) return 0;
    return this.tileX * 24 + 12;
  }

  private int pixelY() {
    if (guard5 != SplashCanvas.keys[5]) return 0;
    return this.tileY * 24 + 12;
  }

  /**
   * Resets distanceMap to 127 for cells with bit 0x10 in slot 1 and 126 for all others.
   */
  private void computeDistances() {
    if (guard4 != SplashCanvas.keys[4]) return;
    for (int j = 0; j < this.mapWidth; j++)
      for (int i = 0; i < this.mapHeight; i++)
        if ((this.tiles[j][i][1] & 0x10) != 0)
          this.distanceMap[j][i] = 127;
        else
          this.distanceMap[j][i] = 126;
  }

  /**
   * Breadth-first fill outward from the cursor cell (-128). Each round marks unreached
   * 4-neighbours of cells holding b1 with b1 + 1, and the fill stops when it touches the
   * character's 125; the last round is 99, so paths cannot exceed 228 steps. With the character at
   * (1,1) and the cursor at (3,1) on open ground, round -128 marks (2,1) with -127, and round -127
   * finds (1,1) beside it.
   */
  private boolean findPath() {
    if (guard6 != SplashCanvas.keys[6]) return false;
    this.distanceMap[this.cursorX][this.cursorY] = -128;
    this.distanceMap[this.tileX][this.tileY] = 125;
    for (byte b1 = -128; b1 < 100; b1 = (byte)(b1 + 1)) {
      for (int j = 0; j < this.mapWidth; j++) {
        for (int i = 0; i < this.mapHeight; i++) {
          if (this.distanceMap[j][i] != b1) continue;

          for (byte b3 = -1; b3 <= 1; b3 = (byte)(b3 + 1))
            for (byte b2 = -1; b2 <= 1; b2 = (byte)(b2 + 1)) {
              // Diagonals and cells outside the map are skipped. The centre cell passes this check
              // but holds b1, which is never 125 or 126.
              if ((abs(b3) + abs(b2) == 2) || (j + b3 < 0) || (j + b3 > this.mapWidth - 1) || (i + b2 < 0) || (i + b2 > this.mapHeight - 1)) continue;
              if (this.distanceMap[(j + b3)][(i + b2)] == 125) return true;
              if (this.distanceMap[(j + b3)][(i + b2)] != 126) continue;
              this.distanceMap[(j + b3)][(i + b2)] = ((byte)(b1 + 1));
            }
        }
      }
    }
    return false;
  }

  /**
   * Steps downhill: among the character's cell and its 4 neighbours it takes the lowest value
   * below 127, keeping the first found on ties. It therefore moves toward the cursor, stays on the
   * cursor cell (-128), and also stays when no neighbour was reached.
   */
  private void chooseDirection() {
    if (guard3 != SplashCanvas.keys[3]) return;
    byte b2 = 127;
    for (byte b3 = -1; b3 <= 1; b3 = (byte)(b3 + 1))
      for (byte b1 = -1; b1 <= 1; b1 = (byte)(b1 + 1)) {
        if ((abs(b3) + abs(b1) == 2) || (this.tileX + b3 < 0) || (this.tileX + b3 > this.mapWidth - 1) || (this.tileY + b1 < 0) || (this.tileY + b1 > this.mapHeight - 1) || (this.distanceMap[(this.tileX + b3)][(this.tileY + b1)] >= b2)) continue;
        b2 = this.distanceMap[(this.tileX + b3)][(this.tileY + b1)];
        this.nextX = ((byte)(this.tileX + b3));
        this.nextY = ((byte)(this.tileY + b1));
      }
    // Facing follows the chosen step; with no step, the previous facing stays.
    if (this.nextY < this.tileY) this.facing = 0;
    if (this.nextY > this.tileY) this.facing = 1;
    if (this.nextX > this.tileX) this.facing = 2;
    if (this.nextX < this.tileX) this.facing = 3;
  }

  /**
   * Records the finished level, raises levelsReached, and moves to the next level, or after level
   * 9 to the next world. After the third world it sets up the menu backdrop and shows the credits
   * instead of loading.
   */
  private void levelComplete() {
    if (guard0 != SplashCanvas.keys[0]) return;
    this.unlocked[this.world][this.levelInWorld] = true;
    this.levelInWorld += 1;
    // For example, finishing level 4 of world 0 makes level 5 selectable there.
    if (this.levelsReached[this.world] < this.levelInWorld)
      this.levelsReached[this.world] = this.levelInWorld;
    if (this.levelInWorld >= 10) {
      this.levelInWorld = 0;
      this.world += 1;
      if (this.maxWorld < this.world) this.maxWorld = this.world;
    }
    this.nextState = 11;
    // Loading dropped the buffer, so it is recreated before the backdrop and soft-key bar are
    // drawn into it for the credits.
    if (this.world >= 3) {
      this.maxWorld = 2;
      createBuffer();
      this.background = GameText.loadImage("/10");
      this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
      this.bufferGraphics.drawImage(this.background, 
        (screenWidth - this.background.getWidth()) / 2, 
        (screenHeight - this.background.getHeight()) / 2, 0);
      this.background = null;
      drawSoftKeys(this.bufferGraphics, 39, -1);
      if ((this.musicOn) && (this.menuMusic == null)) {
        this.menuMusic = new MusicPlayer();
        this.menuMusic.play("/menu.mid", "audio/midi");
        MusicPlayer.resume();
      }
      this.nextState = 6;
    }
  }
}
