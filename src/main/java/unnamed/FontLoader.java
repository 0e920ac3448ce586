/*
 * Loads a bitmap font resource into two parallel static arrays, one of glyph codes and one of
 * glyph bitmaps, and looks glyphs up by character code. loadFont must run before getGlyph, which
 * scans the codes one by one. Every byte is read through readUByte, so a truncated stream yields
 * zeros instead of an exception.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontLoader {
    public static int fontSize;
    private static byte[][] glyphData;
    private static int[] glyphCodes;
    public static boolean loaded = false;

    /**
     * The search is linear, and a code that is absent falls back to index 0, so the first glyph in
     * the file is returned.
     */
    public static byte[] getGlyph(int ch) {
        int index = 0;
        for (int i = 0; i < glyphCodes.length; i++) {
            if (ch == glyphCodes[i]) {
                index = i;
                break;
            }
        }
        return glyphData[index];
    }

    public static void loadFont(String path) throws IOException {
        InputStream stream = new Object().getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new IOException(path);
        }
        DataInputStream dis = new DataInputStream(stream);
        fontSize = readUInt16(dis);
        System.out.println(new StringBuffer("FONTSIZE------------------>").append(fontSize).toString());
        // The size read from the header is only logged and 16 is used instead. That gives rowBytes
        // = 2 and (2 * 2) << 3 = 32 bytes per glyph, which is the 16 rows of 2 bytes that
        // TextRenderer reads.
        fontSize = 16;
        int count = readUInt16(dis);
        glyphCodes = new int[count];
        System.out.println(new StringBuffer("len---------------------->").append(count).toString());

        int rowBytes = fontSize / 8 + (fontSize % 8 == 0 ? 0 : 1);
        glyphData = new byte[count][];

        for (int i = 0; i < count; i++) {
            // Each code is stored as two 16-bit halves, high half first.
            glyphCodes[i] = readUInt16(dis) << 16 | readUInt16(dis);
            glyphData[i] = new byte[(rowBytes * rowBytes) << 3];

            for (int j = 0; j < (rowBytes * rowBytes) << 3; j++) {
                glyphData[i][j] = (byte) readUByte(dis);
            }
        }

        dis.close();
        stream.close();
        loaded = true;
    }

    private static int readUInt16(DataInputStream dis) {
        return readUByte(dis) << 8 | readUByte(dis);
    }

    private static int readUByte(DataInputStream dis) {
        try {
            return dis.readByte() & 0xFF;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
