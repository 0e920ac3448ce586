/*
 * Runs one tank battle round. loadLevel, or loadPresetLevel for the tutorial map, builds the
 * player and five enemy tanks from data tables. After that, update and render (or updateOverlay
 * and renderOverlay) are called once per frame, and reset tears the round down. Nearly all state
 * is static and shared with other screens: the spawn rotation, countdown, statistics array and HUD
 * images. The instance from getInstance holds only the HUD slide and the enemy config row.
 * loadImages must run before drawing, and when time runs out or state 14 is reached a result
 * banner slides in before the update methods switch game state.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

    private static BattleScreen instance=null;
    /**
     * Time left shown in the HUD; update lowers it by one every 16 update calls, and reaching 0
     * ends the round as lost.
     */
    private static short countdown=300;
    /**
     * Counts update calls between countdown steps; update's post-increment test fires when it
     * holds 15, then it is set back to 0.
     */
    private static byte tickCounter=0;
    /**
     * Enemies still to come, shown in the HUD; loadLevel sets it to five times the per-tank life
     * value.
     */
    public static byte enemyQuota = 0;
    public static byte[] playerSpawn = null;
    public static byte[][] spawnPoints = null;
    public static Animator playerEffect = null;
    public static Animator[] enemyEffects = null;
    /**
     * Spawn point indices; entries before spawnSlot are not yet used in the current rotation, and
     * the used ones are swapped to the tail.
     */
    private static byte[] spawnOrder = {0, 1, 2, 3, 4};
    /**
     * Number of unused spawn points left in the rotation; spawnCursor always stays equal to
     * spawnSlot minus one.
     */
    private static byte spawnSlot = 5;
    private static byte spawnCursor = 4;
    private static byte spawnRow = 0;
    private static byte spawnCol = 0;
    public static short[][] roleTankData = null;
    public static HeroTank player = null;
    public static EnemyTank[] enemies = null;
    private short[] enemyConfig = null;
    private static short[][] enemyData = null;
    private static short[][] effectData = null;
    public static Hashtable objectCache = new Hashtable();
    public static Hashtable spriteCache = new Hashtable();
    public static boolean gameWon=false;
    public static boolean isPaused=false;
    private static boolean gameOver=false;
    public static boolean newRecord = false;
    public static boolean bonusEnabled = true;
    public static short bonusPoints = 0;
    private static int[] statistics = new int[10];
    public static byte itemRow;
    public static byte itemCol;
    private static short messageOffset=0;
    public static byte messageIndex=-1;
    private static int messageWidth=0;
    /**
     * Each row holds a skill message: column 0 and column 1 are two cost lines, and column 2 is
     * the description appended after them. Row 8 is the out-of-money notice, whose description is
     * empty.
     */
    private static String[][] messages = {{"使用   大炮弹   消耗46金币","使用   大炮弹   消耗23金币","特大炮弹，威力巨大，横扫一切普通敌人"},
                                          {"使用   冷冻弹   消耗26金币","使用   冷冻弹   消耗13金币","打击敌人的同时将其冷冻，有效打击高速敌人"},
                                          {"使用   减速药丸   消耗20金币","使用   减速药丸   消耗10金币","打击敌人的同时减缓敌人的移动速度"},
                                          {"使用   定时器   消耗200金币","使用   定时器   消耗100金币","所有敌人定身一段时间"},
                                          {"使用   空中支援   消耗400金币","使用   空中支援   消耗200金币","呼叫总部空中支援，消灭当前屏幕内所有敌人"},
                                          {"使用   能量护盾   消耗100金币","使用   能量护盾   消耗50金币","大幅抵消伤害技能"},
                                          {"使用   超人斗篷   消耗200金币","使用   超人斗篷   消耗100金币","短暂无敌状态"},
                                          {"使用   机能修复   消耗200金币","使用   机能修复   消耗100金币","恢复主战坦克生命"},
                                          {"金钱过少,无法使用,请充值后再使用","金钱过少,无法使用,请充值后再使用",""},
                                         };
    public static boolean showMenu=false;
    /**
     * Grows by 20 per update once the round has ended; it drives the banner slide and, past the
     * screen width, the state change.
     */
    private static int gameOverTimer = 0;
    /**
     * Horizontal shift of the skill column, between -20 and 0, moved by updateHudSlide.
     */
    private int hudOffset = 0;
    private boolean playerNearEdge = false;
    public static int grade = 0;
    private static Image digitsImage = null;
    private static Image barFrame = null;
    private static Image barFill = null;
    private static Image activeIcon = null;
    private static Image leftPanel = null;
    private static Image rightPanel = null;
    private static Image bannerStrip = null;
    private static Image hudIconOne = null;
    private static Image hudIconFour = null;
    private static Image hudIconFive = null;
    private static Image hudIconSix = null;
    private static Image numButton = null;
    private static Image activeButtonBg = null;
    private static Image fallbackImage = null;
    private static Image barSegment = null;
    private static Image gameText = null;
    private static Image winText = null;
    private static Image overText = null;
    private static Image background = null;
    public static Animator apEffect = null;
    public static byte[][] presetSpawns = null;
    public static byte[][] savedDefaults = null;

    public static BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * Places the enemy on a spawn point not yet used in the current rotation of five. For example,
     * with spawnSlot 5 and cursor 4, a draw of lane 2 uses point 2 and swaps order {0,1,2,3,4} to
     * {0,1,4,3,2}; the next draw is from 0..3, so point 2 cannot repeat until all five have been
     * used.
     */
    public static void spawnEnemy(EnemyTank enemy) {
        // pick a random spawn point among those not yet used in this round
        int lane = (spawnSlot != 1) ? GameUtils.randomBelow(spawnSlot) : 0;

        spawnRow = spawnPoints[spawnOrder[lane]][0];
        spawnCol = spawnPoints[spawnOrder[lane]][1];

        // Moves the used entry to the cursor position at the tail so that the range 0..spawnSlot-1
        // holds only unused points.
        byte kept = spawnOrder[spawnCursor];
        spawnOrder[spawnCursor] = spawnOrder[lane];
        spawnOrder[lane] = kept;

        enemy.setCell(spawnRow, spawnCol);

        // After the fifth spawn both counters wrap, to 5 and to 4, and a new rotation starts over
        // all five points.
        spawnSlot = --spawnSlot <= 0 ? (byte) spawnOrder.length : spawnSlot;
        spawnCursor = --spawnCursor < 0 ? (byte) (spawnOrder.length - 1) : spawnCursor;
    }

    /**
     * Loads the role tank table only once; copyRoleData depends on it having been called.
     */
    public static void loadRoleData() {
        if (roleTankData == null) {
            roleTankData = GameUtils.loadShortTable("/systemData/roleTankPro.dat");
        }
    }

    /* load the given map, the player, the enemy tanks and their spawn effects */
    public final void loadLevel(byte level) {
        // The map is loaded before spawnPlayer and the enemy loop, which read playerSpawn and
        // spawnPoints.
        MapLoader.getInstance().loadMap(level);
        spawnPlayer();

        // load number that corresponds to enemy tank refresh list
        enemyConfig = GameUtils.loadShortRow("/systemData/enemyTanksFlash.dat", level);
        // Column 0 of the refresh row must echo the level id; on a mismatch only an error line is
        // printed and loading goes on.
        if (level != enemyConfig[0]) {
            System.err.println("加载敌方坦克刷新列表ID错误!");
        }

        // get number of enemy tanks scheduled to come
        enemyQuota = (byte) (enemyConfig[6] * 5);

        enemies = new EnemyTank[5];
        enemyEffects = new Animator[5];
        // The outer array is kept across levels, and its five rows are reloaded on every call.
        if (enemyData == null) {
            enemyData = new short[5][];
        }
        for (int aa = 0; aa < 5; aa++) {
            enemyData[aa] = GameUtils.loadShortRow("/systemData/enemyTanksPro.dat", enemyConfig[aa + 1]);
            enemies[aa] = new EnemyTank(aa);
            enemies[aa].setCell(spawnPoints[aa][0], spawnPoints[aa][1]);

            enemies[aa].setLife((byte) enemyConfig[6]);
            enemyEffects[aa] = Animator.load("tank-effect-born.ani", (byte) 0);

            BattleManager.activeSprites.addElement(enemies[aa]);
        }

        // The countdown restarts at 300 for each level, and locateItem runs after the map has
        // added its sprites.
        resetCountdown();
        locateItem();
    }

    /**
     * Takes the first type-103 sprite in state 1. If there is none, itemRow and itemCol keep their
     * previous values.
     */
    private static void locateItem() {
        int paCount = BattleManager.updateSprites.size();
        for (int zz = 0; zz < paCount; zz++) {
            Actor o = (Actor) BattleManager.updateSprites.elementAt(zz);
            if (o.getType() == 103 && o.getState() == 1) {
                itemRow = o.getRow();
                itemCol = o.getCol();
                return;
            }
        }
    }

    /* drawing only */
    public final void render(Graphics g) {
        // Drawing order is map, born effects, tutorial arrows, battle effects, HUD, scrolling
        // message, then dialog and result banners on top.
        MapLoader.getInstance().paint(g);

        /* player and enemy tank born effects */
        if (player.getLife() >= 0 && !player.isActive()) {
            playerEffect.draw(g, player.screenX, player.screenY);
        }
        int count = enemies.length;
        for (int aa = 0; aa < count; aa++) {
            if (enemies[aa].getLife() > 0 && !enemies[aa].isActive()) {
                enemyEffects[aa].draw(g, enemies[aa].screenX, enemies[aa].screenY);
            }
        }

        /* arrows over the player and the bomb during the first seconds */
        if (countdown > 297 && GameCanvas.getState() != 14) {
            Tutorial.drawArrow(g, player.getX() - 15, player.getY() - 56);
            Tutorial.drawArrow(g, BombSprite.instance.getX() - 4, BombSprite.instance.getY() - 62);
        }
        BattleEffects.render(g);

        drawHud(g);
        drawMessage(g);

        if (showMenu) {
            TankGameScreens.drawDialog(g, 2, 220, 100);
        }
        if (gameOver) {
            drawResultText(g, false);
        }
        if (GameCanvas.getState() == 14) {
            drawResultText(g, true);
        }
    }

    /**
     * Scrolls the current message left by 10 px per call inside a 20 px strip at the top. For
     * example, a width of 260 stops after offset passes -410, which is 61 drawn frames starting
     * from 200. When the scroll ends the message is cleared.
     */
    private static void drawMessage(Graphics g) {
        if (messageIndex < 0) {
            return;
        }
        if (messageOffset > -(messageWidth + 150)) {
            messageOffset -= 10;
            g.setClip(20, 0, GameUtils.screenWidth - 40, 20);
            String msg = messages[messageIndex][0];
            // The second cost line is chosen when the current hero's level is 2.
            if (HeroTank.levelOf(HeroTank.getHeroIndex()) == 2) {
                msg = messages[messageIndex][1];
            }
            GameUtils.setTextColors(0x00ffff00, -1);
            GameUtils.drawText(g, msg + " " + messages[messageIndex][2], messageOffset, 5, 0);
            // The clip is restored to the full screen so the rest of the frame is not cut to the
            // message strip.
            g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        } else {
            // When the out-of-money notice has finished scrolling, it opens the pause dialog with
            // the second option preselected, except in tutorial phase 9.
            if (messageIndex == 8) {
                // out of money message
                if (Tutorial.getPhase() == 9) {
                    messageIndex = -1;
                    return;
                }

                showMenu = true;
                GameCanvas.paused = true;
                TankGameScreens.subSelectedIndex = 1;
            }
            messageIndex = -1;
        }
    }

    /**
     * Starts a message scrolling in from x 200; calling it again restarts the scroll.
     */
    public static void showMessage(byte msgIndex) {
        if (msgIndex != 8) {
            messageOffset = 0;
        }
        messageIndex = msgIndex;
        // Width is measured from column 0 and the description after it, at 12 px per character
        // plus 20. msgIndex must be 0..8, or the array access throws.
        messageWidth = ((messages[messageIndex][0] + " " + messages[messageIndex][2]).length() * 12) + 20;
        messageOffset = 200;
    }

    /**
     * Slides the first banner in from the left, with its right edge at offset, and the second in
     * from the right edge. Offset is capped at 120, which is reached after 6 updates. Anchor 20 is
     * TOP|LEFT.
     */
    private static void drawResultText(Graphics g, boolean isWin) {
        int offset = gameOverTimer;
        offset = offset > 120 ? 120 : offset;
        if (isWin) {
            g.drawImage(gameText, offset - gameText.getWidth(), 140, 20);
            g.drawImage(winText, GameUtils.screenWidth - offset, 140, 20);
        } else {
            g.drawImage(gameText, offset - gameText.getWidth(), 140, 20);
            g.drawImage(overText, GameUtils.screenWidth - offset, 140, 20);
        }
    }

    /**
     * Per-frame logic: first the end-of-round banner, then the pause dialog, then born effects,
     * input, skills, the countdown and the win check. Returning early while paused freezes
     * everything below it.
     */
    public final void update() {
        if (gameOver || GameCanvas.getState() == 14) {
            gameOverTimer += 20;
            // For example, on a 240 px wide screen the banner shows for 13 updates before the
            // state change.
            if (gameOverTimer > GameUtils.screenWidth) {
                gameOverTimer = 0;
                System.out.println("isGameOver==" + gameOver + "  isGameWin===" + gameWon);

                // The lost branch clears gameWon as well, so exactly one state change happens even
                // if both flags were set.
                if (gameOver) {
                    System.out.println("!isGameOver");
                    gameOver = false;
                    gameWon = false;
                    GameCanvas.changeState((byte) 3);
                }

                if (gameWon) {
                    System.out.println("!isGameWin");
                    GameCanvas.changeState((byte) 15);
                }
            }

            return;
        }

        updateHudSlide();

        // Up and down cycle the two dialog options between 0 and 1. Confirm with option 0 switches
        // to state 33, while option 1 closes the dialog and unpauses.
        if (showMenu) {
            if (KeyFlags.isPressed(KeyFlags.keyBit2 | KeyFlags.keyBit11)) {
                TankGameScreens.subSelectedIndex = --TankGameScreens.subSelectedIndex < 0 ? 1 : TankGameScreens.subSelectedIndex;
            } else if (KeyFlags.isPressed(KeyFlags.keyBit3 | KeyFlags.keyBit13)) {
                TankGameScreens.subSelectedIndex = ++TankGameScreens.subSelectedIndex > 1 ? 0 : TankGameScreens.subSelectedIndex;
            } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
                if (TankGameScreens.subSelectedIndex == 0) {

                    GameCanvas.changeState((byte) 33);
                } else {
                    showMenu = false;
                    GameCanvas.paused = false;
                }

                // Clears the keys so the same confirm press is not handled again on the next
                // frame.
                KeyFlags.clearKeys();
            }
        }

        if (GameCanvas.paused) {
            return;
        }

        if (player.getLife() >= 0 && !player.isActive()) {
            playerEffect.nextFrame();
            // When the born animation has run, the player is given full energy from stat 2 and
            // becomes active.
            if (playerEffect.hasElapsed(12)) {
                player.setEnergy(player.getStat(2));
                player.setPosition(player.screenX, player.screenY);
                player.setActive(true);
            }
        }

        player.handleMoveInput();
        SkillCardManager.getInstance().tick();
        // The returned value is not used here.
        SkillCardManager.getCooldown();

        int eCount = enemies.length;
        for (int aa = 0; aa < eCount; aa++) {
            if (enemies[aa].getLife() > 0 && !enemies[aa].isActive()) {
                enemyEffects[aa].nextFrame();
                if (enemyEffects[aa].hasElapsed(12)) {
                    // An enemy's born animation ends by setting phase 1 and HP from stat 2, then
                    // it is activated.
                    enemies[aa].setPhase((byte) 1);
                    enemies[aa].setHp(enemies[aa].getStat(2));
                    enemies[aa].setPosition(enemies[aa].screenX, enemies[aa].screenY);
                    enemies[aa].setActive(true);
                }
            }
        }

        // refresh countdown tick
        if (tickCounter++ > 14) {
            // Once the countdown is already 0, the next step ends the round as lost and switches
            // to state 13.
            if (countdown > 0) {
                --countdown;
                tickCounter = 0;
            } else {
                gameOver = true;
                GameCanvas.changeState((byte) 13);
            }
        }

        MapLoader.getInstance().updateLayers();
        // Winning needs both gameWon and the player touching the special sprite. Only then does
        // the state become 14 and the score get computed.
        if (gameWon && MapLoader.collides(player, BattleManager.specialSprite)) {
            GameCanvas.changeState((byte) 14);
            updateStatistics();
        }
    }

    /**
     * Lets other code end the round; update then plays the lost banner.
     */
    public static void setGameOver(boolean isOver) {
        BattleScreen.gameOver = isOver;
    }

    /**
     * Puts every piece of round state back to what a fresh load expects. The spawn rotation goes
     * back to the identity order with 5 slots, animators are released, tables are dropped, flags
     * are cleared and map layers and caches are emptied.
     */
    public final void reset() {
        hudOffset = 0;
        playerNearEdge = false;
        resetCountdown();
        enemyQuota = 0;
        playerSpawn = null;
        spawnPoints = null;
        if (playerEffect != null) {
            playerEffect.release();
        }
        playerEffect = null;
        if (enemyEffects != null) {
            int count = enemyEffects.length;
            // Assumes every slot was filled by a level load, since each entry is released without
            // a null check.
            for (int aa = 0; aa < count; aa++) {
                enemyEffects[aa].release();
                enemyEffects[aa] = null;
            }
        }
        enemyEffects = null;
        int orderCount = spawnOrder.length;
        for (int aa = 0; aa < orderCount; aa++) {
            spawnOrder[aa] = (byte) aa;
        }
        spawnSlot = 5;
        spawnCursor = 4;
        spawnRow = 0;
        spawnCol = 0;
        player = null;
        enemies = null;
        enemyConfig = null;
        enemyData = null;

        gameWon = false;
        bonusPoints = 0;
        bonusEnabled = true;
        gameOver = false;
        savedDefaults = null;
        presetSpawns = null;

        MapLoader.getInstance().releaseLayers();

        objectCache.clear();
        spriteCache.clear();
    }

    /**
     * Moves the skill column 5 px per call toward -20 while the player is near the left edge (x
     * below 50, y from 31 to 229) and back toward 0 otherwise. The full slide takes 4 calls.
     * Tutorial phase 9 freezes it.
     */
    private void updateHudSlide() {
        if (Tutorial.getPhase() == 9) {
            return;
        }
        if (player.getX() < 50 && player.getY() > 30 && player.getY() < 230) {
            playerNearEdge = true;
        } else {
            playerNearEdge = false;
        }

        if (playerNearEdge) {
            if (hudOffset > -20) {
                hudOffset -= 5;
            }
        } else if (hudOffset < 0) {
            hudOffset += 5;
        }
    }

    /**
     * Draws the top bar, the seven skill icons with their cooldown fill, and the skill effect
     * progress bar. It requires loadImages to have run.
     */
    private void drawHud(Graphics g) {
        drawBackground();

        g.drawImage(background, 0, -5, 0);
        // Draws a horizontally flipped copy of the left part of the background, which is the image
        // width minus 166 px, at x 203 to finish the top bar.
        GameUtils.drawTransformedRegion(g, background,
                    0,
                    0,
                    background.getWidth() - 166,
                    background.getHeight(),
                    203,
                    -5,
                    GameUtils.flipX);

        // The counters and their icons are hidden while a message scrolls through the same strip.
        if (messageIndex < 0) {
            g.drawImage(hudIconFour, 20, 0, 0);
            g.drawImage(hudIconOne, 70, 0, 0);
            g.drawImage(hudIconFive, 130, 0, 0);
            g.drawImage(hudIconSix, 170, 0, 0);

            GameUtils.drawNumber(g, TankGameScreens.numMissionImage, countdown, 65, 3, 10, 10);
            GameUtils.drawNumber(g, TankGameScreens.numMissionImage, GameCanvas.gold, 130, 3, 10, 10);
            GameUtils.drawNumber(g, TankGameScreens.numMissionImage, player.getLife(), 165, 3, 10, 10);
            GameUtils.drawNumber(g, TankGameScreens.numMissionImage, enemyQuota, 215, 3, 10, 10);
        }

        // draw skill background
        int iw = activeIcon.getWidth() / 7;
        int ih = activeIcon.getHeight();
        for (int aa = 0; aa < 7; aa++) {
            GameUtils.drawImageRegion(g,iw * aa, 0,iw, ih, 0 +hudOffset,45 +((ih +2) * aa), activeIcon);
            g.drawRect(0 +hudOffset,45 + ((ih +2) * aa),iw, ih);

            // draw skill cooldown
            if (SkillCardManager.getCooldown() > 0) {
                // The fill height shrinks with the remaining cooldown. For example, with ih 20 and
                // cooldown 30 of 60, the bar is 10 px tall.
                int fillHeight = ih * SkillCardManager.getCooldown() / SkillCardManager.getCooldownMax();

                GameUtils.drawImageRegion(g, iw * aa, 0,iw, ih, 0 +hudOffset,45 + ((ih +2) * aa), activeIcon);

                GameUtils.drawImageRegion(g,0,0,19,fillHeight,(0 +hudOffset) + 1,(45 + ((ih +2) * aa)) + 1, barSegment);
            }
        }

        // draw selected skill icon
        iw = bannerStrip.getWidth() / 7;
        ih = bannerStrip.getHeight();
        for (int aa = 0; aa < 7; aa++) {
            GameUtils.drawImageRegion(g,iw * aa, 0,iw, ih, 0 +hudOffset,45 + ((ih +15) * aa), bannerStrip);
        }

        // draw skill active progress bar
        if (SkillCardManager.getEffectTimer() > 0) {
            int barX = GameUtils.screenWidth >> 1;
            int barY = GameUtils.screenHeight - barFrame.getHeight();
            g.drawImage(barFrame, barX, barY, Graphics.HCENTER | Graphics.TOP);
        }

        int barWidth = barFill.getWidth();
        int barHeight = barFill.getHeight();

        // draw skill active progress bar fill
        int fillY = GameUtils.screenHeight - barFrame.getHeight();
        if (SkillCardManager.getEffectTimer() > 0) {
            // The fill width is proportional to the remaining effect time. For example, a 100 px
            // bar with timer 25 of 100 draws 25 px.
            GameUtils.drawImageRegion(g,0,0,barWidth * SkillCardManager.getEffectTimer() / SkillCardManager.getEffectMax(),barHeight,60, fillY, barFill);
        }
    }

    private static void resetCountdown() {
        countdown = 300;
        tickCounter = 0;
    }

    /**
     * Requires playerSpawn to be set. It registers the single HeroTank with a full life count and
     * a fresh born animation.
     */
    private static void spawnPlayer() {
        player = HeroTank.getInstance();
        player.setCell(playerSpawn[0], playerSpawn[1]);
        player.setLife(HeroTank.getMaxLevel());
        playerEffect = Animator.load("tank-effect-born.ani", (byte) 0);
        BattleManager.activeSprites.addElement(player);
    }

    // from the effect.dat
    public static short[] getEffectData(int index) {
        if (effectData == null) {
            effectData = GameUtils.loadShortTable("/systemData/effect.dat");
        }

        if (null == effectData[index]) {
            System.err.println("索引越界");
            new Exception("索引越界");
        }

        return effectData[index];
    }

    /**
     * Valid only after loadLevel or loadPresetLevel has filled enemyData.
     */
    public static short[] getEnemyData(int index) {
        if (null == enemyData[index]) {
            System.err.println("索引越界");
            new Exception("索引越界");
        }

        return enemyData[index];
    }

    /**
     * Returns a copy, so callers can change their stats without touching the shared roleTankData
     * row.
     */
    public static short[] copyRoleData(int index) {
        if (null == roleTankData[index]) {
            new Exception("索引越界");
        }

        short[] newRoleData = new short[roleTankData[index].length];
        System.arraycopy(roleTankData[index], 0, newRoleData, 0, newRoleData.length);

        return newRoleData;
    }

    public static int[] getStatistics() {
        return statistics;
    }

    public static void setStatistic(short index, int score) {
        statistics[index] = score;
    }

    /**
     * Scores the won round and fills statistics with these slots: 0 time left, 1 time bonus, 2
     * lives, 3 life bonus, 4 bonus flag, 5 bonus points, 6 score, 7 grade, 8 sum of all records, 9
     * gold. For example, 120 seconds, 2 lives and the bonus give 360 + 1000 + 1000 = 2360, which
     * is grade 2 and 47 gold.
     */
    public static void updateStatistics() {
        for (int aa = 0; aa < statistics.length; aa++) {
            statistics[aa] = 0;
            newRecord = false;
        }

        short time = countdown;
        byte lives = player.getLife();

       int timeBonus = time * 3;
       int liveBonus = lives * 500;

        int exBonus = 0;
        if (bonusEnabled) {
            exBonus = 1000;
        }

        // calculate score for this map
        byte map = GameCanvas.selectedMission;

        statistics[0] = time;
        statistics[1] = timeBonus;
        statistics[2] = lives;
        statistics[3] = liveBonus;
        statistics[4] = !bonusEnabled ? 0 : 1;
        statistics[5] = exBonus;

        int sScore = timeBonus + liveBonus + exBonus;

        // scoreRecords holds the best score per map as a short. A tie also counts as a new record.
        if (sScore >= GameCanvas.scoreRecords[map]) {
            GameCanvas.scoreRecords[map] = (short) sScore;
            newRecord = true;
        }
        // Scores below 1500 give grade 1 and scores up to 2700 give grade 2. For example, 1200
        // gives 1, 2000 gives 2 and 3000 gives 3.
        grade = (sScore > 0 && sScore < 1500) ? 1 : (sScore > 1500 && sScore < 2700) ? 2 : 3;

        // The mission state is only raised, never lowered, and tutorial phase 10 leaves it
        // unchanged.
        if (GameCanvas.getMissionState(map) <= grade && Tutorial.getPhase() != 10) {
            GameCanvas.setMissionState(map, (byte) grade);
        }

        statistics[6] = sScore;
        statistics[7] = grade;

        // sum max score so far
        int maxScore = 0;
        int maxScoreLength = GameCanvas.scoreRecords.length;
        for (int aa = 0; aa < maxScoreLength; aa++) {
            maxScore += GameCanvas.scoreRecords[aa];
        }

        statistics[8] = maxScore;

        // The total score is summed over every map's best record, so the score shown by GameCanvas
        // follows the records rather than this round.
        if (Tutorial.getPhase() != 10) {
            GameCanvas.score = maxScore;
        }

        // calculate gold
        int gold = (sScore << 1) / 100;
        GameCanvas.gold += gold;
        statistics[9] = gold;
    }

    /**
     * Each image is loaded only while its field is null, so repeated calls cost nothing until
     * releaseImages clears them.
     */
    public static void loadImages() {
        if (digitsImage == null) {
            digitsImage = GameUtils.loadImage("/ui/shuzi2.png");
        }
        if (barFrame == null) {
            barFrame = GameUtils.loadImage("/ui/xuetiao2_1.png");
        }
        if (barFill == null) {
            barFill = GameUtils.loadImage("/ui/xuetiao2_2.png");
        }
        if (activeIcon == null) {
            activeIcon = GameUtils.loadImage("/ui/activeIcon.png");
        }
        if (hudIconFour == null) {
            hudIconFour = GameUtils.loadImage("/ui/tubiao4.png");
        }
        if (hudIconFive == null) {
            hudIconFive = GameUtils.loadImage("/ui/tubiao5.png");
        }
        if (hudIconOne == null) {
            hudIconOne = GameUtils.loadImage("/ui/tubiao1.png");
        }
        if (hudIconSix == null) {
            hudIconSix = GameUtils.loadImage("/ui/tubiao6.png");
        }
        if (bannerStrip == null) {
            bannerStrip = GameUtils.loadImage("/ui/kuanjiejian.png");
        }
        if (leftPanel == null) {
            leftPanel = GameUtils.loadImage("/ui/l.png");
        }
        if (rightPanel == null) {
            rightPanel = GameUtils.loadImage("/ui/r.png");
        }
        if (numButton == null) {
            numButton = GameUtils.loadImage("/ui/num_button.png");
        }
        if (activeButtonBg == null) {
            activeButtonBg = GameUtils.loadImage("/ui/bg_activeButton.png");
        }
        if (fallbackImage == null) {
            fallbackImage = Tutorial.alphaImage;
        }
        if (barSegment == null) {
            barSegment = GameUtils.loadImage("/ui/19.png");
        }
        if (gameText == null) {
            gameText = GameUtils.loadImage("/ui/zi_game.png");
        }
        if (winText == null) {
            winText = GameUtils.loadImage("/ui/zi_win.png");
        }
        if (overText == null) {
            overText = GameUtils.loadImage("/ui/zi_over.png");
        }
        if (background == null) {
            background = GameUtils.loadImage("/ui/youxi_9.png");
        }
        if (apEffect == null) {
            apEffect = Animator.load("tank-effect-ap.ani", (byte) 0);
        }

        Tutorial.loadAssets((byte) 9, false);
        if (Tutorial.arrowImage == null) {
            Tutorial.arrowImage = GameUtils.loadImage("/imData/tank-ui-jiantou1.png");
        }
    }

    /**
     * Drops the image references so the next loadImages reloads them, and releases the shared
     * animator.
     */
    public static void releaseImages() {
        digitsImage = null;
        barFrame = null;
        barFill = null;
        activeIcon = null;
        leftPanel = null;
        rightPanel = null;
        bannerStrip = null;
        hudIconOne = null;
        hudIconFour = null;
        hudIconFive = null;
        hudIconSix = null;
        numButton = null;
        activeButtonBg = null;
        fallbackImage = null;
        barSegment = null;
        gameText = null;
        winText = null;
        overText = null;
        background = null;
        if (apEffect != null) {
            apEffect.release();
            apEffect = null;
        }
    }

    /**
     * Draws into the back buffer, not the frame's Graphics, and adds a filled box during tutorial
     * phase 9.
     */
    public static void drawBackground() {
        Graphics g = TankGameScreens.backBuffer.getGraphics();

        g.drawImage(leftPanel, 0, (GameUtils.screenHeight - leftPanel.getHeight()), 0);

        if (Tutorial.getPhase() == 9) {
            g.setColor(0x8CAA);
            g.fillRect(490, 504, 79, 26);
        }
    }

    public static void idle() {
    }

    /* load map 100 with the preset enemy spawn points */
    public final void loadPresetLevel() {
        // A battle tutorial quit from the pause screen starts again from its first step.
        Tutorial.setPhase((byte) 9);
        // Map 100 uses fixed settings: 8 enemies to come, every tank uses enemy row 1 with one
        // life, and positions come from presetSpawns, which must already be filled.
        MapLoader.getInstance().loadMap((byte) 100);
        spawnPlayer();

        enemyQuota = 8;

        enemies = new EnemyTank[5];
        enemyEffects = new Animator[5];
        if (enemyData == null) {
            enemyData = new short[5][];
        }
        for (int aa = 0; aa < 5; aa++) {
            enemyData[aa] = GameUtils.loadShortRow("/systemData/enemyTanksPro.dat", 1);
            enemies[aa] = new EnemyTank(aa);
            enemies[aa].setCell(presetSpawns[aa][0], presetSpawns[aa][1]);

            enemies[aa].setLife((byte) 1);
            enemyEffects[aa] = Animator.load("tank-effect-born.ani", (byte) 0);

            BattleManager.activeSprites.addElement(enemies[aa]);
        }

        resetCountdown();
        locateItem();
    }

    /* draws the map, effects, hud, messages and the current tutorial step */
    public final void renderOverlay(Graphics g) {
        MapLoader.getInstance().paint(g);
        BattleEffects.render(g);
        drawHud(g);
        drawMessage(g);

        Tutorial.paintStep(g);

        if (gameOver) {
            drawResultText(g, false);
        }

        if (GameCanvas.getState() == 14) {
            drawResultText(g, true);
        }
    }

    /* hud slide and tutorial step updates */
    public final void updateOverlay() {
        if (gameOver || GameCanvas.getState() == 14) {
            gameOverTimer += 20;
            if (gameOverTimer > GameUtils.screenWidth) {
                gameOverTimer = 0;

                if (gameOver) {
                    gameOver = false;
                    GameCanvas.changeState((byte) 3);

                    // On a loss the mission menu selection is set to the mission index modulo 18.
                    // For example, mission 20 selects entry 2, and the selected mission is then
                    // reset to 0.
                    TankGameScreens.selectedIndex = GameCanvas.selectedMission % 18;
                    GameCanvas.selectedMission = 0;
                }

                if (gameWon) {
                    GameCanvas.changeState((byte) 15);
                }
            }

            return;
        }

        updateHudSlide();

        if (GameCanvas.paused) {
            return;
        }

        Tutorial.updateStep();
    }
}
