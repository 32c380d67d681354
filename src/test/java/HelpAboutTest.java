/*
 * Runs the help and about screens from the main menu and back, through the running game loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpTextScrollsAndGoesBack() {
        Phone.start();
        Phone.choose(3);
        assertEquals(Main.getProperty("HELPTEXT"), MenuScreen.overlayText);
        int offset = MenuScreen.scrollOffset;
        // The help text scrolls on its own; its offset falls within three frames.
        Phone.frames(3);
        assertTrue(MenuScreen.scrollOffset < offset);
        // The left soft key is a choice, and any choice on Help returns to the main menu.
        Phone.press(-6);
        assertEquals(1, GameState.state);
    }

    @Test
    public void aboutShowsTheDescriptorVersionAndGoesBack() {
        Phone.start();
        Phone.choose(4);
        assertEquals(17, MenuScreen.pendingCommand);
        assertEquals("1.0.0", Main.version);
        assertEquals("\\0 Version 1.0.0", GameState.dialogArgs.elementAt(1));
        assertSame(GameState.symbolSheet, GameState.dialogArgs.elementAt(3));
        // After back, the About row is still selected, because the main menu keeps its selection.
        Phone.press(-7);
        assertEquals(1, GameState.state);
        assertEquals("About", MenuScreen.items[MenuScreen.selectedIndex]);
    }
}
