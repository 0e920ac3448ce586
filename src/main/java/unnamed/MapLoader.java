/*
 * Loads a map resource into an array of Layer objects and drives them. paint and updateLayers
 * visit the slots in index order, and releaseLayers resets the layers and drops them. Static cell
 * and sprite tests combine TileLayer's collision map, SpawnLayer's cell codes and BattleManager's
 * sprite list. loadMap must run before paint or updateLayers, since both read the layers array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapLoader {
    private static MapLoader instance = null;
    private Layer[] layers = null;

    public static MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    /**
     * The stream is /mapData/<mapId>.M. The header's string and first two shorts are skipped, and
     * the third short is the layer count.
     */
    public final void loadMap(byte mapId) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/mapData/").append(mapId).append(".M").toString()));
        System.out.println(new StringBuffer("reading map:").append(mapId).toString());
        try {
            dis.readUTF();
            dis.readShort();
            dis.readShort();
            short layerCount = dis.readShort();

            layers = new Layer[layerCount];

            // The spawn grid follows the header directly, so it is read into the last slot before
            // the loop reads any typed layer record.
            layers[layerCount - 1] = new SpawnLayer();
            layers[layerCount - 1].layerType = 4;
            layers[layerCount - 1].load(dis);

            for (int i = 0; i < layerCount; i++) {
                byte layerType = dis.readByte();
                // Each record starts with a type byte and an int that is skipped. Types 0 and 2
                // only log an error, and they and any unknown type leave the slot null.
                dis.readInt();

                switch (layerType) {
                    case 0:
                        System.err.println("不应该存在切片层");
                        break;
                    case 1:
                        layers[i] = TileLayer.getInstance();
                        layers[i].layerType = 1;
                        layers[i].load(dis);
                        break;
                    case 2:
                        System.err.println("不应该存在事件层");
                        break;
                    case 3:
                        layers[i] = BattleManager.getInstance();
                        layers[i].layerType = 3;
                        layers[i].load(dis);
                        break;
                }
            }

            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even after a read error and scans whatever grid SpawnLayer holds at that point.
        SpawnLayer.initSpawnPoints();
    }

    public final void paint(Graphics g) {
        // The shake is applied before any layer draws, so it offsets every layer alike.
        if (BattleEffects.shaking) {
            BattleEffects.applyShake(g);
        }

        int layerCount = layers.length;
        for (int i = 0; i < layerCount; i++) {
            if (layers[i] != null) {
                layers[i].paint(g);
            }
        }
    }

    public final void updateLayers() {
        int layerCount = layers.length;
        for (int i = 0; i < layerCount; i++) {
            layers[i].update();
        }
    }

    /**
     * Works when no map was loaded, because a null array is skipped. Each layer is reset before
     * its slot is cleared.
     */
    public final void releaseLayers() {
        if (layers != null) {
            int layerCount = layers.length;
            for (int i = 0; i < layerCount; i++) {
                if (layers[i] != null) {
                    layers[i].reset();
                    layers[i] = null;
                }
            }
        }
        layers = null;
    }

    public static void initLayers() {
        TileLayer.getInstance().renderAllTiles();
        BattleManager.getInstance();
        BattleManager.drawBoxesAndOverlay();
    }

    /**
     * Returns false when the actor is less than half a cell from the left edge or closer than
     * cellHeight - 2 to the top. It also returns false when row or col is past the map's last row
     * or column.
     */
    public static boolean isInView(Actor actor, int row, int col) {
        if (actor.getX() < (GameUtils.cellWidth >> 1) || actor.getY() < GameUtils.cellHeight - 2 || col >= TileLayer.getMapCols() || row >= TileLayer.getMapRows()) {
            return false;
        }
        return true;
    }

    public static boolean collidesWithAny(Actor actor) {
        int count = BattleManager.updateSprites.size();
        if (count == 0) {
            return false;
        }

        Actor other = null;
        for (int i = 0; i < count; i++) {
            other = (Actor) BattleManager.updateSprites.elementAt(i);
            if (collides(actor, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds are read as x offset, y offset, width and height relative to the actor's position.
     * For example, an actor at (10, 20) with bounds {-4, -4, 8, 8} covers an 8 by 8 box at (6,
     * 16).
     */
    public static boolean collides(Actor actor1, Actor actor2) {
        short[] bounds1 = actor1.getBounds();
        short[] bounds2 = actor2.getBounds();

        if (bounds2 == null) {
            System.out.println(new StringBuffer("*******精灵[").append(actor2.name).append("]碰撞矩形为空******").toString());
            return false;
        }

        int x1 = actor1.getX() + bounds1[0];
        int y1 = actor1.getY() + bounds1[1];
        int x2 = actor2.getX() + bounds2[0];
        int y2 = actor2.getY() + bounds2[1];

        return GameUtils.rectOverlap(x1, y1, bounds1[2], bounds1[3], x2, y2, bounds2[2], bounds2[3]);
    }

    public static boolean isBlocked(int row, int col) {
        return TileLayer.getCollision(row, col) > 0 || isSolidTile(row, col);
    }

    /**
     * A cell is solid when its spawn-grid code is above 99 or exactly 6. For example, 100 and 6
     * are solid, while 99 and 5 are not.
     */
    public static boolean isSolidTile(int row, int col) {
        if (SpawnLayer.getCell(row, col) <= 99 && SpawnLayer.getCell(row, col) != 6) {
            return false;
        }
        return true;
    }
}
