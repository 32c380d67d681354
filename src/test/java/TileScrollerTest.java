/*
 * Checks the tile ring buffer of TileScroller after each test configures it fresh. The buffer
 * holds 14 columns and 17 rows, and tiles that come into view are queued up to a capacity of twice
 * (cols + rows). The tests cover the queueFull latch, moving the origin by whole tiles, and the
 * folding of any column or row, negative ones included, into a ring slot.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TileScrollerTest {
    @Before
    public void configure() {
        // A 176x220 view of 16-pixel tiles: 14 columns and 17 rows with the margin.
        TileScroller.configure(176, 220, 16, 16);
        assertEquals(14, TileScroller.mapCols);
        assertEquals(17, TileScroller.mapRows);
    }

    @Test
    public void overflowLatchesTheQueueFullUntilConfigured() {
        // Right after configure the queue is latched full, so an enqueue is dropped.
        assertTrue(TileScroller.queueFull);
        TileScroller.enqueueTile(0, 0);
        assertEquals(0, TileScroller.pendingCount);
        TileScroller.queueFull = false;
        int capacity = (14 + 17) * 2;
        for (int i = 0; i < capacity; i++) {
            TileScroller.enqueueTile(i, 0);
        }
        assertEquals(capacity, TileScroller.pendingCount);
        // One enqueue past the 62-entry capacity sets queueFull and discards all pending tiles.
        // Entries are accepted again only after the flag is cleared.
        TileScroller.enqueueTile(0, 1);
        assertTrue(TileScroller.queueFull);
        assertEquals(0, TileScroller.pendingCount);
        TileScroller.queueFull = false;
        TileScroller.enqueueTile(0, 1);
        assertEquals(1, TileScroller.pendingCount);
    }

    @Test
    public void scrollingMovesOriginAndWrapBothWays() {
        TileScroller.queueFull = false;
        // 15 pixels is less than one 16-pixel tile, so the origin stays put and nothing is queued.
        TileScroller.scrollBy(15, 0);
        assertEquals(0, TileScroller.originCol);
        assertEquals(0, TileScroller.pendingCount);
        TileScroller.scrollBy(1, 0);
        assertEquals(1, TileScroller.originCol);
        // One more pixel completes a tile. Column 1+14-1=14 comes into view and its 17 rows are
        // queued, and column 14 folds to slot 14 mod 14 = 0.
        assertEquals(17, TileScroller.pendingCount);
        assertEquals(14, TileScroller.lastQueuedCol());
        assertEquals(1, Phone.field(TileScroller.class, "wrapCol"));
        assertEquals(0, TileScroller.visibleColumn(14));

        TileScroller.scrollBy(0, -1);
        // One pixel upward already moves the origin to row -1, which folds to slot -1+17=16.
        assertEquals(-1, TileScroller.originRow);
        assertEquals(-1, TileScroller.lastQueuedRow());
        assertEquals(16, TileScroller.visibleRow(-1));
        assertEquals(16, Phone.field(TileScroller.class, "wrapRow"));
    }

    @Test
    public void negativeColumnsFoldIntoTheWrapSlot() {
        TileScroller.scrollBy(-16 * 30, 0);
        // -480/16 gives origin column -30, which folds to -30+42=12.
        assertEquals(-30, TileScroller.originCol);
        int wrap = (Integer) Phone.field(TileScroller.class, "wrapCol");
        assertEquals(12, wrap);
        assertEquals(wrap, TileScroller.visibleColumn(-30));
        // Only columns -30 through -17 are visible: -17 folds to -17+28=11, while -31 and -16 fall
        // outside and give -1.
        assertEquals(11, TileScroller.visibleColumn(-17));
        assertEquals(-1, TileScroller.visibleColumn(-31));
        assertEquals(-1, TileScroller.visibleColumn(-16));
    }
}
