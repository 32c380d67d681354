import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {
    private static BitmapFont font;

    @BeforeClass
    public static void load() {
        Phone.startStopped();
        // The shipped medium font: letters on page 0, digits and signs on page 1; glyphs 6 pixels
        // wide, "ilI.,:;!'|" 3 and "mwMW@" 8, spacing 1, 12 pixels high.
        font = Main.mediumFont;
    }

    /** Draws into a white strip and tells which of its columns on row 5 hold glyph pixels. */
    private static boolean[] draw(String text, int maxWidth, int scrollPos, boolean expected) {
        // The strip is 12 high like the font's line, and row 5 crosses the glyphs.
        Image image = Image.createImage(80, 12);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 80, 12);
        assertEquals(expected, font.drawText(g, text, 0, text.length(), 0, 0, maxWidth, 0, scrollPos));
        int[] row = new int[80];
        image.getRGB(row, 0, 80, 0, 5, 80, 1);
        boolean[] ink = new boolean[80];
        for (int x = 0; x < 80; x++) {
            // Any non-white pixel counts as ink, whatever its colour.
            ink[x] = (row[x] & 0xFFFFFF) != 0xFFFFFF;
        }
        return ink;
    }

    @Test
    public void widthsAddSpacingAndASpaceTakesGlyphZero() {
        assertEquals(12, font.getLineHeight());
        // Each glyph width plus spacing 1: A 6+1, i 3+1, @ 8+1.
        assertEquals(7 + 4 + 9, font.getStringWidth("Ai@"));
        assertEquals(7 + 7, font.getStringWidth("7?"));
        // A space measures as glyph zero, 6 plus spacing.
        assertEquals(7, font.getStringWidth(" "));
        // Two characters from index 1, "l5": 4 + 7.
        assertEquals(4 + 7, font.getSubstringWidth("xl5y", 1, 2));
    }

    @Test
    public void tooWideTextIsCutWithAnEllipsis() {
        // "Helloworld" is 63 wide: in 40 only "Hell" (22) and "..." (12) are drawn.
        boolean[] whole = draw("Helloworld", 0, -1, false);
        boolean[] cut = draw("Helloworld", 40, -1, false);
        // Column 35 is inked in the whole text but lies past the cut text's 34 pixels.
        assertTrue(whole[35]);
        assertFalse(cut[35]);
        assertTrue(cut[30]);
        assertFalse(cut[29]);
    }

    @Test
    public void scrollingTextWaitsSlidesAndComesBack() {
        // Overflow 23: the cycle is 40 + 23 + 40 + 23 ticks; column 7 is in 'e' at rest and
        // in the gap after it when the text has moved 10 pixels.
        assertTrue(draw("Helloworld", 40, 0, true)[7]);
        assertTrue(draw("Helloworld", 40, 39, true)[7]);
        assertFalse(draw("Helloworld", 40, 50, true)[7]);
        assertTrue(draw("Helloworld", 40, 126, true)[7]);
        assertFalse(draw("Helloworld", 40, 126 - 10, true)[7]);
        // "Hello" fits in 40, so it doesn't scroll, drawText returns false, and column 33 is past
        // its end.
        assertFalse(draw("Hello", 40, 50, false)[33]);
    }

    @Test
    public void theSystemFontMeasuresAndPlacesItsText() {
        BitmapFont system = new BitmapFont(Main.instance, "/medium/", true);
        Image image = Image.createImage(80, 20);
        Graphics g = image.getGraphics();
        // Wider than 10 pixels, so it scrolls within them; without a box it is centred on x 40.
        assertTrue(system.drawText(g, "Hi there", 0, 8, 40, 0, 10, 0, 0));
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 80, 20);
        g.setColor(0);
        // With no box, the text is neither scrolled nor cut, and the call returns false.
        assertFalse(system.drawText(g, "Hi there", 0, 8, 40, 0, 0, Graphics.HCENTER, -1));
        int left = 80;
        int right = -1;
        int[] pixels = new int[80 * 20];
        image.getRGB(pixels, 0, 80, 0, 0, 80, 20);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                left = Math.min(left, i % 80);
                right = Math.max(right, i % 80);
            }
        }
        assertTrue(right - left > 10);
        assertEquals(40, (left + right) / 2, 3);
    }

    @Test
    public void filterTextMarksOnlyCharactersThatNoPageHolds() {
        // '{' is on neither page and becomes '?', while the space and a real '?' are kept.
        assertEquals("Ab1? x?", font.filterText("Ab1? x{"));
        assertEquals("??", font.filterText("\u00e9\u00e9"));
    }
}
