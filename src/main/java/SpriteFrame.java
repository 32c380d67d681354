/*
 * Loads one sprite frame's entries from a binary stream and draws them through its SpriteSheet.
 * Each entry is either a list of parts, four shorts each (x offset, y offset, region index,
 * flags), or a single index that redirects to another entry. Optional slot sets hold tagged
 * records of four values for each entry. Loading also computes the bounding box of all parts
 * across all entries, which alignX and alignY use to place an entry by a Graphics anchor. load
 * must run before any draw or slot lookup, and only after the sheet's region sizes are known.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame
{

  private SpriteSheet  sheet;
  private short[][] cells,
                                                         slots;

  public int    entryCount,
                                                         minX,
                                                         minY,
                                                         maxX,
                                                         maxY,
                                                         width,
                                                         height;

  public final void load(final DataInputStream dis, final SpriteSheet sheet)
  {
    this.sheet = sheet;
    // The extremes are seeded so that the first part sets all four bounds.
    minX = minY = Integer.MAX_VALUE;
    maxX = maxY = Integer.MIN_VALUE;
    try
    {

      entryCount = dis.readUnsignedShort();

      // A set high bit on the count means two extra bytes follow, which are skipped. The bit is
      // then cleared to leave the real count.
      if ((entryCount & 0x8000) != 0)
      {
        dis.skip(2);
        entryCount ^= 0x8000;
      }

      cells = new short[entryCount][];
      for (int part = 0; part < entryCount; part++)
      {
        int partSize = dis.readUnsignedShort();

        // A flagged size is a reference to another entry.
        if ((partSize & 0x8000) != 0)
        {
          cells[part] = new short[1];
          // Clearing the flag bit leaves the index of the entry that this one redirects to.
          cells[part][0] = (short) (partSize ^ 0x8000);
        }
        else
        {
          cells[part] = new short[partSize * 4];
          for (int pointer = 0; pointer < partSize; pointer++)
          {
            final int stride = pointer << 2;
            final short x = dis.readShort();
            final short y = dis.readShort();
            final short region = dis.readShort();
            final byte flags = dis.readByte();
            cells[part][stride + 0] = x;
            cells[part][stride + 1] = y;
            cells[part][stride + 2] = region;
            cells[part][stride + 3] = flags;

            if (x < minX)
            {
              minX = x;
            }
            if (y < minY)
            {
              minY = y;
            }
            // The region index is masked to 15 bits and the region's size is added to find the
            // part's far edge. For example, a part at x 4 with a 12-wide region raises maxX to at
            // least 16.
            final int bx = x + sheet.getRegionWidth(region & 0x7fff);
            final int by = y + sheet.getRegionHeight(region & 0x7fff);
            if (bx > maxX)
            {
              maxX = bx;
            }
            if (by > maxY)
            {
              maxY = by;
            }
          }
        }

      }
      // Width and height span all parts of all entries, so every entry is aligned with the same
      // box.
      width = maxX - minX;
      height = maxY - minY;

      // A non-zero byte announces slot data, with one set per entry. Otherwise slots stays null
      // and readSlot always clears its output.
      if (dis.readByte() != 0)
      {
        slots = new short[entryCount][];
        for (int slotSet = 0; slotSet < entryCount; slotSet++)
        {
          int slotSize = dis.readUnsignedShort();

          if ((slotSize & 0x8000) != 0)
          {
            slots[slotSet] = new short[1];
            slots[slotSet][0] = (short) (slotSize & 0x7fff);
          }
          else
          {
            // Each slot record is five shorts: the tag that readSlot matches, then the four values
            // it copies.
            slotSize *= 5;
            slots[slotSet] = new short[slotSize];
            for (int component = 0; component < slotSize; component += 5)
            {
              slots[slotSet][component + 0] = dis.readShort();
              slots[slotSet][component + 1] = dis.readShort();
              slots[slotSet][component + 2] = dis.readShort();
              slots[slotSet][component + 3] = dis.readShort();
              slots[slotSet][component + 4] = dis.readShort();
            }
          }
        }
      }
    }
    catch (final IOException e)
    {
      // On a read error, the frame keeps whatever was filled in so far.
      e.printStackTrace();
    }
  }

  public final int alignX(final int x, final int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0)
    {
      // Subtracting half the width and minX centres the box on x. For example, width 20 and minX
      // -5 centred at 100 give 95, so a part at offset -5 starts at 90. Left and top anchors
      // return the point unchanged, which places the entry origin there rather than the box edge.
      return x - (width >> 1) - minX;
    }
    if ((anchor & Graphics.RIGHT) != 0)
    {
      return x - width - minX;
    }
    return x;
  }

  public final int alignY(final int y, final int anchor)
  {
    if ((anchor & Graphics.VCENTER) != 0)
    {
      return y - (height >> 1) - minY;
    }
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      return y - height - minY;
    }
    return y;
  }

  /**
   * Draws the parts of entry {@code entry}; a one-element entry refers
   * to another entry. Negative values draw nothing.
   */
  public final void drawFrame(final Graphics g, final int x, final int y,
      final int anchor, final int entry)
  {
    if (entry < 0)
    {
      return;
    }
    final int buildX = alignX(x, anchor);
    final int buildY = alignY(y, anchor);
    short[] part;
    // The entry index wraps by the entry count. For example, entry 5 with 4 entries draws
    // entry 1.
    int partLen = (part = cells[entry % cells.length]).length;
    int ptr = 0;

    // Only one level of redirection is followed.
    if (partLen == 1)
    {
      final short redirect = part[ptr];
      partLen = (part = cells[redirect]).length;
    }

    while (ptr < partLen)
    {
      final short x_shift = part[ptr + 0];
      final short y_shift = part[ptr + 1];
      final short data = part[ptr + 2];
      // Parts are drawn in stored order with anchor 0, so later parts paint over earlier ones. The
      // flags short is not used here.
      sheet.drawRegion(g, data & 0x7fff, buildX + x_shift, buildY + y_shift, 0);
      ptr += 4;
    }
  }

  // Fills out[0..3] with the four values of the slot tagged {@code slot}.
  // Clears the buffer when the variant has no slot data or no match.
  public final void readSlot(final int slot, final int variant, final short[] out)
  {
    out[3] = 0;
    out[2] = 0;
    out[1] = 0;
    out[0] = 0;
    if (slots != null && variant >= 0 && variant < slots.length)
    {
      short[] data;
      int size = (data = slots[variant]).length;
      int ptr = 0;

      if (size == 1)
      {
        final short redirect = data[ptr];
        size = (data = slots[redirect]).length;
      }

      while (ptr < size)
      {
        // The first record with a matching tag wins, and the search stops there.
        if (data[ptr] == slot)
        {
          out[0] = data[ptr + 1];
          out[1] = data[ptr + 2];
          out[2] = data[ptr + 3];
          out[3] = data[ptr + 4];
          break;
        }
        ptr += 5;
      }
    }
  }

  // Draws only the parts whose index is listed in {@code visibleParts}.
  public final void drawMaskedParts(final Graphics g, final int x, final int y,
      final int anchor, final int entry,
      final int[] visibleParts)
  {

    if (entry < 0)
    {
      return;
    }
    final int buildX = alignX(x, anchor);
    final int buildY = alignY(y, anchor);
    short[] part;
    int partLen = (part = cells[entry % cells.length]).length;
    int ptr = 0;
    int currentSection = 0;

    if (partLen == 1)
    {
      final short redirect = part[ptr];
      partLen = (part = cells[redirect]).length;
    }

    while (ptr < partLen)
    {
      final short x_shift = part[ptr + 0];
      final short y_shift = part[ptr + 1];
      final short data = part[ptr + 2];

      boolean listed = false;
      // currentSection counts parts in stored order after redirection. Each part scans the whole
      // visibleParts list, so duplicate indices in it have no effect.
      for (int p = 0; p < visibleParts.length; p++)
      {
        if (visibleParts[p] == currentSection)
        {
          listed = true;
          break;
        }
      }
      if (listed)
      {

        sheet.drawRegion(g, data & 0x7fff, buildX + x_shift, buildY + y_shift, 0);
      }
      currentSection++;
      ptr += 4;
    }
  }
}
