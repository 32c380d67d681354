/*
 * Checks the main menu's labels from the settings, downward moves, and that Exit ends the loop and
 * releases the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void mainMenuShowsSettingsLabelsMovesAndExits() {
        Phone.start();
        assertArrayEquals(new String[] { "Play", "Prizes", "Options", "Help", "About", "Exit" }, MenuScreen.items);
        assertEquals(0, MenuScreen.selectedIndex);
        Phone.press('8');
        assertEquals(1, MenuScreen.selectedIndex);
        Phone.press('8');
        Phone.press('8');
        Phone.press('8');
        Phone.press('8');
        assertEquals(5, MenuScreen.selectedIndex);
        Phone.press('5');
        // Exit calls destroyApp, which stops the loop in the background, so the test waits for it.
        Phone.waitFor(() -> !Main.running);
        assertTrue(GameState.released);
    }
}
