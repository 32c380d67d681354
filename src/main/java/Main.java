/*
 * Runs the game as a MIDlet: the first startApp builds the canvas and starts one game thread,
 * later calls resume, and every call sets running. run waits for running and a shown screen, then
 * calls GameState.initialize and loops GameState.update plus a canvas flush at about one frame per
 * 40 ms until running turns false. The static fields share layout, fonts, input state and a string
 * property table across the program; the lookup helpers read that or any Hashtable, falling back
 * to a default on a missing key.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Runnable {
    public static int screenWidth;
    public static int centerX;
    public static int softKeyInset;
    public static int margin;
    public static int screenHeight;
    public static int centerY;
    public static int listTop;
    public static int slideInTop;
    static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static BitmapFont mediumFont;
    public static BitmapFont titleFont;
    public static BitmapFont hudFont;
    /**
     * Values are read back with a (String) cast, so a value of another type throws
     * ClassCastException in the lookups.
     */
    public static Hashtable properties = new Hashtable();
    public static int touchCommand;
    public static int command;
    public static int anchorX;
    public static int anchorY;
    public static int pendingInputs;
    /**
     * True until the first startApp, so later startApp calls resume instead of building a second
     * canvas and thread.
     */
    private static boolean firstStart = true;
    /**
     * Set by startApp and cleared by destroyApp; run waits for it to become true and leaves its
     * loop when it turns false.
     */
    public static boolean running;
    public static Main instance;
    private static Thread gameThread;
    public static GameCanvas gameScreen;
    /**
     * Time at the end of the previous frame, used both to pace the loop and to detect stalls.
     */
    public static long lastFrameTime;
    public static String version;
    public static BitmapFont debugFont;

    public final void run() {
        // The thread starts before startApp sets running, so it polls every 100 ms until running
        // is set and a screen is current.
        while (!running || Display.getDisplay(this).getCurrent() == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException _ex) {
            }
        }

        Thread.yield();

        // setCurrent takes effect later, so the canvas is flushed until the display reports it
        // current; only then are its width and height read.
        do {
            gameScreen.flush();
            sleepMillis(15L);
        } while (Display.getDisplay(instance).getCurrent() != gameScreen);

        try {
            Thread.sleep(100L);
        } catch (Exception _ex) {
        }

        GameCanvas.screenWidth = gameScreen.getWidth();
        GameCanvas.screenHeight = gameScreen.getHeight();
        GameState.initialize();
        lastFrameTime = System.currentTimeMillis();

        while (running) {
            try {
                GameState.update();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (!running) {
                return;
            }

            gameScreen.flush();

            // Frames aim for 40 ms with at least 5 ms of sleep: elapsed 12 gives 28, elapsed 38
            // gives 5 because 2 is not above 5, elapsed 50 gives 5.
            long elapsed = System.currentTimeMillis() - lastFrameTime;
            long sleepTime = 5L;

            if (elapsed < 40L && 40L - elapsed > sleepTime) {
                sleepTime = 40L - elapsed;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (Exception _ex) {
            }

            // A long stall (e.g. the device suspended the thread) pauses the game
            if (System.currentTimeMillis() - lastFrameTime > 3000L && getIntProperty("DOPAUSE", 0) == 0) {
                // The musicWasOn check keeps a later stall from overwriting a stored true with the
                // already switched-off setting.
                if (getIntProperty("CORBY", 0) == 1 && !GameState.musicWasOn) {
                    GameState.musicWasOn = Settings.musicOn;
                    GameState.sound.stop();
                    sleepMillis(50L);
                    Settings.musicOn = false;
                }

                GameState.showPauseMenu();
            }

            // Restamped every frame, so both the 40 ms pacing and the 3000 ms check measure from
            // the end of this frame.
            lastFrameTime = System.currentTimeMillis();
        }
    }

    protected final void startApp() {
        if (firstStart) {
            version = getAppProperty("MIDlet-Version");

            if (version == null) {
                version = "1.0";
            }

            instance = this;
            // Replaces the byte array in savedData with a String decoded by the platform default
            // encoding, before loadSettings runs.
            GameState.savedData = new String((byte[]) GameState.savedData);
            GameState.loadSettings();
            gameScreen = new GameCanvas();
            gameThread = new Thread(this);
            gameThread.start();
            Display.getDisplay(this).setCurrent(gameScreen);
            firstStart = false;
        } else {
            GameState.resume();
        }

        running = true;
    }

    protected final void pauseApp() {
        // No pause after release or while GameState.suppressed is set; otherwise GameState pauses
        // and the platform is told through notifyPaused.
        if (!GameState.released && !GameState.suppressed) {
            GameState.pause();
            notifyPaused();
        }
    }

    public final void destroyApp(boolean unconditional) {
        // The released flag makes teardown run once; running is cleared first so run returns at
        // its next check. notifyDestroyed is still called on every call, its exceptions ignored.
        if (!GameState.released) {
            running = false;
            GameState.released = true;
            GameState.release();
            gameThread = null;

            if (GameState.hudEnabled) {
                Hud.close();
            }

            System.gc();
        }

        try {
            notifyDestroyed();
        } catch (Exception _ex) {
        }
    }

    public static final void setScreen(Displayable screen) {
        Display.getDisplay(instance).setCurrent(screen);
    }

    public static final void showGameScreen() {
        Display.getDisplay(instance).setCurrent(gameScreen);
    }

    public static final String getProperty(String key) {
        return lookupString(properties, key);
    }

    public static final String getPropertyOr(String key, String defaultValue) {
        return lookupStringOr(properties, key, defaultValue);
    }

    public static final void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public static final int getIntProperty(String key, int defaultValue) {
        return lookupInt(properties, key, defaultValue);
    }

    public static final String lookupString(Hashtable table, String key) {
        return lookupStringOr(table, key, null);
    }

    public static final String lookupStringOr(Hashtable table, String key, String defaultValue) {
        String value;

        if ((value = (String) table.get(key)) == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Returns defaultValue for a missing key or text that is not a plain integer: "12" gives 12,
     * while "1.5" or "abc" give the default.
     */
    public static final int lookupInt(Hashtable table, String key, int defaultValue) {
        String value;

        if ((value = (String) table.get(key)) == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException _ex) {
            return defaultValue;
        }
    }

    public static final void resetGameState() {
        GameCanvas.gameAction = 0;
        GameCanvas.action = 0;
        touchCommand = 0;
        command = 0;
        GameCanvas.tapped = false;
        GameCanvas.swiped = false;
        GameCanvas.pointerHeld = false;
        // Integer.MIN_VALUE rather than 0, a value distinct from any real screen coordinate.
        anchorY = Integer.MIN_VALUE;
        anchorX = Integer.MIN_VALUE;
    }

    /**
     * Zero or negative durations return at once; an interrupt ends the sleep early without error.
     */
    public static final void sleepMillis(long millis) {
        if (millis <= 0L) {
            return;
        }

        try {
            Thread.sleep(millis);
        } catch (InterruptedException _ex) {
        }
    }

    /**
     * Equality is decided by GameState.matches; null gives false, and if matches throws, the
     * result falls back to super.equals.
     */
    public final boolean equals(Object other) {
        try {
            if (other == null) {
                return false;
            }

            return GameState.matches(other);
        } catch (Exception _ex) {
            return super.equals(other);
        }
    }
}
