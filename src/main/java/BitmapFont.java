/*
 * Draws and measures text either with the device's default font or with up to three bitmap glyph
 * pages, each a PNG strip plus a metrics resource read in the constructor. Every public method
 * checks useSystemFont first, so the glyph arrays are touched only in bitmap mode. drawText
 * measures the run, applies the anchor, then either cuts the text to fit a width and appends an
 * ellipsis by calling itself, or clips and slides it sideways by a scroll position. The clip
 * fields hold the Graphics clip only between saveClip and restoreClip within one scrolling draw.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
    private Image[] glyphImages;
    /**
     * Per page, the x position of each glyph in the strip image, built as a running sum of widths:
     * widths 5 and 3 give offsets 0, 5, 8.
     */
    private int[][] glyphOffsets;
    private byte[][] glyphWidths;
    /**
     * Per page, the characters in metrics order; indexOf on this string gives the glyph index used
     * with the offset and width arrays.
     */
    private String[] glyphChars;
    /**
     * Added after every glyph, the last one included; each page's metrics overwrite it, so the
     * value from the last page read is kept.
     */
    private int spacing;
    /**
     * Count of pages whose metrics were read to the end; every lookup searches pages 0 to
     * pageCount - 1.
     */
    private int pageCount;
    private boolean useSystemFont;
    private static String ellipsis = "...";
    /**
     * Cached in the constructor after the pages load, and subtracted from maxWidth in drawText to
     * leave room for the ellipsis.
     */
    private int ellipsisWidth;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public BitmapFont(MIDlet midlet, String basePath, boolean useSystemFont) {
        this.useSystemFont = useSystemFont;

        if (!this.useSystemFont) {
            pageCount = 0;
            glyphChars = new String[3];
            glyphImages = new Image[3];
            glyphOffsets = new int[3][];
            glyphWidths = new byte[3][];

            for (int page = 0; page < glyphImages.length; page++) {
                try {
                    // A page whose image fails to load jumps to the outer catch, so neither its
                    // characters nor pageCount are set.
                    glyphImages[page] = Image.createImage(new StringBuffer().append(basePath).append("font_")
                            .append(page).append(".png").toString());
                    StringBuffer charBuf = new StringBuffer();
                    DataInputStream data = new DataInputStream(ResourceLoader.openResource(new StringBuffer()
                            .append(basePath).append("font_").append(page).toString()));

                    try {
                        // The count is a signed byte, so a page holds at most 127 glyphs; the
                        // arrays get one extra slot for the end offset.
                        byte charCount = data.readByte();
                        spacing = data.readByte();
                        glyphOffsets[page] = new int[charCount + 1];
                        glyphWidths[page] = new byte[charCount + 1];

                        for (int idx = 0; idx < charCount; idx++) {
                            charBuf.append(data.readUTF());
                            glyphWidths[page][idx] = data.readByte();
                            glyphOffsets[page][idx + 1] = glyphOffsets[page][idx] + glyphWidths[page][idx];
                        }

                        data.close();
                        pageCount++;
                    } catch (IOException ioe) {
                    }

                    // Set even when the metrics read stops partway, holding the characters read so
                    // far, though pageCount was not raised.
                    glyphChars[page] = charBuf.toString();
                } catch (IOException ioe) {
                }
            }
        }

        // In system font mode this measures with the default font; in bitmap mode it needs the
        // pages already loaded above.
        ellipsisWidth = getStringWidth(ellipsis);
    }

    /**
     * Draws the whole string with no width limit and no scrolling.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, 0, text.length(), x, y, 0, anchor, -1);
    }

    public final void drawWrappedString(Graphics g, String text, int start, int length, int x, int y, int anchor) {
        drawText(g, text, start, length, x, y, 0, anchor, -1);
    }

    private void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns true only when the text is wider than maxWidth and scrollPos is zero or more,
     * meaning it was drawn clipped and shifted. maxWidth 0 means no limit; a negative scrollPos
     * truncates instead of scrolling.
     */
    public final boolean drawText(Graphics g, String text, int start, int length, int x, int y, int maxWidth, int anchor, int scrollPos) {
        int lineHeight = getLineHeight();
        boolean truncated = false;
        int drawX = 0;
        int end = start + length;
        int totalWidth = 0;
        int truncateIdx = start;
        int limit = Integer.MAX_VALUE;

        if (maxWidth != 0) {
            limit = maxWidth - ellipsisWidth;
        }

        boolean overflow = false;

        for (int i = start; i < end; i++) {
            // On the pages a space uses the width of the first glyph on page 0, whatever
            // character that is.
            if (useSystemFont) {
                totalWidth += Font.getDefaultFont().charWidth(text.charAt(i));
            } else if (text.charAt(i) != ' ') {
                for (int p = 0; p < pageCount; p++) {
                    int idx = glyphChars[p].indexOf(text.charAt(i));

                    if (idx >= 0) {
                        totalWidth += glyphWidths[p][idx] + spacing;
                        break;
                    }
                }
            } else {
                totalWidth += glyphWidths[0][0] + spacing;
            }

            // Records the first character whose running width passes maxWidth minus the ellipsis
            // width. Example: maxWidth 50, ellipsis 9, glyphs 10 wide with spacing: totals 10 to
            // 50 pass 41 at the fifth character, so four characters (40) plus the ellipsis (ending
            // at 49) are drawn.
            if (!overflow && totalWidth > limit) {
                overflow = true;
                truncateIdx = i;
                limit = totalWidth;
            }
        }

        if (maxWidth != 0) {
            if (totalWidth > maxWidth) {
                if (scrollPos < 0) {
                    truncated = true;
                    length = truncateIdx - start;
                }
            } else {
                // When the text fits, anchoring uses its own width rather than the box width.
                maxWidth = totalWidth;
            }
        } else {
            maxWidth = totalWidth;
        }

        // Only HCENTER, RIGHT, VCENTER and BOTTOM move the point; other anchor bits leave x and y
        // as the top left.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= maxWidth >> 1;
        }

        if ((anchor & Graphics.RIGHT) != 0) {
            x -= maxWidth;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }

        // False whenever maxWidth was 0 or the text fits, since maxWidth then equals totalWidth.
        boolean scrolling = scrollPos >= 0 && totalWidth > maxWidth;

        if (scrolling) {
            saveClip(g);
            g.setClip(x, y, maxWidth, lineHeight);
            int overflowAmt = totalWidth - maxWidth;
            int phase = 0;
            // Cycle: wait, slide left, wait, slide back
            int cycleLen = 40 + overflowAmt + 40 + overflowAmt;

            // Example with an overflow of 30: the cycle is 140; phases 0 to 39 hold still, 40 to
            // 69 slide left up to 30, 70 to 109 hold at 30, 110 to 139 slide back to 0.
            if ((phase = scrollPos % cycleLen) >= 40) {
                if ((phase -= 40) < overflowAmt) {
                    x -= phase;
                } else if ((phase -= overflowAmt) < 40) {
                    x -= overflowAmt;
                } else {
                    phase -= 40;
                    x -= overflowAmt - phase;
                }
            }
        }

        if (useSystemFont) {
            // x and y are already moved to the top left corner by the anchor.
            g.drawSubstring(text, start, length, x, y, Graphics.TOP | Graphics.LEFT);
            // drawX marks where the ellipsis starts after truncated text.
            drawX = x + Font.getDefaultFont().substringWidth(text, start, length);
        } else {
            drawX = x;
            int endIdx = start + length;

            for (int i = start; i < endIdx; i++) {
                if (text.charAt(i) != ' ') {
                    for (int p = 0; p < pageCount; p++) {
                        int idx = glyphChars[p].indexOf(text.charAt(i));

                        if (idx >= 0) {
                            // Copies the glyph's column of the strip at that page image's full
                            // height, while line height comes from page 0 only.
                            g.drawRegion(glyphImages[p], glyphOffsets[p][idx], 0, glyphWidths[p][idx],
                                    glyphImages[p].getHeight(), Sprite.TRANS_NONE, drawX, y, 0);
                            drawX += glyphWidths[p][idx] + spacing;
                            break;
                        }
                    }
                } else {
                    drawX += glyphWidths[0][0] + spacing;
                }
            }
        }

        if (truncated) {
            // The ellipsis is drawn with no limit and anchor 0, so it starts right after the last
            // drawn glyph.
            drawText(g, ellipsis, 0, ellipsis.length(), drawX, y, 0, 0, -1);
        }

        if (scrolling) {
            // Only the scrolling path changed the clip, so only it restores the saved one.
            restoreClip(g);
        }

        return scrolling;
    }

    public final int getLineHeight() {
        if (useSystemFont) {
            return Font.getDefaultFont().getHeight();
        }

        // Bitmap mode takes the height of page 0's image.
        return glyphImages[0].getHeight();
    }

    public final int getStringWidth(String text) {
        return getSubstringWidth(text, 0, text.length());
    }

    /**
     * Measures as drawText's first pass does: glyph width plus spacing per character, a space
     * counts as page 0's first glyph, and a character on no page adds nothing; spacing after the
     * last glyph is included.
     */
    public final int getSubstringWidth(String text, int start, int length) {
        if (useSystemFont) {
            return Font.getDefaultFont().substringWidth(text, start, length);
        }

        int totalWidth = 0;
        int end = start + length;

        for (int i = start; i < end; i++) {
            if (text.charAt(i) != ' ') {
                for (int p = 0; p < pageCount; p++) {
                    int idx = glyphChars[p].indexOf(text.charAt(i));

                    if (idx >= 0) {
                        totalWidth += glyphWidths[p][idx] + spacing;
                        break;
                    }
                }
            } else {
                totalWidth += glyphWidths[0][0] + spacing;
            }
        }

        return totalWidth;
    }

    /**
     * Returns the text unchanged in system font mode; otherwise each character that no loaded page
     * holds becomes '?'.
     */
    public final String filterText(String text) {
        if (useSystemFont) {
            return text;
        }

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                int p = 0;

                while (p < pageCount && glyphChars[p].indexOf(text.charAt(i)) < 0) {
                    p++;
                }

                // Only a character that no page holds is replaced.
                if (p == pageCount) {
                    // replace swaps every occurrence at once and keeps the length, so the index
                    // stays valid: "a€b€" becomes "a?b?" on the first hit.
                    text = text.replace(text.charAt(i), '?');
                }
            }
        }

        return text;
    }
}
