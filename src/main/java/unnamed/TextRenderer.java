/*
 * Draws text with FontLoader's glyph bitmaps. Each glyph is expanded into a shared ARGB buffer,
 * tinted row by row with a vertical gradient from colorFrom to colorTo, and drawn with
 * Graphics.drawRGB. drawString positions the text from the anchor bits and an estimated width, and
 * a '$' in the text toggles a flat highlight colour using the pair saved by setColors. The colour
 * state is static, so it carries over from one call to the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private static int alphaMask   = 0xFF000000;
    private static int spacing     = 1;
    private static int[] pixelBuffer;
    private static int colorFrom   = 0xD6EBFF;
    private static int colorTo     = 0x4488CC;
    private static int counter     = 0;
    private static int savedColorFrom;
    private static int savedColorTo;
    private static boolean colorSwapped;

    /**
     * With fontSize 16, bytesPerRow is 2 and the buffer holds 16 * 16 ints, reused as long as that
     * size holds. Bits are read most significant first, so bit 7 of a row's first byte is its
     * leftmost pixel. Clear bits become 0, which drawRGB with alpha processing draws as fully
     * transparent.
     */
    private static void drawGlyph(Graphics g, int fontSize, byte[] glyphData, int startX, int startY) {
        if (glyphData == null) return;

        int bytesPerRow = fontSize / 8;
        if (pixelBuffer == null || pixelBuffer.length != (bytesPerRow << 3) * fontSize) {
            pixelBuffer = new int[(bytesPerRow << 3) * fontSize];
        }

        int index = 0;
        for (int row = 0; row < fontSize; row++) {
            int rowColor = gradientColor(fontSize, row % fontSize);
            for (int byteIdx = 0; byteIdx < bytesPerRow; byteIdx++) {
                for (int bit = 0; bit < 8; bit++) {
                    if ((glyphData[row * bytesPerRow + byteIdx] & (128 >> bit)) != 0) {
                        pixelBuffer[index] = alphaMask | rowColor;
                    } else {
                        pixelBuffer[index] &= 0; // transparent
                    }
                    index++;
                }
            }
        }

        g.drawRGB(pixelBuffer, 0, bytesPerRow << 3, startX, startY, fontSize, fontSize, true);
    }

    /**
     * Walks the bytes and bits of each row in reverse, which flips the glyph horizontally: the
     * leftmost source pixel lands in the rightmost column.
     */
    private static void drawGlyphMirrored(Graphics g, int fontSize, byte[] glyphData, int startX, int startY) {
        if (glyphData == null) return;

        int bytesPerRow = fontSize / 8;
        if (pixelBuffer == null || pixelBuffer.length != (bytesPerRow << 3) * fontSize) {
            pixelBuffer = new int[(bytesPerRow << 3) * fontSize];
        }

        int index = 0;
        for (int row = 0; row < fontSize; row++) {
            int rowColor = gradientColor(fontSize, row % fontSize);
            for (int byteIdx = bytesPerRow - 1; byteIdx >= 0; byteIdx--) {
                for (int bit = 7; bit >= 0; bit--) {
                    if ((glyphData[row * bytesPerRow + byteIdx] & (128 >> bit)) != 0) {
                        pixelBuffer[index] = alphaMask | rowColor;
                    } else {
                        pixelBuffer[index] &= 0;
                    }
                    index++;
                }
            }
        }

        g.drawRGB(pixelBuffer, 0, bytesPerRow << 3, startX, startY, fontSize, fontSize, true);
    }

    public static void drawString(Graphics g, int unused, String text, int startX, int startY, int anchor) {
        if (text == null || text.equals("")) return;

        int drawY = startY;
        // The anchor bits match Graphics.HCENTER (1), VCENTER (2), RIGHT (8) and BOTTOM (32). The
        // vertical shifts assume a 16-pixel line, with half of it used for VCENTER.
        if ((anchor & 2) == 2) {
            drawY -= 8;
        } else if ((anchor & 32) == 32) {
            drawY -= 16;
        }

        // Width is estimated at 6 pixels for each character below 0x80 and 12 for any other. So
        // "A" plus one wide character is 18 pixels wide, and HCENTER moves the start left by 9.
        int textWidth = stringWidth(text, 12);
        int drawX = startX;
        if ((anchor & 1) == 1) {
            drawX -= textWidth / 2;
        } else if ((anchor & 8) == 8) {
            drawX -= textWidth;
        }

        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '$') {
                // '$' toggles between the highlight colour and the previous colours
                switch (chars[i]) {
                    case '$':
                        // The first '$' saves the current pair through setColors and switches to
                        // the flat highlight, and the next '$' restores the saved pair.
                        // colorSwapped is static, so an unmatched '$' leaves later strings
                        // highlighted.
                        if (colorSwapped) {
                            colorFrom = savedColorFrom;
                            colorTo = savedColorTo;
                        } else {
                            setColors(0xECC449, 0xECC449);
                        }
                        colorSwapped = !colorSwapped;
                        break;
                    default:
                        break;
                }
            } else {
                // A char is at most 65535, so only the char value 1 takes the mirrored path.
                if (chars[i] % 1000000 != 1) {
                    drawGlyph(g, FontLoader.fontSize, FontLoader.getGlyph(chars[i]), drawX, drawY);
                } else {
                    drawGlyphMirrored(g, FontLoader.fontSize, FontLoader.getGlyph(chars[i]), drawX, drawY);
                }

                drawX += charWidth(chars[i], 12);
            }
        }
    }

    public static void drawChar(Graphics g, int unused, char ch, int startX, int startY, int anchor) {
        int drawY = startY;
        if ((anchor & 2) == 2) {
            drawY -= 8;
        } else if ((anchor & 32) == 32) {
            drawY -= 16;
        }

        int drawX = startX;
        if ((anchor & 1) == 1) {
            // The offsets assume a 12-pixel-wide character, whatever ch is.
            drawX -= 6;
        } else if ((anchor & 8) == 8) {
            drawX -= 12;
        }

        if (ch % 1000000 != 1) {
            drawGlyph(g, FontLoader.fontSize, FontLoader.getGlyph(ch), drawX, drawY);
        } else {
            drawGlyphMirrored(g, FontLoader.fontSize, FontLoader.getGlyph(ch), drawX, drawY);
        }
    }

    private static int charWidth(char ch, int width) {
        if (ch == '$') return 0;
        return ch < 0x80 ? width / 2 : width;
    }

    private static int gradientColor(int steps, int stepIndex) {
        int rFrom = colorFrom >> 16 & 0xFF;
        int rTo   = colorTo   >> 16 & 0xFF;
        int gFrom = colorFrom >> 8  & 0xFF;
        int gTo   = colorTo   >> 8  & 0xFF;
        int bFrom = colorFrom       & 0xFF;
        int bTo   = colorTo         & 0xFF;

        return lerpChannel(steps, rFrom, rTo, stepIndex) << 16 |
               lerpChannel(steps, gFrom, gTo, stepIndex) << 8 |
               lerpChannel(steps, bFrom, bTo, stepIndex);
    }

    /**
     * The step is diff / steps in integer arithmetic, computed before scaling. For example, red
     * 214 to 68 over 16 rows gives a step of 146 / 16 = 9, so row 15 gets 214 - 135 = 79 and the
     * target is not reached. Equal ends return the start value, so a pair of equal colours gives a
     * flat fill.
     */
    private static int lerpChannel(int steps, int fromVal, int toVal, int index) {
        if (fromVal == toVal) return fromVal;
        int diff = fromVal > toVal ? fromVal - toVal : toVal - fromVal;
        int delta = (diff / steps) * index;
        return fromVal > toVal ? fromVal - delta : fromVal + delta;
    }

    /**
     * An exception stops the sum, and the width counted so far is returned.
     */
    private static int stringWidth(String text, int width) {
        int total = 0;
        try {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                total += charWidth(chars[i], width);
            }
        } catch (Exception ignored) {}
        return total;
    }

    /**
     * Only the immediately previous pair is kept, so two calls in a row lose the first pair.
     */
    public static void setColors(int fromColor, int toColor) {
        savedColorFrom = colorFrom;
        savedColorTo = colorTo;
        colorFrom = fromColor;
        colorTo = toColor;
    }
}
