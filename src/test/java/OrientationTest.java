/*
 * Checks that a canvas wider than tall, under this configuration's ORIENTATION of 1, blanks to a
 * rotate message and ignores keys. It then checks that a new size restores the metrics and lays
 * out the options menu again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OrientationTest {
    @Test
    public void wrongOrientationShowsOnlyTheRotateMessageAndANewSizeLaysTheMenuOut() {
        Phone.start();
        Phone.choose(2);
        assertEquals(1, GameState.orientationLock);
        Main.gameScreen.sizeChanged(220, 176);
        assertTrue(GameState.wrongOrientation);
        int width = Main.gameScreen.getWidth();
        int height = Main.gameScreen.getHeight();
        Image shot = Image.createImage(width, height);
        int frame = MenuScreen.frameCounter;
        GameState.paint(shot.getGraphics());
        // Paint returns before MenuScreen.paint, so frameCounter is unchanged.
        assertEquals(frame, MenuScreen.frameCounter);
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        // The message's first glyph: the font strips are flat 0x101010.
        int left = (width - Main.mediumFont.getStringWidth(Main.getProperty("ROTATE"))) / 2;
        shot.getRGB(pixel, 0, 1, left + 1, height / 2, 1, 1);
        assertEquals(0x101010, pixel[0] & 0xFFFFFF);
        Main.gameScreen.keyPressed('8');
        Phone.frames(3);
        assertEquals(0, MenuScreen.selectedIndex);

        Main.gameScreen.sizeChanged(200, 240);
        Phone.frames(3);
        assertFalse(GameState.wrongOrientation);
        assertEquals(200, Main.screenWidth);
        assertEquals(240, Main.screenHeight);
        assertEquals(100, Main.centerX);
        int sides = MenuScreen.iconSet.getFrameWidth(36) + MenuScreen.iconSet.getFrameWidth(41);
        // The list spans the screen minus the two side frames of the ui sheet.
        assertEquals(200 - sides, Phone.field(MenuScreen.class, "listWidth"));
        assertEquals(18, GameState.state);
    }
}
