/*
 * Checks how GameCanvas turns key codes into gameAction, the one-shot command, and action, the
 * held direction. It uses a stub canvas that reports DOWN for every key, so results other than
 * DOWN's come from GameCanvas's own mapping. The game loop is stopped first, so nothing consumes
 * the values between calls.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    /** A device that maps every key to the DOWN game action. */
    private static Canvas device;

    @BeforeClass
    public static void stop() {
        Phone.startStopped();
        device = new Canvas() {
            protected void paint(Graphics g) {
            }

            public int getGameAction(int keyCode) {
                return Canvas.DOWN;
            }
        };
    }

    private static void press(int keyCode) {
        GameCanvas.mapKeyPress(keyCode, true, device);
    }

    @Test
    public void numberKeysComeBeforeGameActions() {
        press('2');
        // '2' sets both values to 3 although the device reports DOWN.
        assertEquals(3, GameCanvas.gameAction);
        assertEquals(3, GameCanvas.action);
        press('4');
        assertEquals(2, GameCanvas.action);
        press('6');
        assertEquals(1, GameCanvas.action);
        press('5');
        // '5' is a command with no direction, so action is cleared to 0.
        assertEquals(5, GameCanvas.gameAction);
        assertEquals(0, GameCanvas.action);
        press('1');
        assertEquals(4, GameCanvas.gameAction);
        assertEquals(4, GameCanvas.action);
    }

    @Test
    public void softKeysAndOkOverrideTheAction() {
        // Soft key codes -6 and 21 both give 6, -7 and 22 give 7, and '#' on the real canvas gives
        // 8.
        press(-6);
        assertEquals(6, GameCanvas.gameAction);
        press(21);
        assertEquals(6, GameCanvas.gameAction);
        press(-7);
        assertEquals(7, GameCanvas.gameAction);
        press(22);
        assertEquals(7, GameCanvas.gameAction);
        GameCanvas.mapKeyPress('#', true, Main.gameScreen);
        assertEquals(8, GameCanvas.gameAction);
    }

    @Test
    public void repeatsRepeatOnlyDirections() {
        press(-7);
        GameCanvas.mapKeyRepeat('5', true, Main.gameScreen);
        assertEquals(7, GameCanvas.gameAction);
        assertEquals(0, GameCanvas.action);
        GameCanvas.mapKeyRepeat('8', true, device);
        assertEquals(4, GameCanvas.action);
        // While repeatBlocked is set, keyRepeated changes nothing; once it is cleared, a repeated
        // '2' sets action 3.
        GameCanvas.repeatBlocked = true;
        Main.gameScreen.keyRepeated('2');
        assertEquals(4, GameCanvas.action);
        GameCanvas.repeatBlocked = false;
        Main.gameScreen.keyRepeated('2');
        assertEquals(3, GameCanvas.action);
        Main.gameScreen.keyReleased('2');
        // Release clears only action; gameAction keeps 3 until update takes it.
        assertEquals(0, GameCanvas.action);
        assertEquals(3, GameCanvas.gameAction);
    }
}
