package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves:
 * a Canvas that is shown full screen, with only what GameScreen uses.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * Commands are still accepted here; Nokia's FullCanvas throws on addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
