/*
 * Keeps the tile map in static arrays. load reads the tile sheet name, tile size, map size and one
 * byte id per cell, derives a collision byte per cell, and renders the tiles once into
 * TankGameScreens.backBuffer, which paint then copies to the screen. The instance is a lazy
 * singleton that MapLoader reuses across maps, and reset clears the static data between them.
 * getCollision and the size getters feed the cell tests in MapLoader and SpawnLayer.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Layer {
    private static TileLayer instance = null;
    private static int mapCols = 0;
    private static int mapRows = 0;
    private static byte[] tileIds = null;
    private static byte[] collisionMap = null;
    private Image tileSheet = null;
    private static short tileWidth = 0;
    private static short tileHeight = 0;
    private static int mapPixelWidth = 0;
    private static int mapPixelHeight = 0;

    public static TileLayer getInstance() {
        if (instance == null) {
            instance = new TileLayer();
        }
        return instance;
    }

    /**
     * Any exception is caught and printed, leaving whatever fields were set before it.
     */
    public final void load(DataInputStream dis) {
        try {
            String sheetFile = dis.readUTF();
            tileSheet = GameUtils.loadImage(new StringBuffer("/imData/").append(sheetFile).toString());
            tileWidth = dis.readByte();
            tileHeight = dis.readByte();
            mapCols = dis.readShort();
            mapRows = dis.readShort();

            tileIds = new byte[mapCols * mapRows];
            collisionMap = new byte[mapCols * mapRows];
            dis.readFully(tileIds, 0, tileIds.length);
            for (int i = 0; i < tileIds.length; i++) {
                // Positive ids are walkable (0). Zero and negative ids are marked 1, which
                // MapLoader.isBlocked treats as blocked.
                if (tileIds[i] > 0) {
                    collisionMap[i] = 0;
                } else {
                    collisionMap[i] = 1;
                }
            }

            mapPixelWidth = tileWidth * mapCols;
            mapPixelHeight = tileHeight * mapRows;

            renderAllTiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        if (tileIds == null) {
            System.err.println("MapPlayer.paint(地图数组为空)");
            return;
        }

        // Anchor 20 is Graphics.TOP | LEFT. renderAllTiles has already filled the buffer, so
        // painting costs a single image draw.
        g.drawImage(TankGameScreens.backBuffer, 0, 0, 20);
    }

    public final void update() {
    }

    public final void reset() {
        mapCols = 0;
        mapRows = 0;
        tileWidth = 0;
        tileHeight = 0;
        mapPixelWidth = 0;
        mapPixelHeight = 0;
        tileIds = null;
        collisionMap = null;
        tileSheet = null;
    }

    /**
     * Clamps only negative indices; indices past the end are not limited.
     */
    private static byte getTileId(int tileRow, int tileCol) {
        if (tileRow < 0) tileRow = 0;
        if (tileCol < 0) tileCol = 0;
        return tileIds[tileRow * mapCols + tileCol];
    }

    /**
     * An out-of-range cell reads as the nearest edge cell; for example, row -3 reads row 0.
     */
    public static byte getCollision(int row, int col) {
        if (row < 0) row = 0;
        if (row > mapRows - 1) row = mapRows - 1;
        if (col < 0) col = 0;
        if (col > mapCols - 1) col = mapCols - 1;
        return collisionMap[row * mapCols + col];
    }

    /**
     * Draws only the cells, counted from the map's top-left, that fit the screen plus two extra
     * rows and columns. For example, a 240-pixel-high screen with 16-pixel tiles draws at most 17
     * rows.
     */
    public final void renderAllTiles() {
        Graphics g = TankGameScreens.backBuffer.getGraphics();
        GameCanvas.clearScreen(g, 0);

        for (int row = 0; row < mapRows && row < GameUtils.screenHeight / tileHeight + 2; row++) {
            for (int col = 0; col < mapCols && col < GameUtils.screenWidth / tileWidth + 2; col++) {
                byte tileId = getTileId(row, col);
                // A negative id is drawn with its absolute value, though its collision byte stays
                // 1.
                if (tileId < 0) {
                    tileId = (byte) Math.abs(tileId);
                }
                int destX = 0 + col * tileWidth;
                int destY = 0 + row * tileHeight;
                int tilesPerRow = tileSheet.getWidth() / tileWidth;
                // Id N selects sheet cell N - 1 in row-major order. For example, a 64-pixel sheet
                // of 16-pixel tiles has 4 cells per row, so id 6 is sheet row 1, column 1. The
                // whole sheet is drawn offset, and the clip shows only that cell.
                int srcRow = (tileId - 1) / tilesPerRow;
                int srcCol = (tileId - 1) % tilesPerRow;

                g.setClip(destX, destY, tileWidth, tileHeight);
                g.drawImage(tileSheet, destX - srcCol * tileWidth, destY - srcRow * tileHeight, 0);
            }
        }

        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    }

    public final void drawTile(Graphics g, int row, int col) {
        byte tileId = getTileId(row, col);
        if (tileId < 0) {
            tileId = (byte) Math.abs(tileId);
        }
        int destX = 0 + col * tileWidth;
        int destY = 0 + row * tileHeight;
        int tilesPerRow = tileSheet.getWidth() / tileWidth;
        int srcRow = (tileId - 1) / tilesPerRow;
        int srcCol = (tileId - 1) % tilesPerRow;

        g.setClip(destX, destY, tileWidth, tileHeight);
        g.drawImage(tileSheet, destX - srcCol * tileWidth, destY - srcRow * tileHeight, 0);
        // The clip is reset to the full screen so later drawing on g is not limited to this tile.
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    }

    public static int getMapCols() {
        return mapCols;
    }

    public static int getMapRows() {
        return mapRows;
    }

    public static int getMapPixelWidth() {
        return mapPixelWidth;
    }

    public static int getMapPixelHeight() {
        return mapPixelHeight;
    }
}
