/*
 * Starts a game run through the phone test helpers and checks scrolling, pausing and screen
 * changes through shared static state. The private play helper brings the game to state 4 from
 * either start path, so each test begins in the same place. The first test holds a key to scroll
 * the level and then opens and closes the overlay. The second forces a stall with the CORBY
 * property set, then checks that music is switched off and restored, and that hiding the screen
 * leads back to state 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
    /**
     * Picks entry 0 only when start has not already reached state 4, and dismisses the overlay
     * with '5' if it is showing. Afterwards it asserts state 4, subState 0, the HUD shown and no
     * overlay.
     */
    private static void play() {
        Phone.start();
        if (GameState.state != 4) {
            Phone.choose(0);
        }
        if (GameState.overlayVisible) {
            Phone.press('5');
        }
        assertEquals(4, GameState.state);
        assertEquals(0, GameState.subState);
        assertTrue(GameState.hudVisible);
        assertFalse(GameState.overlayVisible);
    }

    @Test
    public void heldKeyScrollsTheLevelAndTheRightSoftKeyPauses() {
        play();
        int origin = TileScroller.originCol;
        Main.gameScreen.keyPressed('6');
        // Twelve frames with '6' held must move originCol by at least two columns. The two frames
        // after release let the tile queue drain to zero pending without latching queueFull.
        Phone.frames(12);
        Main.gameScreen.keyReleased('6');
        Phone.frames(2);
        assertTrue(TileScroller.originCol >= origin + 2);
        assertFalse(TileScroller.queueFull);
        assertEquals(0, TileScroller.pendingCount);

        Phone.press(-7);
        assertTrue(GameState.overlayVisible);
        assertEquals(0, MenuScreen.selectedIndex);
        Phone.press('5');
        assertFalse(GameState.overlayVisible);
        assertEquals(4, GameState.state);
    }

    @Test
    public void stallWithCorbyPausesWithoutMusicAndContinueRestoresIt() {
        play();
        Main.setProperty("CORBY", "1");
        Settings.musicOn = true;
        // Keeps zeroing Main.lastFrameTime until the overlay appears on its own.
        while (!GameState.overlayVisible) {
            Main.lastFrameTime = 0;
            Main.sleepMillis(5);
        }
        Phone.frames(2);
        assertFalse(Settings.musicOn);
        // With CORBY set to "1", the pause turns music off and remembers its earlier value in
        // musicWasOn, and '5' restores it.
        assertTrue(GameState.musicWasOn);
        Phone.press('5');
        assertTrue(Settings.musicOn);
        assertFalse(GameState.musicWasOn);
        Main.setProperty("CORBY", "0");

        Main.gameScreen.hideNotify();
        assertTrue(GameState.overlayVisible);
        Main.gameScreen.showNotify();
        // After hideNotify has raised the overlay, '8' and '5' lead to state 1 with the HUD
        // hidden.
        Phone.press('8');
        Phone.press('5');
        assertEquals(1, GameState.state);
        assertFalse(GameState.hudVisible);
    }
}
