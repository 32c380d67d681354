import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A ring-buffered tile canvas: origin and wrap positions move with the scroll cursor, and paint()
 * stitches the wrapped canvas back into view order.
 */
public final class TileScroller {


	private static boolean x820Backdrop = false;
	private static boolean d600Backdrop = false;

	// Off-screen drawing surface holding the map canvas; sized in
	// setupLevel(), drawn via paint().
	private static Image tileImage = null;
	public static Graphics graphics;

	private static int tileWidth, tileHeight, viewWidth, viewHeight;
	private static int mapPixelWidth, mapPixelHeight;
	public static int mapCols, mapRows;
	public static int originCol, originRow;
	private static int cursorX, cursorY;
	private static int wrapCol, wrapRow;
	private static int pixelOffsetX, pixelOffsetY;

	private static int[] pendingCols;
	private static int[] pendingRows;
	public static int pendingCount;
	public static int dirtyBlocks;
	public static boolean queueFull;
	public static String captionText = "";
	public static String detailText = "";


	private static void allocateQueue() {
		// Room for two full edges of each axis. With 13 columns and 11 rows that is (13+11)*2 = 48
		// entries.
		int capacity = (mapCols + mapRows) << 1;
		pendingCols = new int[capacity];
		pendingRows = new int[capacity];
		pendingCount = 0;
	}

	public static final void enqueueTile(int col, int row) {
		if (queueFull) {
			return;
		}
		// On overflow the queue empties and latches full. After that every enqueue is dropped
		// until the caller has redrawn the whole view and cleared the flag.
		if (pendingCount >= pendingCols.length) {
			pendingCount = 0;
			queueFull = true;
			return;
		}
		pendingCols[pendingCount] = col;
		pendingRows[pendingCount] = row;
		pendingCount++;
		dirtyBlocks++;
	}

	public static final int lastQueuedCol() {
		// Precondition: pendingCount > 0, or the index is -1 and the array access throws.
		return pendingCols[pendingCount - 1];
	}

	public static final int lastQueuedRow() {
		return pendingRows[pendingCount - 1];
	}

	public static final void popQueue() {
		pendingCount--;
	}

	// Recompute the dirty count from the pending entries, grouped per tile width.
	private static void updateDirtyCount() {
		// Ceiling division. With 20 pending entries and tileWidth 8, (20+7)/8 = 3.
		dirtyBlocks = (pendingCount + tileWidth - 1) / tileWidth;
	}

	public static final int visibleColumn(int col) {
		// Tiles outside the window [origin, origin + span) give -1. Only in-window values are
		// folded into 0..mapCols-1.
		if (col < originCol || col >= originCol + mapCols) {
			return -1;
		}
		// Java's % keeps the sign of the dividend, so a negative column is folded into one span
		// below zero and shifted up by one span first.
		if (col < 0) {
			col = col % mapCols + mapCols;
		}
		return col % mapCols;
	}

	public static final int visibleRow(int row) {
		if (row < originRow || row >= originRow + mapRows) {
			return -1;
		}
		if (row < 0) {
			row = row % mapRows + mapRows;
		}
		return row % mapRows;
	}

	public static final boolean containsTile(int col, int row) {
		if (col < originCol || col >= originCol + mapCols) {
			return false;
		}
		if (row < originRow || row >= originRow + mapRows) {
			return false;
		}
		return true;
	}


	// Create the off-screen canvas: the screen size rounded up to whole tiles
	// plus a three-tile margin, swapping the screen sides for rotated modes.
	public static final void setupLevel() {
		SpriteSheet sprites = new SpriteSheet("/level1");
		int tileWidth = sprites.getFrameWidth(0);
		int tileHeight = sprites.getFrameHeight(0);

		int cols = Main.screenWidth;
		int rows = Main.screenHeight;
		// In mode 1 the longer screen side becomes rows, and in mode 2 it becomes cols.
		if ((GameState.orientationLock == 1 && Main.screenWidth > Main.screenHeight)
				|| (GameState.orientationLock == 2 && Main.screenWidth < Main.screenHeight)) {
			cols = Main.screenHeight;
			rows = Main.screenWidth;
		}
		// Round up to whole tiles, then add three. With a 176-pixel side and 16-pixel tiles:
		// (11+3)*16 = 224.
		int canvasWidth = ((cols + tileWidth - 1) / tileWidth + 3) * tileWidth;
		int canvasHeight = ((rows + tileHeight - 1) / tileHeight + 3) * tileHeight;

		tileImage = Image.createImage(canvasWidth, canvasHeight);
		graphics = tileImage.getGraphics();

		x820Backdrop = Main.getIntProperty("X820", 0) == 1;
		d600Backdrop = Main.getIntProperty("D600", 0) == 1;
	}

	public static final void configure(int viewW, int viewH, int tileW, int tileH) {
		originRow = 0;
		originCol = 0;
		cursorX = tileW;
		cursorY = tileH;

		pixelOffsetY = 0;
		pixelOffsetX = 0;

		wrapRow = 0;
		wrapCol = 0;

		// Queue marked full while the arrays are null, so enqueueTile returns before touching
		// them.
		queueFull = true;
		pendingCols = null;
		pendingRows = null;

		Util.collectGarbage();

		viewWidth = viewW;
		viewHeight = viewH;
		tileWidth = tileW;
		tileHeight = tileH;

		// Same sizing as setupLevel. A 176x208 view with 16-pixel tiles gives 14x16 tiles, or
		// 224x256 pixels.
		mapCols = (viewWidth + tileWidth - 1) / tileWidth;
		mapRows = (viewHeight + tileHeight - 1) / tileHeight;
		mapCols += 3;
		mapRows += 3;

		mapPixelWidth = mapCols * tileWidth;
		mapPixelHeight = mapRows * tileHeight;

		// Clears queueFull's arrays but not the flag; the queue stays latched full, so the
		// caller draws the whole new view first.
		allocateQueue();
	}

	// Limit drawing to the map canvas area.
	public static final void setClipToMap() {
		graphics.setClip(0, 0, mapPixelWidth, mapPixelHeight);
	}

	// Clip to the map and flood-fill it with the given color.
	public static final void fillBackground(int rgb) {
		setClipToMap();
		graphics.setColor(rgb);
		graphics.fillRect(0, 0, mapPixelWidth, mapPixelHeight);
	}

	private static int sign(int value) {
		if (value > 0) {
			return 1;
		}
		if (value < 0) {
			return -1;
		}
		return 0;
	}

	static final void scrollTo(int x, int y) {
		scrollBy(x - cursorX, y - cursorY);
	}

	// Advances the scroll cursor. Moves of at most one pixel per axis update the
	// sub-tile offset and, when a tile boundary is crossed, enqueue the newly
	// exposed column/row and advance the origin and wrap position. Larger moves
	// are split into unit steps on each axis; afterwards, unless the queue has
	// overflowed, the dirty count is forced to 65536.
	static final void scrollBy(int deltaX, int deltaY) {
		// Multi-pixel moves recurse one pixel at a time, so the tile-boundary checks below see
		// every crossing.
		if (deltaX < -1 || deltaX > 1 || deltaY < -1 || deltaY > 1) {
			for (int step = Math.abs(deltaX); step-- > 0;) {
				scrollBy(sign(deltaX), 0);
			}
			for (int step = Math.abs(deltaY); step-- > 0;) {
				scrollBy(0, sign(deltaY));
			}
			if (!queueFull) {
				// Large sentinel count so callers treat the whole view as dirty after a jump.
				dirtyBlocks = 65536;
			}
			return;
		}
		if (deltaX != 0){
			pixelOffsetX += deltaX;
			cursorX += deltaX;

			// With |delta| at most 1 the offset leaves 0..tileWidth-1 by one pixel at most. One
			// subtraction or addition brings it back into range.
			if (pixelOffsetX >= tileWidth) {
				int outgoingCol = originCol + mapCols;
				for (int row = originRow; row < originRow + mapRows; row++) {
					enqueueTile(outgoingCol, row);
				}
				updateDirtyCount();

				pixelOffsetX -= tileWidth;
				originCol += deltaX;
				wrapCol += deltaX;
				// wrapCol stays within 0..mapCols-1 and marks the canvas column that maps to
				// originCol.
				if (wrapCol >= mapCols) {
					wrapCol -= mapCols;
				}
			}

			if (pixelOffsetX < 0) {
				// Here deltaX is -1, so the origin and wrap position step back by one.
				int incomingCol = originCol - 1;
				for (int row = originRow; row < originRow + mapRows; row++) {
					enqueueTile(incomingCol, row);
				}
				updateDirtyCount();

				pixelOffsetX += tileWidth;
				originCol += deltaX;
				wrapCol += deltaX;
				if (wrapCol < 0) {
					wrapCol += mapCols;
				}
			}
		}

		if (deltaY != 0) {
			pixelOffsetY += deltaY;
			cursorY += deltaY;

			if (pixelOffsetY >= tileHeight) {
				int outgoingRow = originRow + mapRows;
				for (int col = originCol; col < originCol + mapCols; col++) {
					enqueueTile(col, outgoingRow);
				}
				updateDirtyCount();

				pixelOffsetY -= tileHeight;
				originRow += deltaY;
				wrapRow += deltaY;
				if (wrapRow >= mapRows) {
					wrapRow -= mapRows;
				}
			}

			if (pixelOffsetY < 0) {
				int incomingRow = originRow - 1;
				for (int col = originCol; col < originCol + mapCols; col++) {
					enqueueTile(col, incomingRow);
				}
				updateDirtyCount();

				pixelOffsetY += tileHeight;
				originRow += deltaY;
				wrapRow += deltaY;
				if (wrapRow < 0) {
					wrapRow += mapRows;
				}
			}

		}

	}


	public static final void paint(Graphics target, int drawX, int drawY) {
		// Source starts one slot past the wrap position, plus the sub-tile offset. With wrapCol
		// 13, 14 columns and 16-pixel tiles: (14%14)*16 = 0.
		int srcX = ((wrapCol + 1) % mapCols) * tileWidth + pixelOffsetX;
		int srcY = ((wrapRow + 1) % mapRows) * tileHeight + pixelOffsetY;

		// Part of the view that lies before the canvas's right and bottom edges. The rest is
		// filled from the canvas start below.
		int width = mapPixelWidth - srcX;
		int height = mapPixelHeight - srcY;

		if (width > viewWidth) {
			width = viewWidth;
		}
		if (height > viewHeight) {
			height = viewHeight;
		}


		if (x820Backdrop || d600Backdrop) {
			target.setColor(0xABC2D8);
			target.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
		}

		if (!(x820Backdrop && GameState.state == GameState.PLAY && GameState.subState >= 0 && GameState.subState <= 9)
				&& !(d600Backdrop && GameState.state == GameState.PLAY && GameState.subState >= 0 && GameState.subState <= 9 && GameState.subState != 1 && GameState.subState != 3 && GameState.subState != 5 && GameState.subState != 7 && GameState.subState != 9)) {
			target.drawRegion(tileImage, srcX, srcY, width, height, 0, drawX, drawY, 0);
		}

		// Wrapped strips fill the gap. For example, a canvas 224 wide with srcX 200 and view 176
		// gives width 24 and remainder 152.
		int remainderX = viewWidth - width;
		int remainderY = viewHeight - height;

		if (width < viewWidth) {
			if (!(d600Backdrop && GameState.state == GameState.PLAY && GameState.subState == 5)) {
				target.drawRegion(tileImage, 0, srcY, remainderX, height, 0, drawX + width, drawY, 0);
			}
		}
		if (height < viewHeight) {
			if (!(x820Backdrop && GameState.state == GameState.PLAY && GameState.subState >= 0 && GameState.subState <= 9)
					&& !(d600Backdrop && GameState.state == GameState.PLAY && GameState.subState >= 0 && GameState.subState <= 9 && GameState.subState != 1 && GameState.subState != 3 && GameState.subState != 7 && GameState.subState != 9)) {
				target.drawRegion(tileImage, srcX, 0, width, remainderY, 0, drawX, drawY + height, 0);
			}
		}
		// Corner piece from the canvas origin when both axes wrap.
		if (width < viewWidth && height < viewHeight) {
			target.drawRegion(tileImage, 0, 0, remainderX, remainderY, 0, drawX + width, drawY + height, 0);
		}
	}
}
