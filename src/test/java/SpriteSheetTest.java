/*
 * Checks sprite data against the shipped "/menu" sheet and against one frame built by hand. The
 * hand-built frame has two parts, whose union gives the frame box, and two keyed four-value slots.
 * Anchor alignment, widening of the hit box to a least size, and slot lookup are each checked with
 * worked coordinates.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest {
    /**
     * Loaded once for every test in the class, because each test only reads it.
     */
    private static SpriteSheet menu;

    @BeforeClass
    public static void load() {
        Phone.startStopped();
        // The shipped classic-list sheet: 7 frames, row frames 3-5 carry slot 0.
        menu = new SpriteSheet("/menu");
    }

    @Test
    public void sheetIsReadFromItsDataFile() {
        assertNotNull(menu.image);
        assertEquals(7, menu.getFrameCount());
        assertEquals(140, menu.getFrameWidth(4));
        assertEquals(24, menu.getFrameHeight(4));
        assertEquals(160, menu.getFrameWidth(5));
        assertEquals(1, menu.getEntryCount(6));
        assertEquals(47, MenuScreen.iconSet.getFrameCount());
    }

    @Test
    public void frameBoxSpansAllPartsAndAnchorsAlignIt() throws IOException {
        // Two parts over regions 0 and 1 (16x8 each) at (-4, 2) and (10, -3).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Byte layout: a leading short 1, a part count of 2, and then each part as x, y, region
        // and a flag byte. After that come a byte 1, a slot count of 2, and each slot as a key
        // followed by four values.
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(-4); out.writeShort(2); out.writeShort(0); out.writeByte(0);
        out.writeShort(10); out.writeShort(-3); out.writeShort(1); out.writeByte(0);
        out.writeByte(1);
        out.writeShort(2);
        out.writeShort(7); out.writeShort(1); out.writeShort(2); out.writeShort(3); out.writeShort(4);
        out.writeShort(0); out.writeShort(5); out.writeShort(6); out.writeShort(7); out.writeShort(8);
        SpriteFrame frame = new SpriteFrame();
        frame.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), menu);
        assertEquals(-4, frame.minX);
        assertEquals(-3, frame.minY);
        // The parts span x from -4 to 10+16=26, giving width 30, and y from -3 to 2+8=10, giving
        // height 13.
        assertEquals(30, frame.width);
        assertEquals(13, frame.height);
        // Anchor 1 subtracts half the width, 100-15, and adds back -minX (4). Anchor 8 subtracts
        // the full width. Anchors 2 and 32 do the same on y with half (6) and full (13) height,
        // plus 3.
        assertEquals(100 - 15 + 4, frame.alignX(100, 1));
        assertEquals(100 - 30 + 4, frame.alignX(100, 8));
        assertEquals(50 - 6 + 3, frame.alignY(50, 2));
        assertEquals(50 - 13 + 3, frame.alignY(50, 32));
        // Anchor 0 leaves x unchanged.
        assertEquals(100, frame.alignX(100, 0));

        short[] slot = new short[4];
        frame.readSlot(7, 0, slot);
        assertArrayEquals(new short[] { 1, 2, 3, 4 }, slot);
        frame.readSlot(0, 0, slot);
        assertArrayEquals(new short[] { 5, 6, 7, 8 }, slot);
        // Key 9 matches no slot, so the output array is zeroed.
        frame.readSlot(9, 0, slot);
        assertArrayEquals(new short[4], slot);
    }

    @Test
    public void hitBoxIsWidenedToTheLeastSize() {
        // Frame 0 is 16x8 at (100, 100); a least size of 24 centred on both axes (1 | 2).
        assertTrue(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 96, 92, 24, 3));
        // Widening 16x8 to 24 adds 4 on each side horizontally and 8 on each side vertically. The
        // box becomes x 96..119 and y 92..115, so (95,100) and (100,116) miss.
        assertTrue(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 119, 115, 24, 3));
        assertFalse(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 95, 100, 24, 3));
        assertFalse(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 100, 116, 24, 3));
        // A least size of 0 leaves the 16x8 box, which does not reach (96,92).
        assertFalse(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 96, 92, 0, 3));
        // Bottom edge fixed (32): the box grows upwards only.
        assertTrue(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 100, 84, 24, 32));
        // With anchor 32 the height grows from 8 to 24 upwards only, giving y 84..107, so y 108
        // misses.
        assertFalse(menu.hitTestDraw(null, 0, 100, 100, 0, 0, 100, 108, 24, 32));
    }

    @Test
    public void rowFramesGiveTheirTextSlot() {
        short[] slot = new short[4];
        // Frame 5 carries slot 0, and its second value is 6. Frame 0 has no slot, so the array
        // comes back zeroed.
        menu.getFrameSlot(5, 0, 0, slot);
        assertEquals(6, slot[1]);
        menu.getFrameSlot(0, 0, 0, slot);
        assertArrayEquals(new short[4], slot);
    }
}
