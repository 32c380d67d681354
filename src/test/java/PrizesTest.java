/*
 * Checks the prize list reached with choice 1 (state 35) and the prize text built from the unlock
 * mask. The list has 31 items, and prizes 5, 6, 7 and 29 are excluded. That leaves 27 visible
 * rows, so a row index has to be mapped through visibleIndices to get its prize number.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PrizesTest {
    private static int cardPrize() {
        // Maps the selected row through visibleIndices to the prize it shows.
        return ((byte[]) Phone.field(MenuScreen.class, "visibleIndices"))[MenuScreen.selectedIndex];
    }

    @Test
    public void prizeListMovesTheCardAndGoesBack() {
        Phone.start();
        Phone.choose(1);
        assertEquals(35, GameState.state);
        assertEquals(31, MenuScreen.items.length);
        assertEquals("Prize 31", MenuScreen.items[30]);
        for (int prize = 0; prize < 31; prize++) {
            assertEquals("prize " + prize, prize == 5 || prize == 6 || prize == 7 || prize == 29, MenuScreen.excluded[prize]);
        }
        assertEquals(27, ((byte[]) Phone.field(MenuScreen.class, "visibleIndices")).length);
        Phone.press('8');
        Phone.press('8');
        Phone.press('8');
        Phone.press('8');
        assertEquals(4, cardPrize());
        // Four presses of '8' reach row 4, which is prize 4, because nothing before it is
        // excluded. The fifth press skips the excluded 5, 6 and 7 and lands on prize 8.
        Phone.press('8');
        assertEquals(8, cardPrize());
        Phone.press('5');
        Phone.press(-6);
        assertEquals(35, GameState.state);
        // Key -7 returns to state 1 with the "Prizes" entry selected again.
        Phone.press(-7);
        assertEquals(1, GameState.state);
        assertEquals("Prizes", MenuScreen.items[MenuScreen.selectedIndex]);
    }

    @Test
    public void prizeTextTellsTheLockOfItsBit() {
        Phone.start();
        GameState.unlockedMask = 1 << 3;
        // Bit 3 of unlockedMask decides the lock state of prize index 3, which the text numbers
        // one-based as "Prize 4"; index 4 has no bit set, so it reads as locked.
        assertEquals("Prize 4 is unlocked.", GameState.formatPrizeText(Main.getProperty("PD3"), 3));
        assertEquals("Prize 5 is locked.", GameState.formatPrizeText(Main.getProperty("PD4"), 4));
    }
}
