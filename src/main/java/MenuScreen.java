/*
 * Shows one list menu at a time, using only static state. open resets every option and copies the
 * labels. The caller then adjusts fields such as excluded, subtitle, paged or hasBackground.
 * layout filters hidden items into visibleIndices and works out page and panel metrics for one of
 * two styles: a framed backdrop panel or a classic sprite list. paint draws the menu each frame
 * and turns taps and drags into Main.touchCommand or direct scrolling. handleCommand consumes
 * Main.command to move the selection or to close the menu, setting chosenItem and pendingKind and
 * clearing awaitingChoice. The last selection for each menuKind is kept in savedSelections.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One menu is active at a time, because every field is static and open overwrites the previous
 * menu's state.
 */
public final class MenuScreen {

	/** Menu UI type */
	public static byte menuKind;

	/** Last selected item per menu type */
	private static final int[] savedSelections = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** Sprite sheet used by classic list menus */
	public static SpriteSheet menuResource;

	/** Common UI sprite sheet */
	public static SpriteSheet iconSet;

	/** Prize icon sheets, six icons per sheet */
	public static SpriteSheet[] prizeSheets = new SpriteSheet[6];

	/** Visible item list after filtering */
	private static byte[] visibleIndices;

	/** Optional header text */
	public static String subtitle;

	/** Visible rows per page */
	private static int pageSize;

	/** First visible row */
	private static int pageStart;

	/** Selected list position */
	public static int selectedIndex;

	/** Last chosen item id or -1 */
	public static int chosenItem = -1;

	/** Menu input wait flag */
	public static boolean awaitingChoice;

	/** Backdrop style is active when true */
	private static boolean hasBackdrop;

	/** Items may have editable alternate names */
	private static boolean hasAltNames;

	/** Layout height budget */
	private static int availableHeight;

	/** Center list panel vertically */
	private static boolean centerList;

	/** Page label text */
	private static String pageLabel;

	/** Optional highlighted item flags */
	public static boolean[] highlighted;

	/** Optional selectable item flags */
	public static boolean[] selectable;

	/** Visible list strings */
	public static String[] items;

	/** Hidden item flags */
	public static boolean[] excluded;

	/** Whether each item uses alternate editable name */
	public static boolean[] useAltName;

	/** Alternate string storage */
	public static String[] altNames;

	/** Full-screen message mode text */
	public static String overlayText;

	/** Overlay message kind */
	public static byte pendingCommand;

	/** Softkey that closed the menu (0 left, 1 right), -1 otherwise */
	public static byte pendingKind;

	/** Full-screen background mode */
	public static boolean hasBackground;

	/** Enable paged list mode */
	public static boolean paged;

	/** Draw only the first tab column, centered */
	public static boolean wrapText;

	/** Slide-in vertical offset */
	private static int slideOffset = 256;

	/** Arrow y position helper */
	public static int cursorY;

	/** Scratch buffer for frame offsets */
	public static short[] iconPositions = new short[] { 0, 0, 0, 0 };

	/** Frame loop counter */
	public static int frameCounter;

	/** Current panel bounds */
	private static int listWidth;
	/**
	 * Left edge of the backdrop panel, set by layout so a panel of listWidth is centred on
	 * Main.centerX.
	 */
	private static int listX;
	/**
	 * Top of the backdrop panel; it starts just below iconSet frame 40 and is replaced by a
	 * vertically centred value when centerList is set.
	 */
	private static int listY;

	/** Cached inner list metrics */
	private static int contentY;
	/**
	 * Panel height: the rows plus the title, plus two rows for the scroll arrows when the list
	 * overflows, plus one row for the page label in paged mode.
	 */
	private static int contentHeight;
	/**
	 * Height of the rows alone (pageSize * itemHeight); the down arrow and the page label are
	 * placed just below it.
	 */
	private static int itemsHeight;
	/**
	 * Width of the left column of tab-separated labels, narrowed in layout according to menuKind
	 * and screen width.
	 */
	private static int textWidth;
	/**
	 * Row height in the backdrop layout: one and a half font lines, raised to two lines when that
	 * is below GameState.pointerLimit.
	 */
	private static int itemHeight;

	/** Scroll position of overflowing message text */
	public static int scrollOffset = 0;

	/** Open menu */
	public static final void open(byte kind, String labels[], boolean backdrop, boolean altNamesEnabled) {

		// menuKind later indexes savedSelections, which has 18 slots, so kind must lie in 0..17.
		menuKind = kind;
		Main.resetGameState();

		// The classic list sheet is loaded on first use and then kept for later menus.
		if (menuResource == null) {
			menuResource = new SpriteSheet("/menu");
		}

		// Stays true until handleCommand accepts the choice or handles a softkey.
		awaitingChoice = true;
		items = null;

		// A null labels array gives a message-only menu: overlay text still paints, while layout,
		// scroll and the list painting return early.
		if (labels != null) {
			items = new String[labels.length];
			int index = 0;
			while (index < labels.length) {
				items[index] = new String(labels[index]);
				index++;
			}
		}

		subtitle = null;
		hasBackdrop = backdrop;
		hasAltNames = altNamesEnabled;
		hasBackground = false;
		paged = false;

		// Reserves the taller of the top (44) and bottom (35) border frames: once with a backdrop,
		// twice otherwise.
		int frameHeight = Math.max(iconSet.getFrameHeight(44), iconSet.getFrameHeight(35));
		if (hasBackdrop) {
			availableHeight = Main.screenHeight - frameHeight;
		}
		else {
			availableHeight = Main.screenHeight - (frameHeight << 1);
		}

		centerList = true;
		pageLabel = null;
		overlayText = null;
		pendingCommand = -1;

		// With alternate names, each item gets a flag and a name slot that callers fill after
		// open; labels must then be non-null, because items.length is read.
		if (!hasAltNames) {
			useAltName = null;
		}
		else {
			useAltName = new boolean[items.length];
			altNames = new String[items.length];
		}

		// Every per-menu option goes back to its default here, so callers must set subtitle,
		// paged, hasBackground, excluded and similar fields after open and before layout.
		wrapText = false;
		highlighted = null;
		selectable = null;
		pageSize = 0;
		pageStart = 0;
		selectedIndex = 0;
		pendingKind = -1;
		chosenItem = -1;

		// All items start visible; callers hide items by setting entries to true before layout.
		if (items != null) {
			excluded = new boolean[items.length];
		}

		frameCounter = 0;

	}

	/** Lay out the menu */
	public static final void layout() {

		// With no items, the metrics from the previous layout are left as they were.
		if (items == null) {
			return;
		}

		// Two passes, one to count and one to fill, so visibleIndices has exactly one slot for
		// each non-excluded item, in item order.
		int visibleCount = 0;
		int index = 0;
		while (index < items.length) {
			if (!excluded[index]) {
				visibleCount++;
			}
			index++;
		}

		if (visibleCount == 0) {
			visibleIndices = null;
			return;
		}

		visibleIndices = new byte[visibleCount];
		int slot = 0;
		byte item = 0;
		while (item < items.length) {
			if (!excluded[item]) {
				visibleIndices[slot++] = item;
			}
			item++;
		}

		// A row is unselectable when its label is empty or starts with 'x'; paint skips that first
		// character when drawing. A null label also leaves the row unselectable.
		selectable = new boolean[visibleIndices.length];
		int row = 0;
		while (row < visibleIndices.length) {
			String label;
			if ((label = items[visibleIndices[row]]) != null) {
				selectable[row] = label.length() == 0 || label.charAt(0) == 'x' ? false : true;
			}
			row++;
		}

		// availableHeight comes from open (or from loadPrizes' own reduction), and this method
		// subtracts from it again here and in paged mode, so it expects that fresh value.
		int frameHeight = Math.max(iconSet.getFrameHeight(44), iconSet.getFrameHeight(35));
		if (hasBackdrop && hasBackground) {
			availableHeight -= frameHeight;
		}

		if (hasBackdrop) {
			// Example: with a font height of 12, itemHeight is 18; if pointerLimit were 20, then
			// 18 < 20 adds 6, giving 24.
			int fontHeight = (subtitle == null ? Main.mediumFont : Main.smallFont).getLineHeight();
			itemHeight = fontHeight + (fontHeight >> 1);
			if (itemHeight < GameState.pointerLimit) {
				itemHeight += fontHeight >> 1;
			}

			int titleHeight = subtitle == null ? 0 : Main.titleFont.getLineHeight();
			if (paged) {
				availableHeight -= itemHeight;
			}

			// Two rows are kept free for the scroll arrows. Example: budget 200, itemHeight 24, no
			// title: 200/24 = 8; 8*24+48 = 240 > 200, so 7; 168+48 = 216 > 200, so 6; 144+48 = 192
			// fits.
			pageSize = availableHeight / itemHeight;
			if (pageSize > visibleIndices.length) {
				pageSize = visibleIndices.length;
			}

			if (pageSize * itemHeight + (itemHeight << 1) + titleHeight > availableHeight) {
				do {
					pageSize--;
				}
				while (pageSize * itemHeight + (itemHeight << 1) + titleHeight > availableHeight);
			}

			// The panel spans the screen between the left (36) and right (41) border frames.
			listWidth = Main.screenWidth - iconSet.getFrameWidth(36) - iconSet.getFrameWidth(41);
			listX = Main.centerX - (listWidth >> 1);
			listY = iconSet.getFrameHeight(40);
			textWidth = listWidth - fontHeight - fontHeight - fontHeight;
			if (menuKind == 12) {
				if (Main.screenWidth < 130) {
					textWidth -= fontHeight << 1;
				}
				else if (Main.screenWidth < 180) {
					// Example: a font height of 12 subtracts 6 + 48 = 54 pixels here.
					textWidth -= (fontHeight >> 1) + (fontHeight << 2);
				}
				else if (Main.screenWidth < 250) {
					textWidth -= fontHeight << 2;
				}
				else {
					textWidth -= fontHeight << 2;
				}

			}
			else if (menuKind != 8 && menuKind != 17) {
				// By Java precedence this subtracts (fontHeight + fontHeight) >> 1, which is one
				// fontHeight.
				if (subtitle != null && subtitle.startsWith(Main.getProperty("TIMETABLE"))) {
					textWidth -= fontHeight + fontHeight >> 1;
				}
			}
			else if (Main.screenWidth < 130) {
				textWidth -= fontHeight << 1;
			}
			else if (Main.screenWidth < 180) {
				textWidth -= fontHeight << 1;
			}
			else if (Main.screenWidth < 250) {
				textWidth -= fontHeight << 2;
			}
			else {
				textWidth -= fontHeight << 1;
			}

			// Example: 10 visible rows, pageSize 6, itemHeight 24, no title: itemsHeight 144,
			// contentHeight 144 + 48 = 192, and contentY sits one row below listY, leaving space
			// for the up arrow.
			itemsHeight = pageSize * itemHeight;
			contentHeight = itemsHeight + titleHeight;
			if (pageSize < visibleIndices.length) {
				contentHeight += itemHeight << 1;
			}

			if (paged) {
				contentHeight += itemHeight;
			}

			if (centerList) {
				// Precedence makes this (screenHeight - contentHeight) >> 1, which centres the
				// panel vertically.
				listY = Main.screenHeight - contentHeight >> 1;
			}

			contentY = listY + titleHeight;
			if (pageSize < visibleIndices.length) {
				contentY += itemHeight;
			}
		}
		else {
			// Classic layout: the top margin is at least the height of header frame 6 and is
			// mirrored at the bottom. A leftover strip taller than a quarter row counts as one
			// more row. Example: screen 320, top 60, row 45: 200/45 = 4, remainder 20 > 11, so 5
			// rows.
			int top = Main.listTop < menuResource.frames[6].height ? menuResource.frames[6].height : Main.listTop;
			int rowHeight = menuResource.getFrameHeight(4);
			pageSize = (Main.screenHeight - top - top) / rowHeight;
			if (Main.screenHeight - top - top - pageSize * rowHeight > rowHeight >> 2) {
				pageSize++;
			}

			if (pageSize > visibleIndices.length) {
				pageSize = visibleIndices.length;
			}

		}

		// Restores the index last saved for this menuKind, or 0.
		restoreSelection();

		System.out.println(new StringBuffer().append("menuActive = ").append(selectedIndex).toString());
		// In the PLAY state or state 5, a backdrop menu always starts at the top. Otherwise, an
		// unselectable start row moves forward to the next selectable one; if none follows, the
		// index runs past the end and the checks below catch it.
		if (hasBackdrop && (GameState.state == GameState.PLAY || GameState.state == 5)) {
			selectedIndex = 0;
		}
		else if (!selectable[selectedIndex]) {
			int probe = selectedIndex;
			while (probe < selectable.length && !selectable[probe]) {
				selectedIndex++;
				probe++;
			}
		}

		// Paged mode moves pageStart in whole pages. Example: pageSize 6 and selection 13 give
		// pageStart 0, then 6, then 12.
		if (paged) {
			if (selectedIndex >= visibleIndices.length) {
				selectedIndex = pageStart;
			}

			if (selectedIndex >= pageStart + pageSize) {
				while (selectedIndex > pageStart + pageSize - 1) {
					pageStart += pageSize;
				}
			}

		}
		else {
			// Scrolling mode clamps the window to the list, then shifts it just enough to contain
			// the selection.
			if (pageStart + pageSize > visibleIndices.length) {
				pageStart = visibleIndices.length - pageSize;
			}

			if (selectedIndex >= visibleIndices.length) {
				selectedIndex = pageStart;
			}
			else if (selectedIndex < pageStart) {
				pageStart = selectedIndex;
			}
			else if (selectedIndex >= pageStart + pageSize) {
				pageStart = selectedIndex - pageSize + 1;
			}

		}
	}

	/** Paint active menu */
	public static final void paint(Graphics graphics) {

		// frameCounter animates the selected label and the tappable frames.
		frameCounter++;
		// An open text-input dialog replaces the menu completely.
		if (GameState.dialogOpen) {
			GameState.paintDialog(graphics);
			return;
		}

		if (hasBackground) {
			if (hasBackdrop) {
				iconSet.fillTiled(graphics, 46, 0, 0, Main.screenWidth, Main.screenHeight, 0, 0);
			}
			else {
				paintBackdrop(graphics, true);
			}
		}

		// Overlay mode draws a centred message instead of the list. pendingCommand 17 shows the
		// info dialog when arguments are queued; otherwise softkeys are drawn.
		if (overlayText != null) {
			if (hasBackdrop) {
				paintBorder(graphics, true);
			}

			paintCentered(graphics, overlayText, Main.centerY, false, Main.mediumFont, null);
			if (pendingCommand == 17) {
				if (GameState.dialogArgs.size() == 0) {
					paintSoftkeys(graphics);
					return;
				}

				paintInfoDialog(graphics);
			}
			else {
				paintSoftkeys(graphics);
			}

			return;
		}

		if (hasBackdrop) {
			if (items == null) {
				return;
			}

			BitmapFont font = subtitle == null ? Main.mediumFont : Main.smallFont;
			int halfWidth = listWidth >> 1;
			int fontHeight = font.getLineHeight();
			int halfItem = itemHeight >> 1;

			int y = contentY;
			if (subtitle != null) {
				Main.titleFont.drawString(graphics, subtitle, Main.centerX, listY, Graphics.HCENTER);
			}

			if (!hasBackground) {
				paintPanel(graphics, listX, listY, listWidth, contentHeight, true);
			}

			// For each row on the page, the touch is hit-tested first, then the background is
			// filled, then the text is drawn.
			for (int row = pageStart; row < visibleIndices.length && row < pageStart + pageSize; row++) {
				if (highlighted != null) {
					font = highlighted[visibleIndices[row]] ? Main.largeFont : Main.mediumFont;
				}

				// A tap inside the row while not dragging issues command 5 (accept) if the row is
				// already selected; on any other selectable row it moves the selection and plays a
				// sound.
				if (Main.anchorY > y && Main.anchorY < y + itemHeight && Main.anchorX > listX && Main.anchorX < listX + listWidth && !GameCanvas.dragging) {
					if (selectedIndex == row) {
						Main.touchCommand = 5;
					}
					else if (selectable != null && selectable[row]) {
						GameState.playSound(9, 1);
						selectedIndex = row;
					}
				}

				// The selected row gets a light fill. With a subtitle, the other rows alternate
				// between two blues by row parity.
				if (row == selectedIndex) {
					graphics.setColor(0xEEF2F6);
					graphics.fillRect(listX, y, listWidth, itemHeight);
				}
				else if (subtitle != null) {
					graphics.setColor((row & 1) == 0 ? 0x4D96D2 : 0x306FA3);
					graphics.fillRect(listX, y, listWidth, itemHeight);
				}

				String label;
				// The alternate name is used only when the item is flagged and the name is
				// non-empty; otherwise the original label is shown.
				if (hasAltNames && useAltName[visibleIndices[row]]) {
					label = altNames[visibleIndices[row]].length() != 0 ? altNames[visibleIndices[row]] : items[visibleIndices[row]];
				}
				else {
					label = items[visibleIndices[row]];
				}

				// disabled items carry a leading marker character that is skipped
				int skip;
				// Unselectable rows get a tint and are drawn from character index 1.
				if ((skip = selectable[row] ? 0 : 1) > 0) {
					graphics.setColor(0xC0C0FF);
					graphics.fillRect(listX, y + 1, listWidth, itemHeight - 2);
				}

				// Only the selected row passes frameCounter for animation; other rows pass -1.
				int animation = row == selectedIndex ? frameCounter : -1;
				// A label without a tab is drawn centred. With wrapText, only the text before the
				// first tab is drawn, centred. Otherwise the text before the tab goes in a left
				// column of textWidth, and the text up to the next tab is right-aligned.
				int tab = label.indexOf('\t');
				graphics.setColor(0);
				if (tab < 0) {
					if (Main.screenWidth < 130) {
						font.drawText(graphics, label, skip, label.length() - skip, listX + halfWidth, y + halfItem, listWidth - (fontHeight >> 2), Graphics.HCENTER | Graphics.VCENTER, animation);
					}
					else {
						font.drawText(graphics, label, skip, label.length() - skip, listX + halfWidth, y + halfItem, listWidth - fontHeight, Graphics.HCENTER | Graphics.VCENTER, animation);
					}

				}
				else if (wrapText) {
					font.drawText(graphics, label, skip, tab - skip, listX + halfWidth, y + halfItem, listWidth - fontHeight, Graphics.HCENTER | Graphics.VCENTER, animation);
				}
				else {
					font.drawText(graphics, label, skip, tab - skip, listX + 3, y + halfItem, textWidth, Graphics.VCENTER, animation);
					tab++;
					int nextTab;
					if ((nextTab = label.indexOf('\t', tab)) < 0) {
						nextTab = label.length();
					}

					// In the options state the second column is read as a number and shown as five
					// icons of frame 29. The frame 28 overlay is clipped to value/50 of the width.
					// Example: value 25 and iconStep 10 give meterWidth 50 and a 25-pixel clip, so
					// two and a half icons are filled.
					if (GameState.state == GameState.OPTIONS) {
						// five-icon meter; the overlay row is clipped to the value out of 50
						int value = Util.parseIntRange(label, tab, 1);
						int iconStep;
						int meterWidth = ((iconStep = iconSet.getFrameHeight(29)) << 2) + iconStep;
						int meterX;
						int iconX = meterX = listX + listWidth - meterWidth;
						for (int count = 0; count < 5; count++) {
							iconSet.drawFrame(graphics, 29, iconX, y + halfItem, Graphics.VCENTER, 0);
							iconX += iconStep;
						}

						int fillX = meterX;
						graphics.setClip(fillX, y, value * meterWidth / 50, itemHeight);
						for (int count = 0; count < 5; count++) {
							iconSet.drawFrame(graphics, 28, fillX, y + halfItem, Graphics.VCENTER, 0);
							fillX += iconStep;
						}

						// The clip is reset to the full screen so later drawing is not cut off.
						graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
					}
					else {
						font.drawWrappedString(graphics, label, tab, nextTab - tab, listX + listWidth - 3, y + halfItem, Graphics.RIGHT | Graphics.VCENTER);
					}

				}

				// When cursorY equals this row's index, it is replaced by the row's vertical
				// centre.
				if (row == cursorY) {
					cursorY = y + halfItem;
				}

				y += itemHeight;
			}

			// The up arrow sits above the first row while the list is scrolled; a tap moves up one
			// row.
			if (pageStart > 0) {
				int arrowY = contentY;
				if (menuResource.tapFrame(graphics, 1, Main.centerX, arrowY, Graphics.BOTTOM | Graphics.HCENTER, 0, GameState.pointerLimit, Graphics.BOTTOM | Graphics.HCENTER)) {
					moveSelection(-1);
				}
			}

			// The down arrow sits below the rows, one row lower in paged mode to leave space for
			// the page label.
			if (pageStart + pageSize < visibleIndices.length) {
				int arrowY = contentY + itemsHeight;
				if (paged) {
					arrowY += itemHeight;
				}

				if (menuResource.tapFrame(graphics, 0, Main.centerX, arrowY, Graphics.HCENTER, 0, GameState.pointerLimit, Graphics.TOP | Graphics.HCENTER)) {
					moveSelection(1);
				}
			}

			if (paged) {
				if (pageLabel == null) {
					updatePageLabel();
				}

				int labelY = contentY + itemsHeight;
				Main.smallFont.drawString(graphics, pageLabel, Main.centerX, labelY, Graphics.HCENTER);
				// In paged mode, a drag longer than Main.margin becomes a page command on the
				// dominant axis: a positive delta gives command 1 (forward a page) and a negative
				// one gives command 2.
				if (GameCanvas.dragging && GameCanvas.dragDistance > Main.margin) {
					int delta;
					if (Math.abs(delta = GameCanvas.dragDx) < Math.abs(GameCanvas.dragDy)) {
						delta = GameCanvas.dragDy;
					}

					if (Main.anchorX >= 0) {
						Main.touchCommand = delta > 0 ? 1 : 2;
					}
				}
			}
			else {
				// In scrolling mode, a vertical drag of more than two rows scrolls by one row.
				// dragDy is then zeroed, so each further step needs another two-row drag; dragging
				// down scrolls towards the top.
				int direction = 0;
				if (GameCanvas.dragging && pageSize < visibleIndices.length && Math.abs(GameCanvas.dragDy) > itemHeight << 1) {
					if (GameCanvas.dragDy > 0) {
						direction = -1;
					}
					else if (GameCanvas.dragDy < 0) {
						direction = 1;
					}

					if (direction != 0) {
						GameCanvas.dragDy = 0;
						scroll(direction);
					}
				}
			}
		}
		else {
			if (items == null) {
				return;
			}

			int top;
			// Slide-in: rows start slideOffset above their place. Each frame the offset loses an
			// eighth plus one (256, then 223, then 195 and so on) until it reaches 0. The field is
			// private and only decreases, so the slide happens once per run.
			int y = (top = Main.listTop < menuResource.frames[6].height ? menuResource.frames[6].height : Main.listTop) - slideOffset;
			if (slideOffset > 0) {
				slideOffset -= slideOffset >> 3;
				slideOffset--;
			}

			int bottom = Main.screenHeight - top;
			int rowHeight = menuResource.getFrameHeight(4);
			int row = pageStart;
			int direction = 0;
			// Rows stop at the bottom margin even when the page has more rows.
			for (; row < visibleIndices.length && row < pageStart + pageSize && y <= bottom; y += rowHeight, row++) {
				int drawY = y;
				// Rows above the header area are pinned to slideInTop while the list slides in.
				if (y < Main.slideInTop) {
					drawY = Main.slideInTop;
				}

				// Frame 5 marks the selected row, frame 4 a normal row and frame 3 an unselectable
				// one.
				int frame = row == selectedIndex ? 5 : 4;
				if (!selectable[row]) {
					frame = 3;
				}

				// getFrameSlot fills iconPositions; element 1 is used as the text's vertical
				// offset inside the row frame.
				menuResource.getFrameSlot(frame, 0, 0, iconPositions);
				short textOffset = iconPositions[1];
				// The frame is drawn and hit-tested together; a row reacts only to a fresh tap,
				// and clearing tapped makes one tap act only once.
				if (menuResource.hitTestDraw(graphics, frame, Main.centerX, drawY, Graphics.HCENTER, frameCounter, GameCanvas.pointerX, GameCanvas.pointerY, 0, 0) && GameCanvas.tapped) {
					if (selectedIndex == row) {
						Main.touchCommand = 5;
					}
					else if (selectable != null && selectable[row]) {
						selectedIndex = row;
					}

					GameCanvas.tapped = false;
				}

				int animation = row == selectedIndex ? frameCounter : -1;
				String label = items[visibleIndices[row]];
				int skip;
				if ((skip = selectable[row] ? 0 : 1) > 0) {
					graphics.setColor(0xC0C0FF);
					graphics.fillRect(listX, y + 1, listWidth, itemHeight - 2);
				}

				// The label is limited to three fifths of the width of the row frame.
				int labelWidth = menuResource.getFrameWidth(5) / 5 * 3;
				Main.mediumFont.drawText(graphics, label, skip, label.length() - skip, Main.centerX, drawY + textOffset, labelWidth, Graphics.HCENTER, animation);
			}

			// The drag scroll is worked out here but applied only after the header and footer
			// frames are drawn.
			if (GameCanvas.dragging && pageSize < visibleIndices.length && Math.abs(GameCanvas.dragDy) > rowHeight << 1) {
				if (GameCanvas.dragDy > 0) {
					direction = -1;
				}
				else if (GameCanvas.dragDy < 0) {
					direction = 1;
				}

			}

			// The header frame is drawn after the rows, so rows sliding in pass beneath it; the
			// footer frame goes at y, just after the last drawn row.
			menuResource.drawFrame(graphics, 6, Main.centerX, top, Graphics.BOTTOM | Graphics.HCENTER, 0);
			menuResource.drawFrame(graphics, 2, Main.centerX, y, Graphics.HCENTER, 0);
			if (direction != 0) {
				GameCanvas.dragDy = 0;
				scroll(direction);
			}

			if (pageStart > 0 && menuResource.tapFrame(graphics, 1, Main.centerX, top, Graphics.BOTTOM | Graphics.HCENTER, 0, GameState.pointerLimit, Graphics.BOTTOM | Graphics.HCENTER)) {
				moveSelection(-1);
			}

			// After the loop, row is the first row not drawn, so the down arrow appears only when
			// more rows follow.
			if (row < visibleIndices.length && menuResource.tapFrame(graphics, 0, Main.centerX, y, Graphics.HCENTER, 0, GameState.pointerLimit, Graphics.TOP | Graphics.HCENTER)) {
				moveSelection(1);
			}

		}

		// Softkeys are drawn last so they sit on top. In the PRIZES state only the right key
		// (frame 13) is drawn, and it issues command 7.
		if (hasBackground) {
			if (hasBackdrop) {
				paintBackdrop(graphics, false);
			}

			if (GameState.state != GameState.PRIZES) {
				paintSoftkeys(graphics);
				return;
			}

			if (iconSet.tapFrame(graphics, 13, Main.screenWidth - Main.softKeyInset, Main.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, frameCounter, GameState.pointerLimit, Graphics.BOTTOM | Graphics.RIGHT)) {
				Main.touchCommand = 7;
				return;
			}
		}
		else if ((menuKind == 15 || menuKind == 14) && iconSet.tapFrame(graphics, 30, Main.screenWidth, Main.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, frameCounter, GameState.pointerLimit, Graphics.BOTTOM | Graphics.RIGHT)) {
			Main.touchCommand = 7;
		}

	}

	/** Scroll the visible window by the given number of rows */
	private static void scroll(int delta) {

		// Clamps pageStart to 0..length-pageSize, then pulls the selection inside the window.
		// Example: 10 visible rows, pageSize 6, pageStart 4, selection 2: scroll(1) keeps
		// pageStart 4 and moves the selection to 4.
		if (items == null) {
			return;
		}

		pageStart += delta;
		if (pageStart < 0) {
			pageStart = 0;
		}

		if (pageStart + pageSize > visibleIndices.length) {
			pageStart = visibleIndices.length - pageSize;
		}

		if (selectedIndex >= visibleIndices.length) {
			selectedIndex = pageStart;
		}
		else if (selectedIndex < pageStart) {
			selectedIndex = pageStart;
		}
		else if (selectedIndex >= pageStart + pageSize) {
			selectedIndex = pageStart + pageSize - 1;
		}

	}

	/** Process command */
	public static final void handleCommand() {

		// While the input dialog is open, input goes to it; when input finishes, the text becomes
		// the selected item's alternate name and is also kept as GameState.lastInput.
		if (GameState.dialogOpen) {
			GameState.updateDialog();
			if (GameState.inputDone) {
				altNames[visibleIndices[selectedIndex]] = GameState.inputText;
				GameState.lastInput = GameState.inputText;
			}

			return;
		}

		// Command codes: 1 and 2 move a page forward or back, 3 and 4 move one row up or down, 5
		// accepts, 6 and 7 are the left and right softkeys, as issued by paintKeys.
		switch (Main.command) {
		case 1:
			moveSelection(pageSize);
			break;

		case 2:
			moveSelection(-pageSize);
			break;

		case 3:
			moveSelection(-1);
			break;

		case 4:
			moveSelection(1);
			break;

		case 5:
			GameState.playSound(10, 1);
			// By precedence, accept is ignored on an unselectable row or while an overlay message
			// is shown.
			if (selectable != null && !selectable[selectedIndex] || overlayText != null) {
				break;
			}

			// Items with an alternate name open text input instead of closing the menu.
			if (hasAltNames && useAltName[visibleIndices[selectedIndex]]) {
				GameState.startInput(altNames[visibleIndices[selectedIndex]]);
			}
			else {
				// chosenItem is an index into items, not the visible row number.
				chosenItem = visibleIndices[selectedIndex];
				saveSelection();

				awaitingChoice = false;
			}
			break;

		case 6:
			GameState.playSound(10, 1);
			Main.resetGameState();

			// The left softkey is also ignored on an unselectable row, after the sound and the
			// reset have already happened.
			if (selectable != null && !selectable[selectedIndex]) {
				break;
			}

			// With no list or no selection, the result is -1; pendingKind records which softkey
			// closed the menu.
			if (visibleIndices == null || selectedIndex == -1 || selectedIndex > visibleIndices.length) {
				chosenItem = -1;
			}
			else {
				chosenItem = visibleIndices[selectedIndex];
			}

			saveSelection();
			pendingKind = 0;
			awaitingChoice = false;
			break;

		case 7:
			// In state 14 the right softkey does nothing while pendingCommand is 20.
			if (GameState.state == 14 && pendingCommand == 20) {
				break;
			}

			GameState.playSound(10, 1);
			Main.resetGameState();

			if (visibleIndices == null || selectedIndex == -1 || selectedIndex > visibleIndices.length) {
				chosenItem = -1;
			}
			else {
				chosenItem = visibleIndices[selectedIndex];
			}

			saveSelection();
			pendingKind = 1;

			awaitingChoice = false;
			break;
		}

		// The command is cleared whichever branch ran, so each key press is handled only once.
		Main.command = 0;
	}

	/** Move selection pointer */
	private static void moveSelection(int delta) {

		if (items == null) {
			return;
		}

		// Forward moves are clamped to the last row, skip forward past unselectable rows, and stay
		// put if none remain. Backward moves are clamped to row 0 and skip backward in the same
		// way. The window then follows the selection: by whole pages in paged mode, and just
		// enough otherwise.
		int target = selectedIndex;
		if (delta > 0 && target + delta >= visibleIndices.length) {
			delta = visibleIndices.length - 1 - target;
		}

		if (delta > 0) {
			target += delta;
			if (selectable != null && !selectable[target]) {
				while (target < visibleIndices.length && !selectable[target]) {
					target++;
				}

				if (target >= visibleIndices.length) {
					target = selectedIndex;
				}
			}

			if (target >= pageStart + pageSize) {
				if (paged) {
					while (target > pageStart + pageSize - 1) {
						pageStart += pageSize;
					}

				}
				else {
					pageStart = target - pageSize + 1;
				}

			}

			selectedIndex = target;
		}

		// After a forward move delta is still positive, so only one of the two branches ever runs.
		if (delta < 0 && target + delta < 0) {
			delta = -target;
		}

		if (delta < 0) {
			int previous;
			// Example: 10 rows, pageSize 4, pageStart 4, selection 5, moveSelection(-4). The delta
			// is clamped to -5, so the new row is 0. Scrolling mode sets pageStart to 0; paged
			// mode steps it down by 4 to 0.
			if ((previous = target + delta) < pageStart && !paged) {
				pageStart = previous;
			}

			if (selectable != null && !selectable[previous]) {
				while (previous >= 0 && !selectable[previous]) {
					previous--;
				}

				if (previous < 0) {
					previous = selectedIndex;
				}
			}

			if (previous < pageStart) {
				if (paged) {
					while (previous < pageStart) {
						pageStart -= pageSize;
					}

				}
				else {
					pageStart = previous;
				}
			}

			selectedIndex = previous;
		}

		// The sound and the page-label refresh happen even when the selection did not change.
		GameState.playSound(9, 1);
		updatePageLabel();

	}

	/** Refresh paged menu page label */
	private static void updatePageLabel() {

		if (!paged) {
			return;
		}

		// Example: pageStart 6, pageSize 6, 14 visible rows give page 2 of (14+5)/6 = 3; pageSize
		// must be non-zero.
		pageLabel = new StringBuffer().append(Main.getProperty("PAGE")).append(' ').append(pageStart / pageSize + 1).append('/').append((visibleIndices.length + pageSize - 1) / pageSize).toString();
	}

	/** Save selection index for menu type */
	private static void saveSelection() {

		if (items == null) {
			return;
		}

		if (items.length == 0) {
			return;
		}

		// One slot per menuKind, so reopening a menu of the same kind restores this row.
		savedSelections[menuKind] = selectedIndex;
	}

	/** Restore selection for menu type */
	private static void restoreSelection() {

		if (items == null) {
			return;
		}

		if (items.length == 0) {
			return;
		}

		// Kind 0 always starts at the top.
		if (menuKind == 0) {
			selectedIndex = 0;
			return;
		}

		selectedIndex = savedSelections[menuKind];
		// A saved row beyond the current visible count falls back to 0.
		if (selectedIndex >= visibleIndices.length) {
			selectedIndex = 0;
		}

	}

	/** Paint big common backdrop sheet */
	public static final void paintBackdrop(Graphics graphics, boolean fill) {

		// The same frame numbers (44, 36, 35, 41, 40, 39) size the list panel in layout and the
		// prize card in paintSelectedItem.
		if (fill) {
			iconSet.fillTiled(graphics, 46, 0, 0, Main.screenWidth, Main.screenHeight, 0, 0);
		}

		// Edges are tiled first and corners and centre ornaments are drawn over them, so the joins
		// are covered.
		iconSet.fillTiled(graphics, 44, 0, 0, Main.screenWidth, 0, 0, 0);
		iconSet.fillTiled(graphics, 36, 0, 0, 0, Main.screenHeight, 0, 0);
		iconSet.fillTiled(graphics, 35, 0, Main.screenHeight, Main.screenWidth, 0, 0, 0);
		iconSet.fillTiled(graphics, 41, Main.screenWidth, 0, 0, Main.screenHeight, 0, 0);
		iconSet.drawFrame(graphics, 38, 0, 0, 0, 0);
		iconSet.drawFrame(graphics, 43, Main.screenWidth, 0, 0, 0);
		iconSet.drawFrame(graphics, 37, 0, Main.screenHeight, 0, 0);
		iconSet.drawFrame(graphics, 42, Main.screenWidth, Main.screenHeight, 0, 0);
		iconSet.drawFrame(graphics, 40, Main.centerX, 0, Graphics.HCENTER, 0);
		iconSet.drawFrame(graphics, 39, Main.centerX, Main.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, 0);
	}

	/** Paint full-screen border set */
	private static void paintBorder(Graphics graphics, boolean fill) {

		// Same structure as paintBackdrop but with frames 15 to 23; used behind overlay text in
		// backdrop mode.
		if (fill) {
			iconSet.fillTiled(graphics, 15, 0, 0, Main.screenWidth, Main.screenHeight, 0, 0);
		}

		iconSet.fillTiled(graphics, 18, 0, 0, Main.screenWidth, 0, 0, 0);
		iconSet.fillTiled(graphics, 16, 0, 0, 0, Main.screenHeight, 0, 0);
		iconSet.fillTiled(graphics, 23, 0, Main.screenHeight, Main.screenWidth, 0, Graphics.BOTTOM, 0);
		iconSet.fillTiled(graphics, 17, Main.screenWidth, 0, 0, Main.screenHeight, Graphics.RIGHT, 0);
		iconSet.drawFrame(graphics, 19, 0, 0, 0, 0);
		iconSet.drawFrame(graphics, 22, Main.screenWidth, 0, Graphics.RIGHT, 0);
		iconSet.drawFrame(graphics, 20, 0, Main.screenHeight, Graphics.BOTTOM, 0);
		iconSet.drawFrame(graphics, 21, Main.screenWidth, Main.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
	}

	/** Paint framed panel */
	public static final void paintPanel(Graphics graphics, int x, int y, int width, int height, boolean fill) {

		// Panels shorter than the two corner frames grow to that height around the same centre.
		// Example: minimum 20, height 12 moves y up 4 and sets the height to 20.
		int minHeight = iconSet.getFrameHeight(3) + iconSet.getFrameHeight(2);
		if (height < minHeight) {
			y -= (minHeight - height) / 2;
			height = minHeight;
		}

		if (fill) {
			graphics.setColor(0xABC2D8);
			graphics.fillRect(x, y, width, height);
		}

		// The side edges start and end half a corner height inside, so the corner frames cover
		// their ends.
		int topInset = iconSet.getFrameHeight(3) >> 1;
		int bottomInset = iconSet.getFrameHeight(2) >> 1;
		iconSet.fillTiled(graphics, 7, x, y, width, 0, 0, 0);
		iconSet.fillTiled(graphics, 1, x, y + topInset, 0, height - bottomInset - topInset, 0, 0);
		iconSet.fillTiled(graphics, 0, x, y + height, width, 0, 0, 0);
		iconSet.fillTiled(graphics, 4, x + width, y + topInset, 0, height - bottomInset - topInset, 0, 0);
		iconSet.drawFrame(graphics, 3, x, y, 0, 0);
		iconSet.drawFrame(graphics, 6, x + width, y, 0, 0);
		iconSet.drawFrame(graphics, 2, x, y + height, 0, 0);
		iconSet.drawFrame(graphics, 5, x + width, y + height, 0, 0);

	}

	/** Paint centered and optionally scrolled message text */
	public static final void paintCentered(Graphics graphics, String text, int centerY, boolean framed, BitmapFont font, SpriteSheet icons) {

		int margin = Main.margin;
		int width = Main.screenWidth - margin - margin;
		// Narrow screens base the text width on frame 1 width instead of the margin.
		if (Main.screenWidth <= 130) {
			width = Main.screenWidth - (iconSet.getFrameWidth(1) << 1) - 6;
		}

		int x = Main.centerX - (width >> 1);
		// A first pass with null graphics only measures; the returned y is the block height
		// because the pass starts at 0.
		int height = measureOrDrawText(null, text, margin, 0, width, icons, font);
		int y = centerY - (height >> 1);
		if (framed) {
			paintPanel(graphics, x, y, width, height, true);
		}

		int top = iconSet.getFrameHeight(40);
		// When the block would start above the top border, it scrolls instead: it is drawn at the
		// value before the decrement and jumps back to the bottom once fully past the top, clipped
		// between the top and bottom border frames.
		if (y < top) {
			// text taller than the screen scrolls upwards and wraps around
			int scrollY = scrollOffset;
			if (--scrollOffset < top - height) {
				scrollOffset = Main.screenHeight - top;
			}

			graphics.setClip(0, top, Main.screenWidth, Main.screenHeight - top - iconSet.getFrameHeight(39));
			measureOrDrawText(graphics, text, x, scrollY, width, icons, font);
			graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
		}
		else {
			measureOrDrawText(graphics, text, x, y, width, icons, font);
		}

	}

	/** Measure or draw wrapped text block */
	public static final int measureOrDrawText(Graphics graphics, String text, int x, int y, int width, SpriteSheet icons, BitmapFont font) {

		// The widest possible clip range means every line is drawn, or with null graphics only
		// measured.
		return drawWrappedText(graphics, text, x, y, width, icons, Integer.MIN_VALUE, Integer.MAX_VALUE, font);
	}

	/** Measure or draw wrapped text with clipping and symbol markers */
	public static final int drawWrappedText(Graphics graphics, String text, int x, int y, int width, SpriteSheet icons, int clipTop, int clipBottom, BitmapFont font) {

		int lineHeight = font.getLineHeight();
		int length = text.length();
		int pos = 0;
		while (pos < length) {
			// One leading newline is consumed, then leading spaces, so a break character is not
			// drawn at the start of the next line.
			if (text.charAt(pos) == '\n') {
				pos++;
			}

			while (pos < length && text.charAt(pos) == ' ') {
				pos++;
			}

			// a backslash followed by a number embeds a symbol from the icon sheet
			if (pos < length && text.charAt(pos) == '\\') {
				pos++;
				int symbol = Util.parseIntAt(text, pos);
				pos = Util.skipDigits(text, pos);
				if (icons != null) {
					int symbolWidth = icons.getFrameWidth(symbol);
					if (graphics != null) {
						if (icons == GameState.symbolSheet && symbol == 5) {
							icons.drawFrame(graphics, symbol, x + (width >> 1), y, Graphics.HCENTER, 0);
						}
						else {
							icons.drawFrame(graphics, symbol, x + (width >> 1) - (symbolWidth >> 1), y, 0, 0);
						}
					}

					y += icons.getFrameHeight(symbol);
				}
				continue;
			}

			int lineEnd = pos;
			int lineWidth = 0;
			int scan;
			// Adds character widths until the line width is reached, remembering the last space or
			// newline as the break point. Example: width 50, 6-pixel characters, "hello world":
			// the scan stops at index 8 (54 pixels) and breaks at the space at index 5.
			for (scan = pos; scan < length && (lineWidth += font.getSubstringWidth(text, scan, 1)) < width; scan++) {
				if (text.charAt(scan) == '\n') {
					lineEnd = scan;
					break;
				}

				if (text.charAt(scan) == ' ') {
					lineEnd = scan;
				}
			}

			// With no break point (a word wider than the line) or with the rest of the text
			// fitting, the line ends where the scan stopped.
			if (pos == lineEnd || scan >= length) {
				lineEnd = scan;
			}

			// Only lines overlapping clipTop..clipBottom are drawn, but y always advances, so
			// measuring and drawing give the same height.
			if (graphics != null && y + lineHeight > clipTop && y < clipBottom) {
				font.drawWrappedString(graphics, text, pos, lineEnd - pos, x + (width >> 1), y, Graphics.HCENTER);
			}

			y += lineHeight;
			pos = lineEnd;
		}

		return y;
	}

	/** Paint left and right softkeys */
	public static final void paintSoftkeys(Graphics graphics) {

		paintKeys(graphics, 12, 13);
	}

	/** Paint custom softkey labels */
	public static final void paintKeys(Graphics graphics, int leftFrame, int rightFrame) {

		// The left key raises command 6 and the right key command 7, which handleCommand treats as
		// the two softkeys.
		if (iconSet.tapFrame(graphics, leftFrame, Main.softKeyInset, Main.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, frameCounter, GameState.pointerLimit, Graphics.BOTTOM | Graphics.LEFT)) {
			Main.touchCommand = 6;
		}

		if (iconSet.tapFrame(graphics, rightFrame, Main.screenWidth - Main.softKeyInset, Main.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, frameCounter, GameState.pointerLimit, Graphics.BOTTOM | Graphics.RIGHT)) {
			Main.touchCommand = 7;
		}

	}

	/** Paint only the left softkey */
	public static final void paintLeftKey(Graphics graphics) {

		if (iconSet.tapFrame(graphics, 12, Main.softKeyInset, Main.screenHeight, Graphics.BOTTOM | Graphics.HCENTER, frameCounter, GameState.pointerLimit, Graphics.BOTTOM | Graphics.LEFT)) {
			Main.touchCommand = 6;
		}

	}

	/** Paint info dialog box from pending args */
	public static final boolean paintInfoDialog(Graphics graphics) {

		// Nothing is drawn during PLAY substate 0 or when no arguments are queued; the return
		// value tells the caller whether the dialog was shown.
		if (GameState.state == GameState.PLAY && GameState.subState == 0 || GameState.dialogArgs.size() == 0) {
			return false;
		}

		GameState.argIndex = 0;
		// Four queued arguments are read: title, body, footer and an icon sheet for embedded
		// symbols in the body.
		String title = (String) GameState.dialogArgs.elementAt(0);
		String body = (String) GameState.dialogArgs.elementAt(1);
		String footer = (String) GameState.dialogArgs.elementAt(2);
		SpriteSheet icons = (SpriteSheet) GameState.dialogArgs.elementAt(3);
		int margin = Main.margin;
		int width = Main.screenWidth - margin - margin;
		int x = Main.centerX - (width >> 1);
		int titleHeight = measureOrDrawText(null, title, margin, 0, width, null, Main.smallFont);
		int bodyHeight;
		// On narrow screens, a body wider than the line gets two spaces after each dash, giving
		// the wrapper break points.
		if (Main.screenWidth < 130) {
			int dash = body.indexOf('-');
			if (dash > 0 && Main.largeFont.getStringWidth(body) > width) {
				body = Util.replaceSubstring(body, "-", "-  ");
			}

			bodyHeight = measureOrDrawText(null, body, margin, 0, width, icons, Main.largeFont);
		}
		else {
			bodyHeight = measureOrDrawText(null, body, margin, 0, width, icons, Main.largeFont);
		}

		// All three blocks are measured first so the panel can be centred; they are then drawn
		// stacked inside it.
		int totalHeight = titleHeight + bodyHeight + measureOrDrawText(null, footer, margin, 0, width, null, Main.smallFont);
		int y = Main.centerY - (totalHeight >> 1);
		paintPanel(graphics, x, y, width, totalHeight, true);
		measureOrDrawText(graphics, title, x, y, width, null, Main.smallFont);
		int bodyY = y + titleHeight;
		measureOrDrawText(graphics, body, x, bodyY, width, icons, Main.largeFont);
		measureOrDrawText(graphics, footer, x, bodyY + bodyHeight, width, null, Main.smallFont);
		return true;
	}

	/** Paint vertical scrollbar meter */
	public static final void paintScrollbar(Graphics graphics, int right, int y, int height, int position, int total) {

		int x = right - iconSet.getFrameWidth(9);
		iconSet.fillTiled(graphics, 8, x, y, 0, height, 0, 0);
		iconSet.drawFrame(graphics, 9, x, y, 0, frameCounter);
		iconSet.drawFrame(graphics, 10, x, y + height, Graphics.BOTTOM, frameCounter);
		int topHeight = iconSet.getFrameHeight(9);
		int bottomHeight = iconSet.getFrameHeight(10);
		// The thumb moves over the track left after the caps and the thumb itself. Example: height
		// 100, caps 10 each, thumb 8: track 72, so position 5 of 10 gives 36. total must be
		// non-zero.
		int thumbOffset = position * (height - iconSet.getFrameHeight(11) - topHeight - bottomHeight) / total;
		iconSet.drawFrame(graphics, 11, x, y + topHeight + thumbOffset, 0, frameCounter);
	}

	/** Paint selected prize details card */
	public static final void paintSelectedItem(Graphics graphics) {

		int x = iconSet.getFrameWidth(36);
		// The card fills the space below the list budget, between the side borders, down to the
		// bottom border.
		int y = iconSet.getFrameHeight(44) + availableHeight;
		int width = Main.screenWidth - iconSet.getFrameWidth(36) - iconSet.getFrameWidth(41);
		int height = Main.screenHeight - y - iconSet.getFrameHeight(35);
		paintPrizeItem(graphics, visibleIndices[selectedIndex], x, y, width, height);
	}

	/** Load prize sheets and prize list menu state */
	public static final void loadPrizes() {

		// Prize i uses sheet i/6 and frame i%6, so 31 prizes need six sheets, each loaded once.
		String[] labels = new String[31];
		int prize = 0;
		while (prize < labels.length) {
			int sheet;
			if (prizeSheets[sheet = prize / 6] == null) {
				prizeSheets[sheet] = new SpriteSheet(new StringBuffer().append("/prises").append(sheet + 1).toString());
			}

			prize++;
		}

		boolean[] unlocked = new boolean[labels.length];
		int cardHeight = 0;
		int width = Main.screenWidth - iconSet.getFrameWidth(36) - iconSet.getFrameWidth(41);
		prize = 0;
		while (prize < labels.length) {
			labels[prize] = Main.getProperty(new StringBuffer().append("PR").append(prize).toString());
			// Bit n of unlockedMask unlocks prize n; unlocked items are drawn in the large font
			// through highlighted.
			unlocked[prize] = (GameState.unlockedMask & 1 << prize) != 0;
			// Each card is measured without drawing to find the tallest, so the list can leave
			// room for it.
			cardHeight = Math.max(cardHeight, paintPrizeItem(null, prize, 0, 0, width, Main.screenHeight));
			prize++;
		}

		cardHeight -= Main.mediumFont.getLineHeight();
		// excluded and the other options are set after open, which resets them, and before layout.
		open((byte) 6, labels, true, false);
		hasBackground = true;
		highlighted = unlocked;
		availableHeight -= cardHeight;
		centerList = false;
		// Items 5 to 7 are hidden when SMS is enabled.
		if (GameState.smsEnabled) {
			excluded[5] = true;
			excluded[6] = true;
			excluded[7] = true;
		}

		// Item 29 is hidden unless the SMS2NUMBER property has at least two characters.
		if (Main.getPropertyOr("SMS2NUMBER", null) == null || Main.getPropertyOr("SMS2NUMBER", "").length() < 2) {
			excluded[29] = true;
		}

		layout();
	}

	/** Paint or measure one prize card */
	private static int paintPrizeItem(Graphics graphics, int prize, int x, int y, int width, int height) {

		// Padding shrinks on short screens: 8 pixels, 4 at a height of 240 or less, and 1 at 130
		// or less.
		int padding = 8;
		if (Main.screenHeight <= 240) {
			padding = 4;
		}

		if (Main.screenHeight <= 130) {
			padding = 1;
		}

		int left = x + padding;
		int top = y + padding;
		int innerHeight = height - (padding + padding);
		int innerWidth = width - (padding + padding);
		SpriteSheet sheet = prizeSheets[prize / 6];
		int icon = prize % 6;
		int iconHeight = 0;
		// The icon is drawn at the left, vertically centred, and the text column narrows by its
		// width; a missing sheet leaves the full width for text.
		if (sheet != null) {
			if (graphics != null) {
				sheet.drawFrame(graphics, icon, left, top + (innerHeight >> 1), Graphics.VCENTER, 0);
			}

			int iconWidth = sheet.getFrameWidth(icon);
			iconHeight = sheet.getFrameHeight(icon);
			left += iconWidth;
			innerWidth -= iconWidth;
		}

		// The text is measured first so it can then be drawn vertically centred in the padded
		// area; with null graphics nothing is drawn.
		int textHeight = measureOrDrawText(null, GameState.formatPrizeText(Main.getProperty(new StringBuffer().append("PD").append(prize).toString()), prize), 0, 0, innerWidth, null, Main.largeFont);
		measureOrDrawText(graphics, GameState.formatPrizeText(Main.getProperty(new StringBuffer().append("PD").append(prize).toString()), prize), left, top + (innerHeight - textHeight >> 1), innerWidth, null, Main.largeFont);
		// The result is the card height: the taller of text and icon, plus padding on both sides.
		return Math.max(textHeight, iconHeight) + padding + padding;
	}

	/** Paint background and overlay message only */
	public static final void paintSimple(Graphics graphics) {

		// Same background and overlay handling as the start of paint, without the list or
		// softkeys.
		frameCounter++;
		if (GameState.dialogOpen) {
			GameState.paintDialog(graphics);
			return;
		}

		if (hasBackground) {
			if (hasBackdrop) {
				iconSet.fillTiled(graphics, 46, 0, 0, Main.screenWidth, Main.screenHeight, 0, 0);
			}
			else {
				paintBackdrop(graphics, true);
			}
		}

		if (overlayText != null) {
			if (hasBackdrop) {
				paintBorder(graphics, true);
			}

			paintCentered(graphics, overlayText, Main.centerY, false, Main.mediumFont, null);
			return;
		}
	}

	/** Clear saved selection for a given menu type */
	public static final void clearSelection(int kind) {

		// The next menu of this kind starts at row 0.
		savedSelections[kind] = 0;
	}
}
