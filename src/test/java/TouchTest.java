/*
 * Drives the menus with pointer calls. A tap on a classic-list row selects it, and a second tap on
 * the same row issues pendingCommand 17. A 60-pixel upward drag on the state 35 list moves the
 * selection down by one row within three frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TouchTest {
    @Test
    public void tapSelectsARowAndASecondTapChoosesIt() {
        Phone.start();
        Phone.toMainMenu();
        // Waits until the slide has finished, so the rows sit at the positions the tap coordinates
        // assume.
        Phone.waitFor(() -> (Integer) Phone.field(MenuScreen.class, "slideOffset") == 0);
        // Rows of the classic list are 24 pixels high from y 36.
        Phone.tap(88, 36 + 4 * 24 + 12);
        assertEquals(4, MenuScreen.selectedIndex);
        assertEquals(1, GameState.state);
        Phone.tap(88, 36 + 4 * 24 + 12);
        Phone.waitFor(() -> MenuScreen.pendingCommand == 17);
    }

    @Test
    public void dragOverALongListScrollsIt() {
        Phone.start();
        Phone.choose(1);
        assertEquals(35, GameState.state);
        assertEquals(0, MenuScreen.selectedIndex);
        Main.gameScreen.pointerPressed(88, 150);
        Main.gameScreen.pointerDragged(88, 90);
        Phone.frames(3);
        assertEquals(1, MenuScreen.selectedIndex);
        Main.gameScreen.pointerReleased(88, 90);
    }
}
