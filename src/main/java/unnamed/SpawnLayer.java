/*
 * Holds a grid of cell codes read from the map stream and interprets it. getCell and clearCell
 * serve map queries. initSpawnPoints scans the grid once after loading to place the special
 * sprite, the player and enemy spawn cells, image slot positions and, in tutorial phase 9, extra
 * preset cells. The grid and its sizes are static, so every instance shares them and reset clears
 * them for all.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpawnLayer extends Layer {
    private static short gridWidth = 0;
    private static short gridCols = 0;
    private static short gridRows = 0;
    private static short[][] gridCells = null;

    public final void load(DataInputStream dis) {
        try {
            gridWidth = dis.readShort();
            gridCols = dis.readShort();
            gridRows = dis.readShort();
            // gridCols serves as the column count, and gridWidth is only stored. After a read
            // error the grid stays partly filled.
            gridCells = new short[gridRows][gridCols];

            for (int row = 0; row < gridRows; row++) {
                for (int col = 0; col < gridCols; col++) {
                    gridCells[row][col] = dis.readShort();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
    }

    public final void update() {
    }

    public final void reset() {
        gridCols = 0;
        gridWidth = 0;
        gridRows = 0;
        gridCells = null;
    }

    /**
     * Clamps with TileLayer's row and column counts rather than the grid's own. Both layers must
     * therefore be loaded, and the spawn grid must be at least as large as the tile map.
     */
    public static short getCell(int row, int col) {
        if (row < 0) row = 0;
        if (row > TileLayer.getMapRows() - 1) row = TileLayer.getMapRows() - 1;
        if (col < 0) col = 0;
        if (col > TileLayer.getMapCols() - 1) col = TileLayer.getMapCols() - 1;
        return gridCells[row][col];
    }

    /**
     * The third argument is not read, and unlike getCell this does no clamping.
     */
    public static void clearCell(int row, int col, int unused) {
        gridCells[row][col] = 0;
    }

    public static void initSpawnPoints() {
        int enemyIndex = 0;

        // In phase 9 only the preset arrays are allocated and spawnPoints keeps its previous
        // array. Otherwise five enemy spawn slots are allocated.
        if (Tutorial.getPhase() == 9) {
            BattleScreen.presetSpawns = new byte[8][2];
            BattleScreen.savedDefaults = new byte[4][2];
        } else {
            BattleScreen.spawnPoints = new byte[5][2];
        }

        // Cells are scanned row by row. So when a single-value code appears more than once the
        // last occurrence wins, and enemy slots fill in reading order.
        for (int row = 0; row < gridRows; row++) {
            for (int col = 0; col < gridCols; col++) {
                short cellType = gridCells[row][col];

                // 传送门
                if (cellType == 3) {
                    BattleManager.specialSprite = new BaseEffectSprite();
                    BattleManager.specialSprite.setCell(row, col);
                }

                // 玩家出生点
                if (cellType == 4) {
                    BattleScreen.playerSpawn = new byte[2];
                    BattleScreen.playerSpawn[0] = (byte) row;
                    BattleScreen.playerSpawn[1] = (byte) col;
                }

                // 敌人出生点
                if (cellType == 5) {
                    if (enemyIndex > 4) {
                        System.err.println(new StringBuffer("敌人出生点索引越界,当前出生点个数: ").append(enemyIndex + 1).toString());
                        new Exception(new StringBuffer("敌人出生点索引越界,index= ").append(enemyIndex).toString());
                    }
                    BattleScreen.spawnPoints[enemyIndex][0] = (byte) row;
                    BattleScreen.spawnPoints[enemyIndex][1] = (byte) col;
                    enemyIndex++;
                }

                // net_1 位置 (70-72)
                if (cellType == 70 || cellType == 71 || cellType == 72) {
                    if (BattleManager.frontImage == null) {
                        BattleManager.frontImage = GameUtils.loadImage("/imData/net_1.png");
                    }
                    // Codes 70 to 72 fill slotPositions 0 to 2 with pixel positions. For example,
                    // code 71 at row 3, column 4 stores (4 * cellWidth, 3 * cellHeight) in slot 1.
                    BattleManager.slotPositions[cellType - 70][0] = GameUtils.cellWidth * col;
                    BattleManager.slotPositions[cellType - 70][1] = GameUtils.cellHeight * row;
                }

                // net_2 位置 (83-85)
                if (cellType == 83 || cellType == 84 || cellType == 85) {
                    if (BattleManager.backImage == null) {
                        BattleManager.backImage = GameUtils.loadImage("/imData/net_2.png");
                    }
                    // Subtracting 80 puts codes 83 to 85 into slots 3 to 5, after the slots of
                    // codes 70 to 72.
                    BattleManager.slotPositions[cellType - 80][0] = GameUtils.cellWidth * col;
                    BattleManager.slotPositions[cellType - 80][1] = GameUtils.cellHeight * row;
                }

                // 第 9 阶段的额外坐标点
                if (Tutorial.getPhase() == 9) {
                    // Codes 20 to 27 and 30 to 33 index by remainder. For example, 25 % 20 gives
                    // preset slot 5 and 32 % 30 gives default slot 2.
                    if (cellType >= 20 && cellType <= 27) {
                        BattleScreen.presetSpawns[cellType % 20][0] = (byte) row;
                        BattleScreen.presetSpawns[cellType % 20][1] = (byte) col;
                    }
                    if (cellType >= 30 && cellType <= 33) {
                        BattleScreen.savedDefaults[cellType % 30][0] = (byte) row;
                        BattleScreen.savedDefaults[cellType % 30][1] = (byte) col;
                    }
                }
            }
        }

        // A missing marker is reported on the error stream and loading carries on.
        if (BattleManager.specialSprite == null) {
            System.err.println("未设置传送门");
            new Exception("未设置传送门");
        }
        if (BattleScreen.playerSpawn == null) {
            System.err.println("未设置主角出生点");
            new Exception("未设置主角出生点");
        }
    }

    public static short getGridWidth() {
        return gridWidth;
    }
}
