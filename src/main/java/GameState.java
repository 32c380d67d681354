/*
 * Loads the raw settings resource when the class loads. Later it fills Main's properties from it,
 * builds fonts, sprite sheets and layout metrics, and opens the main menu. Each frame, update
 * takes one command (key first, then touch) and either scrolls and redraws the level or passes the
 * command to MenuScreen and acts on the chosen item for the screen in state. Paint then draws the
 * level, the menu, or only a rotate message while the orientation is wrong. The pause menu, the
 * name text box and the sound player share static flags with GameCanvas and Main, so the hide,
 * show and dialog hooks must keep suppressed, overlayVisible and dialogOpen in step.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The game's state: settings, screens, the per-frame update and paint, and the lifecycle hooks
 * that Main and GameCanvas call.
 */
public final class GameState {
    // Screens kept in state; MenuScreen and TileScroller test PLAY, OPTIONS and PRIZES.
    static final int MAIN_MENU = 1;
    static final int PLAY = 4;
    static final int OPTIONS = 18;
    static final int HELP = 20;
    static final int ABOUT = 21;
    /**
     * In PRIZES a choice that is not back leaves the screen open; only back returns to the main
     * menu.
     */
    static final int PRIZES = 35;

    private static final int MUSIC = 0;
    /**
     * Pixels the level moves per frame for each held direction.
     */
    private static final int SCROLL_STEP = 4;
    /**
     * RGB that clears the scroller before a full redraw and lies under every tile.
     */
    private static final int LEVEL_BACKGROUND = 0x9CC4E4;

    /**
     * Holds a byte[] after class load; loadSettings casts it to String, so it must be converted
     * first.
     */
    public static Object savedData;
    public static int state;
    public static int subState;
    public static int argIndex;
    public static int pointerLimit;
    public static int orientationLock;
    /**
     * The last size the canvas reported, which update compares with Main's metrics; while it is 0
     * that check is skipped.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    public static int unlockedMask;
    /**
     * While set, update does nothing and paint shows only the rotate message.
     */
    public static boolean wrongOrientation;
    public static boolean orientationChanged;
    public static boolean wasHidden;
    public static boolean released;
    /**
     * Set while the name text box is shown, so onHide does not open the pause menu when the canvas
     * is replaced.
     */
    public static boolean suppressed;
    public static boolean hudEnabled;
    public static boolean hudVisible;
    public static boolean overlayVisible;
    public static boolean musicWasOn;
    public static boolean smsEnabled;
    public static boolean cornerTapsEnabled;
    public static boolean dialogOpen;
    public static boolean inputDone;
    public static String inputText;
    public static String lastInput = "";
    public static Vector dialogArgs = new Vector();
    public static SpriteSheet symbolSheet;
    public static Sound sound = new Sound();

    private static TextBox inputBox;
    private static SpriteSheet levelSheet;
    /**
     * Whether the previous update took a tap, so that the next one clears GameCanvas.tapped.
     */
    private static boolean tapTaken;

    static {
        // Main.startApp turns these bytes into a String before loadSettings.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // A missing or failing resource is ignored, leaving savedData with whatever bytes were
        // read before the failure, possibly none.
        try {
            InputStream in = ResourceLoader.openResource("/settings.txt");
            byte[] buffer = new byte[512];
            int count;

            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }

            in.close();
        } catch (IOException _ex) {
        }

        savedData = bytes.toByteArray();
    }

    /** One KEY=VALUE a line into Main.properties. */
    public static final void loadSettings() {
        // Lines are split on '\n' only, so a '\r' before it stays at the end of the value.
        String[] lines = Util.split((String) savedData, '\n');

        for (int i = 0; i < lines.length; i++) {
            int eq;

            // eq > 0 skips lines with no '=' and lines that start with one; only the first '='
            // splits, so "A=b=c" sets A to "b=c".
            if ((eq = lines[i].indexOf('=')) > 0) {
                Main.setProperty(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        }
    }

    /**
     * Runs after loadSettings, since ORIENTATION and every menu label are read from the
     * properties.
     */
    public static final void initialize() {
        orientationLock = Main.getIntProperty("ORIENTATION", 0);
        pointerLimit = Main.gameScreen.hasPointerEvents() ? 20 : 0;
        Main.smallFont = new BitmapFont(Main.instance, "/small/", false);
        Main.mediumFont = new BitmapFont(Main.instance, "/medium/", false);
        Main.largeFont = new BitmapFont(Main.instance, "/large/", false);
        Main.titleFont = Main.largeFont;
        Main.hudFont = Main.smallFont;
        hudEnabled = true;
        MenuScreen.iconSet = new SpriteSheet("/ui");
        symbolSheet = new SpriteSheet("/symbols");
        levelSheet = new SpriteSheet("/level1");
        smsEnabled = SmsSender.isSupported();
        // setMetrics reads a frame width from MenuScreen.iconSet, so the sheets must be loaded
        // above first.
        setMetrics();
        Main.gameScreen.addCommands();
        openMainMenu();
    }

    /**
     * Derives layout numbers from the canvas size; on 176 by 220 this gives centre (88, 110),
     * margin 11 and listTop 36. Update calls it again on every size change.
     */
    private static void setMetrics() {
        Main.screenWidth = GameCanvas.screenWidth;
        Main.screenHeight = GameCanvas.screenHeight;
        Main.centerX = Main.screenWidth >> 1;
        Main.centerY = Main.screenHeight >> 1;
        // The soft-key buttons are centred this far in, so they touch the screen edges.
        Main.softKeyInset = MenuScreen.iconSet.getFrameWidth(12) >> 1;
        Main.margin = Main.screenWidth >> 4;
        Main.listTop = Main.screenHeight / 6;
        Main.slideInTop = Main.listTop;
    }

    /**
     * Maps a comma list of property keys to their values in order; update's switch depends on that
     * order.
     */
    private static String[] labels(String keys) {
        String[] labels = Util.split(keys, ',');

        for (int i = 0; i < labels.length; i++) {
            labels[i] = Main.getProperty(labels[i]);
        }

        return labels;
    }

    /**
     * Returns to the top menu from any screen, clearing the HUD and pause flags and stopping
     * sound; items 0 to 5 match the cases of update's main-menu switch.
     */
    private static void openMainMenu() {
        state = MAIN_MENU;
        hudVisible = false;
        overlayVisible = false;
        sound.stop();
        MenuScreen.open((byte) 1, labels("PLAY,PRIZES,OPTIONS,HELP,ABOUT,EXIT"), false, false);
        MenuScreen.layout();
    }

    /**
     * The label, a tab, then '5' when music is on or '0' when off; OptionsTest expects "Music\t5"
     * and "Music\t0".
     */
    private static String musicLabel() {
        return new StringBuffer().append(Main.getProperty("MUSIC")).append('\t').append(Settings.musicOn ? '5' : '0').toString();
    }

    /**
     * Row 1 shows lastInput as its alternate name, so a name entered in the text box appears in
     * the menu.
     */
    private static void openOptions() {
        state = OPTIONS;
        MenuScreen.open((byte) 2, new String[] { musicLabel(), Main.getProperty("NAME") }, true, true);
        MenuScreen.useAltName[1] = true;
        MenuScreen.altNames[1] = lastInput;
        MenuScreen.hasBackground = true;
        MenuScreen.layout();
    }

    /**
     * Text over a background with no items; any choice there leads update back to the main menu.
     */
    private static void openOverlay(int screen, String text) {
        state = screen;
        MenuScreen.open((byte) 4, null, true, false);
        MenuScreen.hasBackground = true;
        MenuScreen.overlayText = text;
    }

    /**
     * The four dialogArgs are read by position: title, then body, a space and Main.version, then
     * footer, then the symbol sheet.
     */
    private static void openAbout() {
        openOverlay(ABOUT, "");
        MenuScreen.pendingCommand = 17;
        dialogArgs.removeAllElements();
        dialogArgs.addElement(Main.getProperty("ABOUTTITLE"));
        dialogArgs.addElement(new StringBuffer().append(Main.getProperty("ABOUTBODY")).append(' ').append(Main.version).toString());
        dialogArgs.addElement(Main.getProperty("ABOUTFOOTER"));
        dialogArgs.addElement(symbolSheet);
    }

    /**
     * Sizes the scroller window to the screen and its cells to frame 0 of the level sheet; update
     * reruns it when the size changes during play.
     */
    private static void setupLevel() {
        TileScroller.setupLevel();
        TileScroller.configure(Main.screenWidth, Main.screenHeight, levelSheet.getFrameWidth(0), levelSheet.getFrameHeight(0));
    }

    private static void startPlay() {
        // The HUD shows subState + 1, so play starts at level 1.
        subState = 0;
        setupLevel();
        state = PLAY;
        hudVisible = true;
        // Loops until stopped, and only when music is on.
        playSound(MUSIC, -1);
    }

    /**
     * Leaves the pause menu; when musicWasOn is set, music is switched back on before playSound
     * checks it.
     */
    private static void continuePlay() {
        overlayVisible = false;

        if (musicWasOn) {
            Settings.musicOn = true;
            musicWasOn = false;
        }

        playSound(MUSIC, -1);
    }

    public static final void update() {
        // Nothing is read while the canvas has the wrong shape, so keys and taps are neither
        // consumed nor acted on; OrientationTest checks that '8' leaves the menu still.
        if (wrongOrientation) {
            return;
        }

        // A positive canvasWidth that differs from the metrics means a resize; sizeChanged(200,
        // 240) ends with centreX 100.
        if (orientationChanged || canvasWidth > 0 && (canvasWidth != Main.screenWidth || canvasHeight != Main.screenHeight)) {
            orientationChanged = false;
            GameCanvas.screenWidth = canvasWidth;
            GameCanvas.screenHeight = canvasHeight;
            setMetrics();
            MenuScreen.layout();

            // Only during play is the level rebuilt; menus just get a new layout.
            if (state == PLAY) {
                setupLevel();
            }
        }

        // A key's command first, else the command that the last paint's touch left.
        Main.command = GameCanvas.gameAction;
        GameCanvas.gameAction = 0;

        if (Main.command == 0) {
            Main.command = Main.touchCommand;
        }

        Main.touchCommand = 0;
        // Integer.MIN_VALUE marks that this frame has no tap position.
        Main.anchorY = Main.anchorX = Integer.MIN_VALUE;

        // A tap is acted on in one frame only.
        if (tapTaken) {
            GameCanvas.tapped = false;
        }

        // Trace: a tap sets tapped, this frame copies its position and sets tapTaken, and the next
        // frame clears tapped first, so the position is used once.
        if (tapTaken = GameCanvas.tapped) {
            Main.anchorX = GameCanvas.pointerX;
            Main.anchorY = GameCanvas.pointerY;
        }

        // During play the menu code is skipped; once the pause overlay is up, commands go to the
        // pause menu.
        if (state == PLAY && !overlayVisible) {
            updatePlay();
            return;
        }

        MenuScreen.handleCommand();

        // MenuScreen keeps awaitingChoice true until an item is chosen; setting it back below
        // makes each choice act once.
        if (MenuScreen.awaitingChoice) {
            return;
        }

        MenuScreen.awaitingChoice = true;
        int item = MenuScreen.chosenItem;
        // pendingKind 1 comes from command 7, the right soft key; command 6 gives 0 and counts as
        // a choice, as MenuScreenTest shows.
        boolean back = MenuScreen.pendingKind == 1;

        if (state == MAIN_MENU) {
            if (back) {
                return;
            }

            switch (item) {
            case 0:
                startPlay();
                break;

            case 1:
                state = PRIZES;
                MenuScreen.loadPrizes();
                break;

            case 2:
                openOptions();
                break;

            case 3:
                openOverlay(HELP, Main.getProperty("HELPTEXT"));
                break;

            case 4:
                openAbout();
                break;

            case 5:
                Main.instance.destroyApp(true);
                break;
            }
        } else if (state == PLAY) {
            // Reached only with the pause menu up: Continue (item 0) or back resumes, Main menu
            // leaves the level.
            if (back || item == 0) {
                continuePlay();
            } else {
                openMainMenu();
            }
        } else if (state == OPTIONS && !back) {
            if (item == 0) {
                // The label is rebuilt in place, so the row shows the new digit without reopening
                // the menu.
                Settings.musicOn = !Settings.musicOn;
                MenuScreen.items[0] = musicLabel();
            } else {
                // If the current name is empty, startInput falls back to lastInput.
                startInput(MenuScreen.altNames[1]);
            }
        } else if (state != PRIZES || back) {
            openMainMenu();
        }
    }

    private static void updatePlay() {
        if (Main.command == 7) {
            showPauseMenu();
            return;
        }

        int action = GameCanvas.action;
        // Action 1 gives dx +4, 2 dx -4, 4 dy +4 and 3 dy -4; GameCanvasTest shows '6', '4' and
        // '2' giving actions 1, 2 and 3.
        TileScroller.scrollBy(action == 1 ? SCROLL_STEP : action == 2 ? -SCROLL_STEP : 0, action == 4 ? SCROLL_STEP : action == 3 ? -SCROLL_STEP : 0);

        // With queueFull set, the whole map window is cleared and every tile redrawn, then the
        // flag is reset; otherwise only queued tiles are drawn, newest first.
        if (TileScroller.queueFull) {
            TileScroller.fillBackground(LEVEL_BACKGROUND);

            for (int col = TileScroller.originCol; col < TileScroller.originCol + TileScroller.mapCols; col++) {
                for (int row = TileScroller.originRow; row < TileScroller.originRow + TileScroller.mapRows; row++) {
                    drawTile(col, row);
                }
            }

            TileScroller.queueFull = false;
        } else {
            while (TileScroller.pendingCount > 0) {
                drawTile(TileScroller.lastQueuedCol(), TileScroller.lastQueuedRow());
                TileScroller.popQueue();
            }
        }
    }

    /** Draws one map tile into its slot of the scroller's canvas: a checkerboard of frame 0. */
    private static void drawTile(int col, int row) {
        int width = levelSheet.getFrameWidth(0);
        int height = levelSheet.getFrameHeight(0);
        // visibleColumn and visibleRow give the tile's slot in the scroller canvas, negative
        // outside the window.
        int x = TileScroller.visibleColumn(col) * width;
        int y = TileScroller.visibleRow(row) * height;

        // A queued tile that scrolled out of the window before it was drawn is skipped.
        if (x < 0 || y < 0) {
            return;
        }

        TileScroller.graphics.setColor(LEVEL_BACKGROUND);
        TileScroller.graphics.fillRect(x, y, width, height);

        // Tiles with an even col + row get frame 0 and odd ones stay plain: col 3, row 5 sums to 8
        // and is drawn.
        if (((col + row) & 1) == 0) {
            levelSheet.drawFrame(TileScroller.graphics, 0, x, y, 0, 0);
        }
    }

    public static final void paint(Graphics g) {
        if (wrongOrientation) {
            // The canvas's own size is used because the metrics still hold the old size.
            int width = Main.gameScreen.getWidth();
            int height = Main.gameScreen.getHeight();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            Main.mediumFont.drawString(g, Main.getProperty("ROTATE"), width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // Returning here skips MenuScreen.paint, so its frameCounter does not advance.
            return;
        }

        if (state == PLAY) {
            TileScroller.paint(g, 0, 0);
            return;
        }

        g.setColor(0);
        g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
        MenuScreen.paint(g);

        if (state == PRIZES) {
            MenuScreen.paintSelectedItem(g);
        }
    }

    /** The pause menu over the frozen level. */
    public static final void paintOverlay(Graphics g) {
        MenuScreen.paint(g);
    }

    /**
     * Sound stops on every call, but the menu opens only during play and only once until
     * continuePlay clears overlayVisible; item 0 continues and item 1 leaves, as update expects.
     */
    public static final void showPauseMenu() {
        sound.stop();

        if (state == PLAY && !overlayVisible) {
            MenuScreen.open((byte) 3, labels("CONTINUE,MAINMENU"), true, false);
            MenuScreen.layout();
            overlayVisible = true;
        }
    }

    public static final void pause() {
        showPauseMenu();
    }

    /**
     * While the text box is up, the canvas is expected to be hidden, so no pause menu opens.
     */
    public static final void onHide() {
        if (!suppressed) {
            showPauseMenu();
        }
    }

    public static final void onShow() {
        wasHidden = false;
        Main.resetGameState();
    }

    public static final void resume() {
        Main.showGameScreen();
    }

    public static final void release() {
        sound.close();
    }

    /**
     * With music off nothing starts, and the current player is left as it is.
     */
    public static final void playSound(int id, int loops) {
        if (Settings.musicOn) {
            sound.play(id, loops);
        }
    }

    /** Shows a system text box; its OK command is the canvas's left soft key command. */
    public static final void startInput(String text) {
        // The box holds at most 16 characters; suppressed keeps onHide from pausing while the box
        // replaces the canvas.
        if (text == null || text.length() == 0) {
            text = lastInput;
        }

        inputBox = new TextBox(Main.getProperty("INPUT"), text, 16, TextField.ANY);
        inputBox.addCommand(GameCanvas.leftCommand);
        inputBox.setCommandListener(Main.gameScreen);
        inputDone = false;
        dialogOpen = true;
        suppressed = true;
        Main.setScreen(inputBox);
    }

    public static final void updateDialog() {
        // Command 6, the OK command, ends the dialog; any other command leaves the box open.
        // OptionsTest then finds the name in altNames[1] and lastInput.
        if (Main.command == 6) {
            inputText = inputBox.getString();
            inputDone = true;
            dialogOpen = false;
            suppressed = false;
            Main.showGameScreen();
        }
    }

    public static final void paintDialog(Graphics g) {
        String text = inputBox.getString();
        // On 176 wide with margin 11 and 12-pixel lines, the panel is 154 by 24 with its top at
        // centerY - 12. The text is limited to 132 pixels, and scroll position -1 draws it
        // unscrolled.
        int width = Main.screenWidth - (Main.margin << 1);
        int height = Main.mediumFont.getLineHeight() << 1;
        MenuScreen.paintPanel(g, Main.margin, Main.centerY - (height >> 1), width, height, true);
        Main.mediumFont.drawText(g, text, 0, text.length(), Main.centerX, Main.centerY, width - (Main.margin << 1), Graphics.HCENTER | Graphics.VCENTER, -1);
    }

    public static final String formatPrizeText(String text, int prize) {
        // The '#' becomes UNLOCKED or LOCKED by bit prize of unlockedMask: mask 5 gives UNLOCKED
        // for prizes 0 and 2. Java keeps only five bits of the shift, so prize 32 tests bit 0.
        return Util.replaceChar(text, '#', Main.getProperty((unlockedMask & 1 << prize) != 0 ? "UNLOCKED" : "LOCKED"));
    }

    public static final boolean matches(Object other) {
        // True only for the very object in Main.instance, compared by reference.
        return other == Main.instance;
    }
}
