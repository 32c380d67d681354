/*
 * Exercises MenuScreen directly with the game loop stopped: handleCommand is fed commands 1 to 7
 * through Main.command. Covered are moves past unselectable rows, paging, alternate names on rows
 * that follow an excluded item, and the selection kept per menu kind.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreenTest {
    @BeforeClass
    public static void stop() {
        Phone.startStopped();
    }

    private static void command(int command) {
        Main.command = command;
        MenuScreen.handleCommand();
    }

    private static void open(int kind, String[] labels) {
        MenuScreen.open((byte) kind, labels, true, false);
        MenuScreen.layout();
    }

    @Test
    public void movesSkipUnselectableRows() {
        open(7, new String[] { "A", "xB", "", "D", "xE" });
        assertFalse(MenuScreen.selectable[1]);
        // Row 1 ('xB') is asserted unselectable; command 4 from row 0 lands on row 3, passing rows
        // 1 and 2, and then stays there because row 4 cannot be chosen.
        command(4);
        assertEquals(3, MenuScreen.selectedIndex);
        command(4);
        assertEquals(3, MenuScreen.selectedIndex);
        command(3);
        assertEquals(0, MenuScreen.selectedIndex);
        MenuScreen.selectedIndex = 1;
        // Command 5 on an unselectable row chooses nothing, so awaitingChoice stays true.
        command(5);
        assertTrue(MenuScreen.awaitingChoice);
    }

    @Test
    public void alternateNamesFollowTheItemOfEachRow() {
        // Item 0 is left out, so row 0 shows item 1 and row 1 shows item 2, which has no
        // alternate name.
        MenuScreen.open((byte) 11, new String[] { "A", "B", "C" }, true, true);
        MenuScreen.excluded[0] = true;
        MenuScreen.layout();
        MenuScreen.useAltName[1] = true;
        MenuScreen.altNames[1] = "Bob";
        MenuScreen.paint(Image.createImage(176, 220).getGraphics());
        command(4);
        command(5);
        // chosenItem is the item index, 2, not the row index, 1.
        assertEquals(2, MenuScreen.chosenItem);
    }

    @Test
    public void pagesMoveByAPageAndStopAtTheEnds() {
        String[] labels = new String[20];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "Row" + i;
        }
        open(8, labels);
        // pageSize is private, so it is read by reflection.
        int pageSize = (Integer) Phone.field(MenuScreen.class, "pageSize");
        assertTrue(pageSize > 1 && pageSize < 20);
        // Command 1 moves down a page, to index pageSize with pageStart 1, and stops at row 19
        // with the window at the end; command 2 moves up a page and stops at 0.
        command(1);
        assertEquals(pageSize, MenuScreen.selectedIndex);
        assertEquals(1, Phone.field(MenuScreen.class, "pageStart"));
        for (int i = 0; i < 20; i++) {
            command(1);
        }
        assertEquals(19, MenuScreen.selectedIndex);
        assertEquals(20 - pageSize, Phone.field(MenuScreen.class, "pageStart"));
        command(2);
        assertEquals(19 - pageSize, MenuScreen.selectedIndex);
        for (int i = 0; i < 20; i++) {
            command(2);
        }
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(0, Phone.field(MenuScreen.class, "pageStart"));
    }

    @Test
    public void selectionIsKeptPerMenuKind() {
        String[] labels = { "A", "B", "C" };
        open(9, labels);
        command(4);
        command(4);
        command(5);
        assertFalse(MenuScreen.awaitingChoice);
        assertEquals(2, MenuScreen.chosenItem);
        open(10, labels);
        assertEquals(0, MenuScreen.selectedIndex);
        open(9, labels);
        assertEquals(2, MenuScreen.selectedIndex);
        command(3);
        // Command 7 is back: pendingKind 1, with chosenItem the current row.
        command(7);
        assertEquals(1, MenuScreen.pendingKind);
        assertEquals(1, MenuScreen.chosenItem);
        open(0, labels);
        command(4);
        command(6);
        assertEquals(0, MenuScreen.pendingKind);
        // Kind 0 does not keep its selection, unlike kind 9.
        open(0, labels);
        assertEquals(0, MenuScreen.selectedIndex);
    }
}
