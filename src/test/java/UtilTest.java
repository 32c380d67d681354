/*
 * Checks Util helpers for string splitting and replacing, for decimal parsing with a start index
 * and a scale, for null-aware array streaming, and for an XOR scrambler that undoes itself.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class UtilTest {
    @Test
    public void splitKeepsEmptyFields() {
        assertArrayEquals(new String[] { "a", "", "bc" }, Util.split("a,,bc", ','));
        assertArrayEquals(new String[] { "abc" }, Util.split("abc", ','));
        // A trailing separator yields a final empty field, which parseIntList turns into 0.
        assertArrayEquals(new String[] { "1", "2", "" }, Util.split("1;2;", ';'));
        assertArrayEquals(new int[] { 1, 2, 0 }, Util.parseIntList("1;2;"));
    }

    @Test
    public void replaceSubstringReplacesTheWholeFirstMatch() {
        // Only the first match is replaced: the "ab" at index 4, since "a-b" does not contain
        // "ab". With no match the input comes back unchanged.
        assertEquals("a-b X", Util.replaceSubstring("a-b ab", "ab", "X"));
        assertEquals("a-  b", Util.replaceSubstring("a-b", "-", "-  "));
        assertEquals("a-b", Util.replaceSubstring("a-b", "ba", "X"));
    }

    @Test
    public void parseIntRangeScalesDecimalsAndKeepsTheSign() {
        // The third argument scales by that power of ten, so 12.5 with 2 gives 1250. Extra
        // fraction digits are cut off, so -3.25 with 1 gives -32. The second argument is the index
        // where parsing starts, so "x7" from 1 gives 7*100.
        assertEquals(1250, Util.parseIntRange("12.5", 0, 2));
        assertEquals(-32, Util.parseIntRange("-3.25", 0, 1));
        assertEquals(700, Util.parseIntRange("x7", 1, 2));
        // Parsing stops at the first non-digit. A start index past the end gives 0.
        assertEquals(42, Util.parseIntRange("42px", 0, 0));
        assertEquals(0, Util.parseIntRange("5", 3, 1));
    }

    @Test
    public void arraysSurviveTheStreamRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Util.writeIntArray(out, new int[] { 7, -1, 65536 });
        Util.writeBooleanArray(out, new boolean[] { true, false });
        // A null array is written so that it reads back as null, and the reads must follow the
        // write order.
        Util.writeIntArray(out, null);
        Util.writeBooleanArray(out, null);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new int[] { 7, -1, 65536 }, Util.readIntArray(in));
        assertArrayEquals(new boolean[] { true, false }, Util.readBooleanArray(in));
        assertNull(Util.readIntArray(in));
        assertNull(Util.readBooleanArray(in));
    }

    @Test
    public void xorScrambleTwiceRestoresTheData() {
        byte[] data = "settings".getBytes();
        // Only the six bytes from index 1 are scrambled, so the first and last bytes stay 's'. A
        // second call with the same key restores the text.
        Util.xorScramble(data, 1, 6, 42);
        assertEquals('s', data[0]);
        assertEquals('s', data[7]);
        assertFalse("settings".equals(new String(data)));
        Util.xorScramble(data, 1, 6, 42);
        assertEquals("settings", new String(data));
    }
}
