/*
 * Static helpers for the game: random numbers, readers for big-endian data resources that start
 * with two shorts giving row and column counts, image loading, clipped drawing of image regions
 * and digit strips, hit tests between animation boxes, and line wrapping on a 12-pixel grid.
 * screenWidth and screenHeight start at 0 and must be set before drawing, since every clipped draw
 * ends by resetting the clip to that full-screen rectangle. The loaders print the exceptions they
 * catch and return whatever array they had built, which may be null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
   public static final Font font;
   public static final Font defaultFont;
   public static int screenWidth;
   public static int screenHeight;
   public static int cellWidth;
   public static int cellHeight;
   private static Random random;
   private static int counter;
   /**
    * Transform values passed to Graphics.drawRegion; drawTransformedRegion sorts them by whether
    * the drawn region keeps its width and height.
    */
   public static int flipX;
   public static int flipY;
   public static int rotate270;
   public static int rotate180;
   public static int rotate90;
   private static int rotate90Mirror;
   private static int rotate270Mirror;

   static {
      font = Font.getFont(64, 0, 16);
      defaultFont = Font.getDefaultFont();
      font.stringWidth("E");
      screenWidth = 0;
      screenHeight = 0;
      cellWidth = 24;
      cellHeight = 24;
      random = new Random();
      counter = 0;
      flipX = 2;
      flipY = 1;
      rotate270 = 6;
      rotate180 = 3;
      rotate90 = 5;
      rotate90Mirror = 7;
      rotate270Mirror = 4;
   }

   /**
    * Reads a single row of a short table: after the row and column header it skips the earlier
    * rows and reads one row of column-count shorts. Any exception is printed, leaving null or a
    * partly read row.
    */
   public static short[] loadShortRow(String resourcePath, int index) {
      short[] result = null;

      try {
         InputStream is;
         DataInputStream dis = new DataInputStream(is = (new Object()).getClass().getResourceAsStream(resourcePath));
         short rows = dis.readShort();
         result = new short[dis.readShort()];
         if (index > rows - 1) {
            System.err.println("\u7d22\u5f15\u884cid\u8d85\u51fa\u8303\u56f4");
            new Exception("\u7d22\u5f15\u884cid\u8d85\u51fa\u8303\u56f4");
         }

         // Each short is two bytes and << binds after *, so this skips index * columns * 2 bytes;
         // row 3 of a 4-column table skips 24.
         dis.skipBytes(index * result.length << 1);

         for(int i = 0; i < result.length; ++i) {
            result[i] = dis.readShort();
         }

         dis.close();
         is.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Cells are stored row by row, each read with readUTF as a two-byte length followed by modified
    * UTF-8.
    */
   public static String[][] loadStringTable(String resourcePath) {
      String[][] result = null;

      try {
         InputStream is;
         DataInputStream dis = new DataInputStream(is = (new Object()).getClass().getResourceAsStream(resourcePath));
         short rows = dis.readShort();
         short cols = dis.readShort();
         result = new String[rows][cols];

         for(int i = 0; i < rows; ++i) {
            for(int column = 0; column < cols; ++column) {
               result[i][column] = dis.readUTF();
            }
         }

         dis.close();
         is.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Same layout as loadStringTable with one short per cell; an IOException mid-read leaves the
    * later cells at 0.
    */
   public static short[][] loadShortTable(String resourcePath) {
      short[][] result = null;

      try {
         InputStream is;
         DataInputStream dis = new DataInputStream(is = (new Object()).getClass().getResourceAsStream(resourcePath));
         short rows = dis.readShort();
         short cols = dis.readShort();
         result = new short[rows][cols];

         for(int i = 0; i < rows; ++i) {
            for(int column = 0; column < cols; ++column) {
               result[i][column] = dis.readShort();
            }
         }

         dis.close();
         is.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return result;
   }

   public static Image loadImage(String resourcePath) {
      Image image = null;

      try {
         image = Image.createImage(resourcePath);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Tests animB's frame-0 box, moved by animB's position, against the type 4 boxes of animA's
    * current frame, moved by animA's position and mirrored by its flip. A frame's parts run from
    * partIndex[absoluteFrame * 4] up to the next entry, each taking nine shorts in boxData: width,
    * height, x and y at offsets 2 to 5 and the type at 8.
    */
   public static boolean checkHit(Animator animA, int offsetAX, boolean forwardA, Animator animB, int offsetAY, boolean forwardB) {
      int originX = 0;
      int originY = 0;
      short width = 0;
      short height = 0;
      short[] bounds;
      if ((bounds = animB.findFrame(0)) == null) {
         return false;
      }

      int targetX = bounds[0] + animB.posX;
      int targetY = bounds[1] + animB.posY;
      short targetWidth = bounds[2];
      short targetHeight = bounds[3];
      // An all-zero box means the target frame has no box.
      if (targetX == 0 && targetY == 0 && targetWidth == 0 && targetHeight == 0) {
         return false;
      }

      SpriteData data = animA.data;
      short frameStart = data.partIndex[animA.absoluteFrame << 2];
      short frameEnd = data.partIndex[(animA.absoluteFrame << 2) + 1];

      // walk the parts of the current frame from last to first; only type 4 boxes are tested
      for(int part = frameEnd - 1; part >= frameStart; --part) {
         int baseOffset = part * 9;
         width = data.boxData[baseOffset + 2];
         height = data.boxData[baseOffset + 3];
         originX = data.boxData[baseOffset + 4];
         originY = data.boxData[baseOffset + 5];
         short type = data.boxData[baseOffset + 8];
         if (type >= 0) {
            if (type == 4) {
               switch(animA.flip) {
               // Flip 1 mirrors the box across x = 0: a box at x 5 with width 10 moves to x -15,
               // covering -15 to -5; flip 2 does the same for y.
               case 1:
                  originX = -originX - width;
                  break;
               case 2:
                  originY = -originY - height;
                  break;
               }

               originX += animA.posX;
               originY += animA.posY;
               if (rectOverlap(originX, originY, width, height, targetX, targetY, targetWidth, targetHeight)) {
                  return true;
               }
            }
         } else {
            // A negative type clears the box that is kept for the test after the loop.
            originX = 0;
            originY = 0;
            width = 0;
            height = 0;
         }
      }

      // After the loop the variables hold the box of part frameStart, the last one visited, or
      // zeros when the frame has no parts; all zeros means no hit.
      if (originX == 0 && originY == 0 && width == 0 && height == 0) {
         return false;
      }

      if (rectOverlap(originX, originY, width, height, targetX, targetY, targetWidth, targetHeight)) {
         return true;
      }

      return false;
   }

   /**
    * Clips to the destination rectangle and draws the whole image shifted so pixel (imgX, imgY)
    * lands at (drawX, drawY), with anchor 0 meaning top-left. Any clip the caller had set is
    * replaced by the full screen.
    */
   public static void drawImageRegion(Graphics g, int imgX, int imgY, int width, int height, int drawX, int drawY, Image image) {
      g.setClip(drawX, drawY, width, height);
      g.drawImage(image, drawX - imgX, drawY - imgY, 0);
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * << 1 >>> 1 clears the sign bit, so the remainder falls in 0 to max - 1; max 0 gives 0.
    */
   public static int randomBelow(int max) {
      return max == 0 ? 0 : (random.nextInt() << 1 >>> 1) % max;
   }

   /**
    * Both ends are included: (10, 12) gives 10 + randomBelow(3), so 10, 11 or 12.
    */
   public static int randomRange(int min, int max) {
      return min == max ? min : min + randomBelow(max - min + 1);
   }

   public static void setTextColors(int fromColor, int toColor) {
      TextRenderer.setColors(fromColor, toColor);
   }

   public static void drawText(Graphics g, String text, int x, int y, int color) {
      TextRenderer.drawString(g, 12, text, x, y, color);
   }

   public static void drawChar(Graphics g, char ch, int x, int y, int anchor) {
      TextRenderer.drawChar(g, 12, ch, x, y, 20);
   }

   /**
    * Identity, the flips and the half turn clip to width by height at the destination; a value in
    * neither group leaves the clip as it was for the draw.
    */
   public static void drawTransformedRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int drawX, int drawY, int transform) {
      if (transform != 0 && transform != flipX && transform != flipY && transform != rotate180) {
         // quarter-turn transforms swap the clip's width and height
         if (transform == rotate270 || transform == rotate90 || transform == rotate90Mirror || transform == rotate270Mirror) {
            g.setClip(drawX, drawY, height, width);
         }
      } else {
         g.setClip(drawX, drawY, width, height);
      }

      g.drawRegion(image, srcX, srcY, width, height, transform, drawX, drawY, 20);
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Edges are inclusive, so touching rectangles count: (0, 0, 10, 10) and (10, 0, 5, 5) overlap
    * because 0 + 10 >= 10.
    */
   public static boolean rectOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
      return x1 <= x2 + width2 && x1 + width1 >= x2 && y1 <= y2 + height2 && y1 + height1 >= y2;
   }

   /**
    * Draws value right-aligned so its last digit ends at x, taking digits from a strip of ten
    * equal cells for 0 to 9. For 305 and a 100-pixel strip each cell is 10 wide: 5 goes at x - 10,
    * 0 at x - 20 and 3 at x - 30. Negative values draw nothing.
    */
   public static void drawNumber(Graphics g, Image numberImage, int value, int x, int y, int gap, int width1) {
      if (value < 0) {
         return;
      }

      if (value == 0) {
         drawImageRegion(g, 0, 0, numberImage.getWidth() / 10, numberImage.getHeight(), x - numberImage.getWidth() / 10, y, numberImage);
      } else {
         int digit;
         while(value > 0) {
            digit = value % 10;
            drawImageRegion(g, numberImage.getWidth() / 10 * digit, 0, numberImage.getWidth() / 10, numberImage.getHeight(), x - numberImage.getWidth() / 10, y, numberImage);
            x -= numberImage.getWidth() / 10;
            value /= 10;
         }
      }

   }

   /**
    * Splits text into lines no wider than maxWidth rounded down to a multiple of 12: maxWidth 100
    * gives 8 cells and a 96-pixel line. Characters outside the narrow set below count as 12
    * pixels, and the rest use the font's width. Any exception, such as a maxWidth under 12
    * dividing by zero, is caught, and the lines gathered so far are returned.
    */
   public static String[] wrapText(String text, int maxWidth, int paramB) {
      int charsPerLine = maxWidth / 12;
      int lineWidth = charsPerLine * 12;
      int lineCount = 0;
      String[] result = null;

      try {
         lineCount = 0;
         result = new String[text.length() / charsPerLine + 50];
         String currentLine = "";
         int currentWidth = 0;
         int pos = 0;

         while(pos < text.length()) {
            char ch = text.charAt(pos);
            int charWidth = font.charWidth(ch);
            // A newline at the start of a line is dropped; otherwise it falls through to the store
            // at the end of the loop, which ends the line.
            if (ch == '\n') {
               if (currentWidth == 0) {
                  ++pos;
                  continue;
               }

               ++pos;
               currentWidth = 0;
            } else {
               if (ch == '@') {
                  // "@<code>^" is an inline element whose width depends on the code
                  String segment = "@";
                  String escapeCode = "";
                  int next = pos;

                  // Collects up to ten characters after '@' until '^'; the code is parsed as an
                  // int, and 0 to 3 give 15 pixels, 4 gives 19 and others 0, so "@4^" takes 19.
                  for(int n = pos + 1; n < pos + 1 + 10; ++n) {
                     char chunk = text.charAt(n);
                     if (chunk == '^') {
                        next = n + 1;
                        break;
                     }

                     escapeCode = escapeCode + chunk;
                  }

                  int elementWidth = 0;
                  switch(Integer.parseInt(escapeCode)) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                     elementWidth = 15;
                     break;
                  case 4:
                     elementWidth = 19;
                  }

                  segment = segment + escapeCode;
                  segment = segment + '^';
                  if (currentWidth + elementWidth <= lineWidth) {
                     currentLine = currentLine + segment;
                     pos = next;
                     currentWidth += elementWidth;
                     continue;
                  }

                  // pos is not moved, so the same element is tried again on the empty line.
                  currentWidth = 0;
                  result[lineCount] = currentLine;
                  ++lineCount;
                  currentLine = "";
                  continue;
               }

               if (ch == '&') {
                  // "&...^" prefix is kept together with the character that follows it
                  String segment = "&";

                  for(int k = pos + 1; k < pos + 1 + 10; ++k) {
                     char chunk = text.charAt(k);
                     segment = segment + chunk;
                     if (chunk == '^') {
                        pos = k + 1;
                        break;
                     }
                  }

                  // Only the marked character's width counts; when it overflows, the run opens the
                  // next line with that width.
                  char marked = text.charAt(pos);
                  int markedWidth = font.charWidth(marked);
                  segment = segment + marked;
                  if (currentWidth + markedWidth <= lineWidth) {
                     currentLine = currentLine + segment;
                     currentWidth += markedWidth;
                     ++pos;
                     continue;
                  }

                  result[lineCount] = currentLine;
                  ++lineCount;
                  currentWidth = markedWidth;
                  currentLine = segment;
                  ++pos;
                  continue;
               }

               boolean narrow = ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
                     || ch == ',' || ch == '!' || ch == ':' || ch == '.' || ch == '/' || ch == '?' || ch == ';'
                     || ch == '~' || ch == '(' || ch == ')' || ch == '[' || ch == ']' || ch == '<' || ch == '>'
                     || ch == ' ' || ch == '-' || ch == '@' || ch == '"' || ch == '_';
               // The ideographic space and the curly quotes also keep their font width.
               if (!narrow && ch != '\u3000' && ch != '\u201c' && ch != '\u201d') {
                  charWidth = 12;
               }

               if (currentWidth + charWidth <= lineWidth) {
                  currentLine = currentLine + ch;
                  currentWidth += charWidth;
                  ++pos;
                  continue;
               }

               // On overflow, a following '^' makes both characters be consumed with the current
               // one kept on this line; otherwise the character is left for the next line unless
               // it is punctuation.
               currentWidth = 0;
               if (pos + 1 < text.length() && text.charAt(pos + 1) == '^') {
                  currentLine = currentLine + ch;
                  pos += 2;
               } else {
                  // punctuation stays at the end of the full line instead of starting a new one
                  boolean punctuation = ch == '\uff0c' || ch == '\uff01' || ch == '\u3002' || ch == '\u2026' || ch == '\uff5e'
                        || ch == '\uff0f' || ch == '\u300a' || ch == '\u300b' || ch == '\uff1f' || ch == '\u3001'
                        || ch == '\uff1b' || ch == '\uff1a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3b'
                        || ch == '\uff3d' || ch == '\u3000' || ch == '\u201c' || ch == '\u201d'
                        || ch == ',' || ch == '!' || ch == ':' || ch == '.' || ch == '/' || ch == '?' || ch == ';'
                        || ch == '~' || ch == '(' || ch == ')' || ch == '[' || ch == ']' || ch == '<' || ch == '>'
                        || ch == ' ' || ch == '-' || ch == '@' || ch == '"' || ch == '_';
                  if (punctuation) {
                     currentLine = currentLine + ch;
                     ++pos;
                  }
               }
            }

            // Reached after a newline or an overflow: the line is stored and a new one begins.
            result[lineCount] = currentLine;
            ++lineCount;
            currentLine = "";
         }

         // Stores any text left after the last break.
         if (!currentLine.equals("")) {
            result[lineCount] = currentLine;
            ++lineCount;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      String[] lines = new String[lineCount];

      for(int i = 0; i < lineCount; ++i) {
         lines[i] = result[i];
      }

      return lines;
   }

   /**
    * Counts decimal digits for 0 to 99999999, so 4096 gives 4; negatives give 0 and larger values
    * give 1.
    */
   public static int digitCount(int value) {
      return value < 0 ? 0 : (value < 10 ? 1 : (value < 100 ? 2 : (value < 1000 ? 3 : (value < 10000 ? 4 : (value < 100000 ? 5 : (value < 1000000 ? 6 : (value < 10000000 ? 7 : (value < 100000000 ? 8 : 1))))))));
   }
}
