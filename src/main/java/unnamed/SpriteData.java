/*
 * Reads a binary sprite description from a resource into flat short arrays and an image table, so
 * other code can index records by position rather than hold objects. The static load method walks
 * the stream in a fixed order: image references, then groups of parts with their box and part
 * records, then anchor triples, slot records and point records. Each section's counts come from
 * the stream itself, so the reads must follow the file layout exactly. Images are looked up by
 * name in a hashtable shared with BattleScreen or GameCanvas, so later loads reuse images that are
 * already decoded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteData {
    /**
     * Two entries per group, the first part number and one past the last, so group g covers parts
     * groupIndex[2g] up to groupIndex[2g+1] - 1.
     */
    public short[] groupIndex = null;
    /**
     * Four entries per part: first box record, end box record, first partData record and end
     * partData record, each end being exclusive.
     */
    public short[] partIndex = null;
    /**
     * Nine values per box record; the last two come from signed bytes, so they lie in -128..127.
     */
    public short[] boxData = null;
    /**
     * Four values per record, the third read from a signed byte.
     */
    private short[] partData = null;
    private short[] slotData = null;
    public short[] pointData = null; // six values per point
    /**
     * Three values per anchor, filled group by group in stream order.
     */
    public short[] anchors = null;
    private String[] names = null;
    /**
     * Filled at the byte index given in the stream, so any slot the stream never names stays null.
     */
    public Image[] images = null;

    // type 0 loads from /imData/, type 1 from /ui/; images are shared through the matching cache
    public static SpriteData load(String groupName, byte type) {
        String folder = null;
        Hashtable imageCache = null;
        switch (type) {
            case 0:
                imageCache = BattleScreen.objectCache;
                folder = "/imData/";
                break;
            case 1:
                imageCache = GameCanvas.imageCache;
                folder = "/ui/";
                break;
        }
        SpriteData animation = new SpriteData();
        DataInputStream dataInputStream = new DataInputStream(new String().getClass().getResourceAsStream(folder + groupName));
        try {
            // imageCount only sizes the array, while the next byte counts the named entries, so
            // the two can differ.
            short imageCount=dataInputStream.readShort();
            byte n = dataInputStream.readByte();
            animation.images = new Image[imageCount];
            for (int i = 0; i < n; i++) {
                String imgName = dataInputStream.readUTF();
                byte imgIndex = dataInputStream.readByte();
                // The cache is keyed by name alone; only on a miss is the image read from folder
                // plus name and stored for later loads.
                animation.images[imgIndex] = (Image) imageCache.get(imgName);
                if (null == animation.images[imgIndex]) {
                    animation.images[imgIndex] = GameUtils.loadImage(folder + imgName);
                    imageCache.put(imgName, animation.images[imgIndex]);
                }
            }
            // n is reused here as the number of groups.
            n = dataInputStream.readByte();
            animation.names = new String[n];
            animation.groupIndex = new short[n << 1];
            
            // partTotal sizes both partIndex, at four entries per part, and anchors, at three per
            // part.
            short partTotal=dataInputStream.readShort();
            animation.partIndex = new short[partTotal << 2];
            
            // Box and partData totals are read before any record, and the loop writes into these
            // fixed arrays.
            animation.boxData = new short[dataInputStream.readShort() * 9];
            animation.partData = new short[dataInputStream.readShort() << 2];
            int partIndexPos = 0;
            int groupPos = 0;
            int boxPos = 0;
            int partDataPos = 0;
            for (int i = 0; i < n; i++) {
                animation.names[i] = dataInputStream.readUTF();
                byte partCountPerLoop = dataInputStream.readByte();
                // Each part takes four partIndex slots, so partIndexPos >> 2 is a part number; a first
                // group of 3 parts stores 0 and 3.
                animation.groupIndex[groupPos++] = (short) (partIndexPos >> 2);
                for (int j = 0; j < partCountPerLoop; j++) {
                    short boxCount = dataInputStream.readShort();
                    // Box starts and ends are stored as record numbers of nine shorts each, so
                    // boxPos / 9 is the box record index.
                    animation.partIndex[partIndexPos++] = (short) (boxPos / 9);
                    for (int k = 0; k < boxCount; k++) {
                        // Offsets are relative to boxPos, which moves on only after all of this
                        // part's boxes are read.
                        int offset = k * 9;
                        animation.boxData[boxPos + offset] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 1] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 2] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 3] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 4] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 5] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 6] = dataInputStream.readShort();
                        animation.boxData[boxPos + offset + 7] = dataInputStream.readByte();
                        animation.boxData[boxPos + offset + 8] = dataInputStream.readByte();
                    }
                    // With one box already stored and two read for this part, boxPos goes from 9
                    // to 27, so the part stores box records 1 and 3.
                    boxPos += boxCount * 9;
                    animation.partIndex[partIndexPos++] = (short) (boxPos / 9);
                    short partCount = dataInputStream.readShort();
                    animation.partIndex[partIndexPos++] = (short) (partDataPos >> 2);
                    for (int k2 = 0; k2 < partCount; k2++) {
                        int partOffset = k2 << 2;
                        animation.partData[partDataPos + partOffset] = dataInputStream.readShort();
                        animation.partData[partDataPos + partOffset + 1] = dataInputStream.readShort();
                        animation.partData[partDataPos + partOffset + 2] = dataInputStream.readByte();
                        animation.partData[partDataPos + partOffset + 3] = dataInputStream.readShort();
                    }
                    // Same scheme as the boxes: partDataPos counts shorts, and shifting right by
                    // two turns it into a record number.
                    partDataPos += partCount << 2;
                    animation.partIndex[partIndexPos++] = (short) (partDataPos >> 2);
                }
                animation.groupIndex[groupPos++] = (short) (partIndexPos >> 2);
            }
            int key5 = 0;
            // Anchors come after all groups; each group's triples are appended right after the
            // previous group's, with no per-group index stored.
            animation.anchors = new short[partTotal * 3];
            for (int i = 0; i < n; i++) {
                byte anchorCount = dataInputStream.readByte();
                for (int l = 0; l < anchorCount; l++) {
                    animation.anchors[key5++] = dataInputStream.readShort();
                    animation.anchors[key5++] = dataInputStream.readShort();
                    animation.anchors[key5++] = dataInputStream.readShort();
                }
            }
            // Slot records have the same short, short, byte, short layout as partData records.
            short entryCount = dataInputStream.readShort();
            animation.slotData = new short[entryCount<< 2];
            int key6 = 0;
            for (int i = 0; i < entryCount; i++) {
                animation.slotData[key6++] = dataInputStream.readShort();
                animation.slotData[key6++] = dataInputStream.readShort();
                animation.slotData[key6++] = dataInputStream.readByte();
                animation.slotData[key6++] = dataInputStream.readShort();
            }
            // entryCount is reused for the point section.
            entryCount = dataInputStream.readShort();
            animation.pointData = new short[entryCount * 6];
            int key7 = 0;
            for (int i = 0; i < entryCount; i++) {
                animation.pointData[key7++] = dataInputStream.readShort();
                animation.pointData[key7++] = dataInputStream.readShort();
                animation.pointData[key7++] = dataInputStream.readShort();
                animation.pointData[key7++] = dataInputStream.readShort();
                animation.pointData[key7++] = dataInputStream.readByte();
                animation.pointData[key7++] = dataInputStream.readShort();
            }
            // The stream is closed only when every read succeeds; on an IOException the trace is
            // printed and the partly filled SpriteData is still returned.
            dataInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return animation;
    }
    
    
}
