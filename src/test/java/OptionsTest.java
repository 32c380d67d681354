/*
 * Drives the options menu through the running game. The music row toggles Settings.musicOn, and
 * the name row opens a system TextBox whose OK command changes the name.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class OptionsTest {
    private static TextBox chooseName() {
        MenuScreen.selectedIndex = 1;
        Phone.press('5');
        // The box reaches the display from the game loop, so the test waits for it.
        Phone.waitFor(() -> Display.getDisplay(Main.instance).getCurrent() instanceof TextBox);
        assertTrue(GameState.dialogOpen);
        assertTrue(GameState.suppressed);
        return (TextBox) Display.getDisplay(Main.instance).getCurrent();
    }

    private static void confirm(TextBox box, String name) {
        box.setString(name);
        // The phone's OK soft key on the box.
        Main.gameScreen.commandAction(GameCanvas.leftCommand, box);
        // Waiting for the canvas and two more frames lets update finish the dialog.
        Phone.waitFor(() -> Display.getDisplay(Main.instance).getCurrent() == Main.gameScreen);
        Phone.frames(2);
        assertFalse(GameState.dialogOpen);
        assertFalse(GameState.suppressed);
    }

    @Test
    public void musicRowTogglesTheSetting() {
        Phone.start();
        Phone.choose(2);
        assertEquals(18, GameState.state);
        assertEquals("Music\t5", MenuScreen.items[0]);
        Phone.press('5');
        assertFalse(Settings.musicOn);
        assertEquals("Music\t0", MenuScreen.items[0]);
        // The left soft key is a choice, not back, so it toggles the music row again.
        Phone.press(-6);
        assertTrue(Settings.musicOn);
        assertEquals("Music\t5", MenuScreen.items[0]);
    }

    @Test
    public void nameRowEditsTheNameInATextBox() {
        Phone.start();
        Phone.choose(2);
        TextBox box = chooseName();
        assertEquals("", box.getString());
        confirm(box, "Bob");
        assertEquals("Bob", MenuScreen.altNames[1]);
        assertEquals("Bob", GameState.lastInput);

        Phone.press(-7);
        Phone.choose(2);
        assertEquals("Bob", MenuScreen.altNames[1]);
        box = chooseName();
        assertEquals("Bob", box.getString());
        // An empty name clears the alternate name, and the row shows its plain label.
        confirm(box, "");
        assertEquals("", MenuScreen.altNames[1]);
        assertEquals("Name", MenuScreen.items[1]);
    }
}
