/*
 * Loads a sprite sheet, made of a binary file of image regions and frames plus a PNG or JPEG image
 * with the same base name. It draws regions, frames and tiled fills from that data. Regions are
 * rectangles in the image, and each SpriteFrame built from the same stream draws an entry by
 * calling drawRegion for its parts. The hit-test methods compute a frame's anchored box,
 * optionally enlarge it to a minimum size, and compare it with a point taken from Main or from
 * GameCanvas's pointer state.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{

  /**
   * Null when neither image file could be loaded.
   */
  public Image image;

  /**
   * Parallel arrays indexed by region, holding the source x, y, width and height in the image.
   */
  int[]         regionX, regionY, regionW, regionH;

  SpriteFrame[] frames;

  public SpriteSheet(final String name)
  {
    try
    {
      final DataInputStream dis = new DataInputStream(ResourceLoader
          .openResource(name + ".bin"));

      // Regions must be read before frames, because SpriteFrame.load looks up region sizes while
      // computing its bounds.
      final short regionCount = dis.readShort();
      regionX = new int[regionCount];
      regionY = new int[regionCount];
      regionW = new int[regionCount];
      regionH = new int[regionCount];

      for (int r = 0; r < regionCount; r++)
      {
        regionX[r] = dis.readShort();
        regionY[r] = dis.readShort();
        regionW[r] = dis.readShort();
        regionH[r] = dis.readShort();
      }

      final short frameCount = dis.readShort();
      frames = new SpriteFrame[frameCount];
      for (int f = 0; f < frameCount; f++)
      {
        frames[f] = new SpriteFrame();
        frames[f].load(dis, this);
      }
      dis.close();
    }
    catch (final IOException e)
    {
      // Unreadable data file; the image is still loaded below.
    }
    // The image is loaded even after a data read error, in which case regions or frames may be
    // missing or only partly filled.
    image = loadImage(name);
  }

  public static final Image loadImage(final String name)
  {
    Image image = null;
    final String path = name + ".png";
    try
    {
      // The PNG is tried first and the JPEG only if the PNG fails. If both fail, the method prints
      // a message and returns null.
      image = Image.createImage(path);
    }
    catch (final IOException e)
    {
      final String jpgPath = name + ".jpg";
      try
      {
        image = Image.createImage(jpgPath);
      }
      catch (final IOException ex)
      {
        System.out.println(name + " - image not found");
      }
    }
    return image;
  }

  public final void drawRegion(final Graphics g, final int region, final int x,
      final int y, final int anchor)
  {

    final int drawX = alignX(region, x, anchor);
    final int drawY = alignY(region, y, anchor);
    // Alignment is already done, so the image is drawn with no transform and a top-left anchor at
    // the computed point.
    g.drawRegion(image, regionX[region], regionY[region], regionW[region],
        regionH[region], 0, drawX, drawY, 0);
  }

  public final void drawFrame(final Graphics g, final int frameIndex,
      final int x, final int y, final int anchor, final int entry)
  {
    frames[frameIndex].drawFrame(g, x, y, anchor, entry);
  }

  /**
   * Draws the frame when g is non-null and tests whether (px,py) lies in its box. A side shorter
   * than minSize is widened to minSize, and the bits in growAnchor choose which edge stays fixed.
   */
  public final boolean hitTestDraw(final Graphics g, final int frameIndex,
      final int x, final int y,
      final int anchor, final int entry,
      final int px, final int py,
      final int minSize, final int growAnchor)
  {
    final SpriteFrame f = frames[frameIndex];
    final int baseX = f.alignX(x, anchor);
    final int baseY = f.alignY(y, anchor);

    if (g != null)
    {
      // The frame is drawn at the already-aligned point with anchor 0, because SpriteFrame's
      // alignment leaves the point unchanged for anchor 0.
      frames[frameIndex].drawFrame(g, baseX, baseY, 0, entry);
    }

    // The box runs from the aligned point for the frame's width and height. Its left and top edges
    // are inclusive and its right and bottom edges exclusive.
    int left = baseX;
    int right = baseX + f.width;
    int top = baseY;
    int bottom = baseY + f.height;
    // Only a positive minSize enlarges the box, and only on a side shorter than it. If growAnchor
    // holds none of the matching bits, that side stays as it is.
    if (minSize > 0)
    {
      if (f.height < minSize)
      {
        if ((growAnchor & Graphics.BOTTOM) != 0)
        {
          top = bottom - minSize;
        }
        else if ((growAnchor & Graphics.TOP) != 0)
        {
          bottom = top + minSize;
        }
        else if ((growAnchor & Graphics.VCENTER) != 0)
        {
          // For example, height 10 with minSize 24 moves top up by 7, and bottom becomes top plus 24.
          top -= (minSize - f.height) >> 1;
          bottom = top + minSize;
        }
      }
      if (f.width < minSize)
      {
        // Of the horizontal bits, the first one found in the order left, right, centre decides
        // which edge moves.
        if ((growAnchor & Graphics.LEFT) != 0)
        {
          right = left + minSize;
        }
        else if ((growAnchor & Graphics.RIGHT) != 0)
        {
          left = right - minSize;
        }
        else if ((growAnchor & Graphics.HCENTER) != 0)
        {
          left -= (minSize - f.width) >> 1;
          right = left + minSize;
        }
      }
    }

    return px >= left && py >= top && px < right && py < bottom;
  }

  public final boolean hitTest(final int frameIndex, final int x, final int y,
      final int anchor, final int entry,
      final int px, final int py,
      final int minSize, final int growAnchor, final boolean leftOf)
  {
    final SpriteFrame f = frames[frameIndex];
    final int baseX = f.alignX(x, anchor);
    final int baseY = f.alignY(y, anchor);

    int left = baseX;
    int right = baseX + f.width;
    int top = baseY;
    int bottom = baseY + f.height;
    if (minSize > 0)
    {
      if (f.height < minSize)
      {
        if ((growAnchor & Graphics.BOTTOM) != 0)
        {
          top = bottom - minSize;
        }
        else if ((growAnchor & Graphics.TOP) != 0)
        {
          bottom = top + minSize;
        }
        else if ((growAnchor & Graphics.VCENTER) != 0)
        {
          top -= (minSize - f.height) >> 1;
          bottom = top + minSize;
        }
      }
      if (f.width < minSize)
      {
        if ((growAnchor & Graphics.LEFT) != 0)
        {
          right = left + minSize;
        }
        else if ((growAnchor & Graphics.RIGHT) != 0)
        {
          left = right - minSize;
        }
        else if ((growAnchor & Graphics.HCENTER) != 0)
        {
          left -= (minSize - f.width) >> 1;
          right = left + minSize;
        }
      }
    }

    // Unlike hitTestDraw, this checks whether the point lies beside the box within its vertical
    // span. With leftOf set it must be left of the left edge; otherwise it must be strictly right
    // of the right edge.
    if (leftOf)
    {
      return px < left && py >= top && py < bottom;
    }
    return py >= top && px > right && py < bottom;
  }

  public final boolean tapFrame(final Graphics g, final int frameIndex,
      final int x, final int y,
      final int anchor, final int entry,
      final int minSize, final int growAnchor)
  {
    // Main.anchorX and anchorY hold the point to test. On a hit they are set to Integer.MIN_VALUE,
    // so later tests in the same pass fail for any box at ordinary coordinates and the point is
    // used once.
    if (hitTestDraw(g, frameIndex, x, y, anchor, entry,
        Main.anchorX, Main.anchorY, minSize, growAnchor))
    {
      Main.anchorY = Integer.MIN_VALUE;
      Main.anchorX = Integer.MIN_VALUE;
      return true;
    }
    return false;
  }

  public final boolean tapPointer(final Graphics g, final int frameIndex,
      final int x, final int y,
      final int anchor, final int entry,
      final int minSize, final int growAnchor)
  {
    // Unlike tapFrame, this leaves the pointer state untouched, and a hit counts only while the
    // pointer is held. The frame is drawn either way when g is non-null.
    if (hitTestDraw(g, frameIndex, x, y, anchor, entry,
        GameCanvas.pointerX, GameCanvas.pointerY, minSize, growAnchor)
        && GameCanvas.pointerHeld)
    {
      return true;
    }
    return false;
  }

  // Copies the four values of the matching frame slot into out[0..3].
  public final void getFrameSlot(final int frameIndex, final int slot,
      final int variant, final short[] out)
  {
    frames[frameIndex].readSlot(slot, variant, out);
  }

  /**
   * Of the Graphics anchor bits only the centre, right and bottom ones move the point.
   * For example, a width of 20 centred at x 100 starts at 90.
   */
  private int alignX(final int r, final int x, final int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0)
    {
      return x - (regionW[r] >> 1);
    }
    if ((anchor & Graphics.RIGHT) != 0)
    {
      return x - regionW[r];
    }
    return x;
  }

  private int alignY(final int r, final int y, final int anchor)
  {
    if ((anchor & Graphics.VCENTER) != 0)
    {
      return y - (regionH[r] >> 1);
    }
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      return y - regionH[r];
    }
    return y;
  }

  public final int getRegionWidth(final int r)
  {
    return regionW[r];
  }

  public final int getRegionHeight(final int r)
  {
    return regionH[r];
  }

  /**
   * Tiles frame {@code frameIndex} from its anchored position at
   * ({@code x, y}) over {@code (width, height)}. A zero width or height
   * means one tile. The clip is reset to the screen afterwards.
   */
  public final void fillTiled(final Graphics g, final int frameIndex,
      final int x, final int y,
      final int width, final int height,
      final int anchor,
      final int entry)
  {
    final int tileWidth = frames[frameIndex].width;
    final int tileHeight = frames[frameIndex].height;
    int w = width;
    int h = height;
    if (w == 0)
      w = tileWidth;
    if (h == 0)
      h = tileHeight;

    final int startX = frames[frameIndex].alignX(x, anchor);
    final int startY = frames[frameIndex].alignY(y, anchor);

    // The clip cuts the last row and column of tiles at the requested right and bottom edges. For
    // example, a width of 50 with 16-wide tiles draws tiles at offsets 0, 16, 32 and 48, and the
    // last one is cut to 2 pixels.
    g.setClip(0, 0, startX + w, startY + h);
    final int endX = startX + w;
    final int endY = startY + h;
    for (int tx = startX; tx < endX; tx += tileWidth)
    {
      for (int ty = startY; ty < endY; ty += tileHeight)
      {
        // Tiles use anchor 0 because startX and startY are already aligned.
        drawFrame(g, frameIndex, tx, ty, 0, entry);
      }
    }
    // The clip is reset to GameCanvas.screenWidth and screenHeight, replacing any clip the caller
    // had set.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  public final int getFrameWidth(final int frameIndex)
  {
    return frames[frameIndex].width;
  }

  public final int getFrameHeight(final int frameIndex)
  {
    return frames[frameIndex].height;
  }

  public final int getFrameCount()
  {
    return frames.length;
  }

  public final int getEntryCount(final int frameIndex)
  {
    return frames[frameIndex].entryCount;
  }
}
