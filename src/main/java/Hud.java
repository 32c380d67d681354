import javax.microedition.lcdui.Graphics;

/** The play HUD: the level number and the player's name. */
public final class Hud {
    public static final void paint(Graphics g) {
        // The level is shown counting from 1: subState 0 prints as 1.
        Main.hudFont.drawString(g, new StringBuffer().append(Main.getProperty("LEVEL")).append(' ').append(GameState.subState + 1).toString(), Main.margin, Main.margin, 0);
        Main.hudFont.drawString(g, GameState.lastInput, Main.screenWidth - Main.margin, Main.margin, Graphics.RIGHT);
    }

    /** Frees the HUD's font. */
    public static final void close() {
        // paint reads this font, so it must not run after close.
        Main.hudFont = null;
        GameState.hudEnabled = false;
    }
}
