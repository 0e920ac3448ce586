/*
 * Runs a scripted, multi-phase guided tour. The phase byte picks which screen's dialog is active,
 * subStep walks a small state machine inside that phase, and nextStep chooses the next message,
 * shop entry or pointer target. Each update method checks its phase or shop flag, slides a
 * portrait in from the right edge by growing slideOffset, opens a tip box through TankGameScreens
 * and types text. On a confirm or skip key it then advances subStep or calls setPhase to hand over
 * to the next phase. paint and paintStep draw the overlay for the same state, so loadAssets must
 * have filled girlImage, arrowImage and the animators before any of them run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so the whole program shares one tutorial progress, and no
 * instance is ever needed.
 */
public final class Tutorial {

    /**
     * Three flags reached only through markDone and isDone, which index them by stage - 6, so only
     * stages 6, 7 and 8 are valid there; save and load write and read exactly these three in array
     * order.
     */
    private static boolean[] stepDone = {false,false,false};  //0:坦克商店	1:兑换商店	2:升级商店 (从6开始)
    /**
     * Changed through setPhase, and read back by load; the values this class sets or matches are 0
     * to 11 and 100, with 6 to 8 tied to the shop flags above.
     */
    private static byte phase = 0; //0:介绍
    /**
     * Position inside the current phase's state machine; updateStep uses 0 to 16, and updateDeploy
     * parks at 10, which makes paint and updateDeploy stop acting for phase 1.
     */
    public static int subStep = 0;
    /**
     * In phase 9 this is the index into messages of the dialog being shown next, raised by one
     * each time a dialog closes; phase 1 uses 2 to pick the second dialog, and phase 5 uses 0, 2,
     * 3 or 4 to pick a shop entry.
     */
    public static int nextStep = 0;
    /**
     * Slide-in offset for the girl image. She is drawn from screenWidth - slideOffset, so at 0 she
     * starts at the right edge.
     */
    private static int slideOffset = 0;

    /**
     * Loaded by loadAssets and cleared by release; every slide-in step reads its width and paint
     * reads its height, so those calls need it loaded first.
     */
    public static Image girlImage = null;
    /**
     * Drawn by drawArrow; release sets it back to null, and loadAssets only reloads it when
     * girlOnly is false.
     */
    public static Image arrowImage = null;
    /**
     * Pointer animation around the player, switched with setAction by updateStep; it must be
     * loaded before the dialog in phase 9 closes.
     */
    private static Animator arrowAnim = null;
    /**
     * Marker animation drawn at the cells in BattleScreen.savedDefaults during the movement
     * lessons.
     */
    private static Animator targetAnim = null;

    /**
     * Tile that drawBackground repeats down the screen from x = 0; release never clears it, so it
     * is loaded at most once unless code elsewhere nulls it.
     */
    public static Image alphaImage = null;

    /**
     * End point of the scan line drawn in phase 0; it walks clockwise round the screen border, one
     * ringSpeed step per paint.
     */
    private static int lineX, lineY;
    /**
     * Diameters of the two pulsing rings in phase 0; the initializer covers outerDiameter only,
     * and innerDiameter starts at 0 as the static default.
     */
    private static int innerDiameter, outerDiameter = 0;
    /**
     * Border the scan line is travelling: 0 moves right along the top, 1 moves down, 2 moves left,
     * 3 moves up.
     */
    private static int scanEdge = 0;
    /**
     * Pixel step of the scan line, and, less 30, the per-frame growth of the outer ring: with 50
     * the outer ring grows 20 pixels each frame.
     */
    private static byte ringSpeed = 50;

    /**
     * Fifteen entries, 0 to 14, read by updateStep as messages[nextStep]; nextStep only reaches 15
     * after the last one closes and subStep moves to 16, where nothing reads the table.
     */
    private static final String[] messages = {
            "刚刚闪烁的就是你的战车。",  //0.闪烁
            "嗨~欢迎来到美国的纽约！", //1.欢迎
            "这里是我们的基地，基地是非常重要的存在！如果基地被毁，则宣布该战役失败！", //2
            "还记得怎么操控坦克吗？\n按下$12、4、6、8键$可以控制坦克的$1移动$。",  //3
            "移动到指定位置试试看。\n按下$16键$。",   //4
            "就是这样，现在试着$1向上$移动看看。",     //5
            "继续移动到标识来熟悉操作。", //6
            "不好了！敌人的侦查小队已经潜入纽约，赶快消灭他们！\n点击$15键$开炮。",  //7
            "地图上很多建筑都是可以被摧毁的，比如这些建筑物和植物，尝试攻击一下吧。", //8
            "糟糕了！$1基地$的存亡关乎到战斗的胜利与否！决不能让敌人将它摧毁。\n危急时刻，要迅速使用$1技能卡$来保护自己！\n点击$10键$，可使用$1空中支援$。",  //9
            "$1名胜建筑$是每个地区的地标，是人类文明的标志。\n该建筑若被好好保护，战斗胜利后将有可能得到$1额外的奖励$哦！",  //10
            "危险！这样下去建筑物会被摧毁的！\n快！快点击$19键$！使用$1定时器$阻止他们的计划！", //11
            "看到屏幕上的计时器了么？\n当$1指针归零$的时候，对敌人的定身效果就会在$1一段时间$后消失！所以要抓紧时间哦！赶快过去消灭它们！",  //12
            "糟糕！敌人的增援到了！\n快！分别点击$11、3、7、9、0、*、#键$，就可以释放不同的技能来武装自己或攻击敌人！",  //13
            "太棒了！真不愧是老大亲自招来的精英！\n每次战斗胜利后，你可以经由此$1传送门$离开本战场。"}; //14



    /**
     * Clears the phase (with subStep, nextStep and slideOffset) and the shop flags and rewinds the
     * intro scan effect. The loaded images are left as they are.
     */
    public static void reset(){
        // setPhase also zeroes subStep, nextStep and slideOffset, so the tutorial restarts with
        // the portrait off screen.
        setPhase((byte)0);
        // Clearing the flags lets updateTankShop, updateExchange and updateUpgrade show their
        // one-time dialogs again.
        for(int i=0; i<stepDone.length; i++){
            stepDone[i] = false;
        }

        // The scan line restarts at the top-left corner heading right along the top edge, and both
        // rings start from zero size.
        lineX = 0;
        lineY = 0;
        innerDiameter = 0;
        outerDiameter = 0;
        scanEdge = 0;
        ringSpeed = 50;
    }

    /**
     * alphaImage is loaded whenever it is missing, even when screenPhase does not match. The other
     * assets load only for the matching phase. With girlOnly true only the girl image is
     * loaded, so arrowImage and both animators stay null.
     */
    public static void loadAssets(byte screenPhase, boolean girlOnly){
        // Checked before the phase test, so any screen's call keeps the dimming tile available
        // even when its phase is not active.
        if(alphaImage == null){
            alphaImage = GameUtils.loadImage("/ui/alphaRect.png");
        }

        // Each screen passes its own phase number; only the screen whose phase is active loads the
        // portrait and pointers.
        if(phase != screenPhase){
            return;
        }

        // Short-circuit order matters: isDone is only reached for phases 6 to 8, the only values
        // stepDone can be indexed with.
        if( (phase == 6 || phase == 7 || phase == 8) && isDone(phase) ){
            return;
        }

        // The null checks make repeated calls cheap and reload only what an earlier release
        // dropped.
        if(girlImage == null){
            girlImage = GameUtils.loadImage("/ui/girlBody1.png");
        }

        // With girlOnly true the return comes before the pointer assets, so a later call with
        // false still loads them.
        if(girlOnly){
            return;
        }

        if(arrowImage == null){
            arrowImage = GameUtils.loadImage("/imData/tank-ui-jiantou1.png");
        }
        if(arrowAnim == null){
            arrowAnim = Animator.load("tank-ui-jiantou.ani", (byte)0);
        }
        if(targetAnim == null){
            targetAnim = Animator.load("target.ani", (byte)0);
        }
    }

    /**
     * Drops the portrait, the arrow image and both animators, but keeps alphaImage; while
     * GameCanvas reports state 5 it returns at once and everything stays loaded.
     */
    public static void release(){
        if(GameCanvas.getState() == 5){
            return;
        }

        girlImage = null;
        arrowImage = null;

        // Each animator is released before its reference is cleared; a null check covers the case
        // where loadAssets ran with girlOnly true.
        if(arrowAnim != null){
            arrowAnim.release();
        }
        arrowAnim = null;

        if(targetAnim != null){
            targetAnim.release();
        }
        targetAnim = null;
    }

    /**
     * Maps stages 6, 7 and 8 to indexes 0, 1 and 2, so markDone(7) sets stepDone[1]; any other
     * stage throws ArrayIndexOutOfBoundsException.
     */
    private static void markDone(byte stage){
        stepDone[stage - 6] = true;
    }

    /**
     * Same mapping as markDone: isDone(8) reads stepDone[2].
     */
    private static boolean isDone(byte stage){
        return stepDone[stage - 6];
    }

    /**
     * Every phase change goes through here, so a new phase always begins at subStep 0 with the
     * portrait off the right edge; a caller that needs another nextStep must set it after this
     * call, as updateCursorHint does.
     */
    public static void setPhase(byte p){
        phase = p;
        subStep = 0;
        nextStep = 0;
        slideOffset = 0;
    }

    public static byte getPhase(){
        return phase;
    }

    /**
     * This rewinds the current phase to subStep 0 with nextStep 2, whatever the arguments. In
     * phase 1 this makes updateDeploy open the second dialog straight after the slide-in.
     * slideOffset is left as it is.
     */
    public static void resetStep(int targetPhase, int targetStep){
        subStep = 0;
        nextStep = 2;
    }


    /**
     * Writes five bytes in a fixed order: phase, nextStep and the three shop flags, and load must
     * read them in the same order. An IOException is printed and swallowed, so a partial record
     * can be left in the stream.
     */
    public static void save(DataOutputStream s){
        try {
            s.writeByte(phase);
            // writeByte keeps the low eight bits, which holds every nextStep value this class
            // sets, at most 15.
            s.writeByte(nextStep);
            for (int i=0; i<stepDone.length; i++) {
                s.writeBoolean(stepDone[i]);
            }
        } catch (IOException x) {
            x.printStackTrace();
        }
    }

    /**
     * Reads back the five bytes written by save, in the same order; phase and nextStep come back
     * through readByte, so values above 127 would return negative.
     */
    public static void load(DataInputStream s){
        try {
            // An IOException part way through leaves the fields read so far updated and the rest
            // unchanged. subStep and slideOffset are not read back, so they keep their current
            // values.
            phase = s.readByte();
            nextStep = s.readByte();
            for (int i=0; i<stepDone.length; i++) {
                stepDone[i] = s.readBoolean();
            }
        } catch (IOException x) {
            x.printStackTrace();
        }
    }

    /**
     * Dims the screen with the tiled alphaImage, except while GameCanvas reports state 5, then
     * draws the portrait with its top-left corner at (x - 5, y).
     */
    private static void drawBackground(Graphics g, int x, int y) {
        if(GameCanvas.getState() != 5){
            // Tile count is rounded down and one more tile is drawn, so the tiles reach past the
            // bottom: with a 320-pixel screen and 100-pixel tiles, 3 + 1 tiles cover 400 pixels.
            int imgNumV = GameUtils.screenHeight / alphaImage.getHeight();
            for(int v=0; v<imgNumV+1; v++){
                g.drawImage(alphaImage, 0, v*alphaImage.getHeight(), 0);
            }
        }
        // The girl is drawn 5 pixels left of x. At slideOffset = width + 6 her right edge sits 11
        // pixels inside the screen; in the intro, where slideOffset = width, it sits 5 pixels
        // inside.
        g.drawImage(girlImage, x - 5, y, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Bobs the arrow: while animationFrame % 12 is below 6 it sits 4 pixels lower, so it moves
     * down for six frames and back up for six.
     */
    public static void drawArrow(Graphics g, int x, int y){
        int shiftY = (GameCanvas.animationFrame % 12 < 6) ? 4 : 0;
        g.drawImage(arrowImage, x, y + shiftY, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Each call also advances the animation one frame, so its speed follows the paint rate; the
     * marker is drawn 29 pixels below the given y.
     */
    private static void drawTargetAnim(Graphics g, int x, int y){
        targetAnim.nextFrame();
        targetAnim.draw(g, x, y+29);
    }

    /**
     * Advances and draws in one call, like drawTargetAnim, so calling it twice in one frame would
     * double its speed.
     */
    private static void drawArrowAnim(Graphics g, int x, int y){
        arrowAnim.nextFrame();
        arrowAnim.draw(g, x, y);
    }


    /**
     * Draws only when screenPhase is the active phase, so each screen can call this with its own
     * phase number.
     */
    public static void paint(Graphics g, byte screenPhase){
        // paint returns early for the inactive phase, for GameCanvas previous state 5, for
        // completed shop phases, for state 33 entered from state 20 or 21, and for subStep 10.
        if(phase != screenPhase)
            return;

        if(GameCanvas.getPreviousState() == 5){
            return;
        }

        // Same guard as loadAssets: a completed shop page draws nothing, and isDone is only
        // reached for phases 6 to 8.
        if( (phase == 6 || phase == 7 || phase == 8) && isDone(phase) ){
            return;
        }

        if (GameCanvas.getState() == 33 && (GameCanvas.getPreviousState() == 20 || GameCanvas.getPreviousState() == 21)){
            return;
        }

        // subStep 10 is where updateDeploy parks after its first dialog, so the portrait is hidden
        // until resetStep rewinds the phase.
        if(subStep == 10){
            return;
        }

        // Intro scan effect. Both rings are centred on (screenWidth / 2 + 3, screenHeight / 2 +
        // 3); each drawArc call subtracts half the diameter from the centre so the circle stays
        // centred as it grows.
        if(phase == 0){
            g.setColor(0x4bf5ff);
            g.drawArc((GameUtils.screenWidth >> 1) + 2 + 1 - innerDiameter / 2, (GameUtils.screenHeight >> 1) + 2 + 1 - innerDiameter / 2, innerDiameter, innerDiameter, 0, 360);
            g.drawArc((GameUtils.screenWidth >> 1) + 2 + 1 - outerDiameter / 2, (GameUtils.screenHeight >> 1) + 2 + 1 - outerDiameter / 2, outerDiameter, outerDiameter, 0, 360);
            g.setColor(0x119989);
            g.drawLine((GameUtils.screenWidth >> 1) + 2 + 1, (GameUtils.screenHeight >> 1) + 2 + 1, lineX, lineY);
            g.setColor(0x8caa);
            // Filled block at a fixed screen position, drawn every intro frame regardless of
            // screen size.
            g.fillRect(490, 504, 79, 26);

            // The animation state advances inside paint. The inner ring grows 30 per frame. From
            // frame 7, when it reaches 210, the outer ring grows 20 per frame until it reaches 680
            // on frame 40. Both then reset, so one cycle lasts 40 paints.
            innerDiameter += 30;
            if (innerDiameter > 200) {
                outerDiameter += ringSpeed - 30;
            }
            if (outerDiameter > 660) {
                innerDiameter = 0;
                outerDiameter = 0;
            }
            // Moves the end point one step along the current edge and switches edge only on the
            // frame after it reaches or passes the border. With screenWidth 240, lineX goes 0, 50,
            // …, 250 and stops there, overshooting by 10 pixels. Coming back it falls 250, 200, …,
            // 0, landing on 0 exactly because the steps are multiples of 50.
            switch (scanEdge) {
                case 0: {
                    if (lineX < GameUtils.screenWidth) {
                        lineX += ringSpeed;
                    }
                    else {
                        scanEdge = 1;
                    }
                    break;
                }
                case 1: {
                    if (lineY < GameUtils.screenHeight) {
                        lineY += ringSpeed;
                    }
                    else {
                        scanEdge = 2;
                    }
                    break;
                }
                case 2: {
                    if (lineX > 0) {
                        lineX -= ringSpeed;
                    }
                    else {
                        scanEdge = 3;
                    }
                    break;
                }
                case 3: {
                    if (lineY > 0) {
                        lineY -= ringSpeed;
                    }
                    else {
                        scanEdge = 0;
                    }
                    break;
                }
            }
        }

        // The portrait's left edge sits slideOffset pixels in from the right, and its bottom sits
        // 95 pixels above the screen bottom.
        drawBackground(g, GameUtils.screenWidth - slideOffset, GameUtils.screenHeight - girlImage.getHeight() - 95);
        // The tip box is drawn only after the slide-in has called initTipBox, which happens when
        // subStep leaves 0.
        if(subStep > 0){
            TankGameScreens.paintTipBox(g);
        }
    }


    /**
     * Overlay for the phase 9 battle lesson, keyed on the subStep that updateStep advances. It
     * draws spawn effects for the player and enemies, pointer arrows, target markers and blinking
     * frames, all read from BattleScreen fields.
     */
    public static void paintStep(Graphics g){
        if(phase != 9){
            return;
        }

        switch(subStep){
            case 0:{
                // Draws the player's spawn effect while it is not yet active; a negative life
                // returns without drawing anything.
                if(BattleScreen.player.getLife() >= 0){
                    if(!BattleScreen.player.isActive()){
                        BattleScreen.playerEffect.draw(g, BattleScreen.player.screenX, BattleScreen.player.screenY);
                    }
                }
                else{
                    return;
                }
                break;
            }
            // Dialog steps: nextStep here is the index of the message being typed or about to be
            // typed, so each message gets its own pointer; nextStep values with no case, such as
            // 0, 9, 12 and 13, draw no pointer.
            case 1:
            case 2:{
                switch(nextStep){
                    case 1:{
                        // Arrow centred over the player, 54 pixels above its position.
                        drawArrow(g, BattleScreen.player.getX()-15, BattleScreen.player.getY()-16-38);
                        break;
                    }
                    case 2:{
                        // Points at the bomb sprite, 60 pixels above it.
                        drawArrow(g, BombSprite.instance.getX(), BombSprite.instance.getY()-60);
                        break;
                    }
                    case 3:{
                        drawArrowAnim(g, BattleScreen.player.getX(), BattleScreen.player.getY());
                        break;
                    }
                    case 4:{
                        // Each savedDefaults row holds a row then a column: column times cellWidth
                        // gives x and row times cellHeight gives y of the target cell.
                        drawTargetAnim(g, BattleScreen.savedDefaults[0][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[0][0] * GameUtils.cellHeight);
                        drawArrowAnim(g, BattleScreen.player.getX(), BattleScreen.player.getY());
                        break;
                    }
                    case 5:{
                        drawTargetAnim(g, BattleScreen.savedDefaults[1][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[1][0] * GameUtils.cellHeight);
                        drawArrowAnim(g, BattleScreen.player.getX(), BattleScreen.player.getY());
                        break;
                    }
                    case 6:{
                        drawTargetAnim(g, BattleScreen.savedDefaults[2][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[2][0] * GameUtils.cellHeight);
                        drawArrowAnim(g, BattleScreen.player.getX(), BattleScreen.player.getY());
                        break;
                    }
                    case 7:{
                        // Arrow over enemy 0, which updateStep has just spawned before message 7
                        // is shown.
                        drawArrow(g, BattleScreen.enemies[0].getX()-15, BattleScreen.enemies[0].getY()-36-22);
                        break;
                    }
                    case 8:{
                        drawArrow(g, 320, 34);
                        break;
                    }
                    case 10:{
                        // Points 16 pixels right of the item cell's left edge and 80 pixels above
                        // its top.
                        drawArrow(g, BattleScreen.itemCol * GameUtils.cellWidth + 16, BattleScreen.itemRow * GameUtils.cellHeight - 80);
                        break;
                    }
                    case 11:{
                        // One arrow over each of enemies 3 and 4, the pair spawned in subStep 11.
                        drawArrow(g, BattleScreen.enemies[3].getX()-15, BattleScreen.enemies[3].getY()-16-42);
                        drawArrow(g, BattleScreen.enemies[4].getX()-15, BattleScreen.enemies[4].getY()-16-42);
                        break;
                    }
                    case 14:{
                        // Points at the special sprite, which subStep 16 checks for collision to
                        // end the battle.
                        drawArrow(g, BattleManager.specialSprite.getX()-15, BattleManager.specialSprite.getY()-40);
                        break;
                    }
                }

                // The portrait is skipped while nextStep is 10 or 11; the tip box below is still
                // drawn.
                if(nextStep != 10 && nextStep != 11){
                    drawBackground(g, GameUtils.screenWidth - slideOffset, GameUtils.screenHeight - girlImage.getHeight() - 95);
                }

                // The tip box exists only from subStep 2, after subStep 1 has finished sliding in
                // and called initTipBox.
                if(subStep > 1){
                    TankGameScreens.paintTipBox(g);
                }
                break;
            }
            // Movement lessons: subSteps 3 to 6 mark savedDefaults rows 0 to 3 in turn, and only 3
            // and 4 also draw the pointer around the player.
            case 3:{
                drawTargetAnim(g, BattleScreen.savedDefaults[0][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[0][0] * GameUtils.cellHeight);
                drawArrowAnim(g, BattleScreen.player.getX(), BattleScreen.player.getY());
                break;
            }
            case 4:{
                drawTargetAnim(g, BattleScreen.savedDefaults[1][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[1][0] * GameUtils.cellHeight);
                drawArrowAnim(g, BattleScreen.player.getX(), BattleScreen.player.getY());
                break;
            }
            case 5:{
                drawTargetAnim(g, BattleScreen.savedDefaults[2][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[2][0] * GameUtils.cellHeight);
                break;
            }
            case 6:{
                drawTargetAnim(g, BattleScreen.savedDefaults[3][1] * GameUtils.cellWidth, BattleScreen.savedDefaults[3][0] * GameUtils.cellHeight);
                break;
            }
            case 7:{
                // Enemy 0's spawn effect is drawn only while it is still alive and not yet active,
                // matching the checks updateStep uses before activating it.
                if(BattleScreen.enemies[0].getLife() <= 0 || BattleScreen.enemies[0].isActive()){
                    return;
                }
                BattleScreen.enemyEffects[0].draw(g, BattleScreen.enemies[0].screenX, BattleScreen.enemies[0].screenY);
                break;
            }
            case 8:{
                return;
            }
            case 9:{
                // Enemies 1 and 2 each show their own spawn effect until they become active or
                // die.
                for(int i=1; i<3; i++){
                    if(BattleScreen.enemies[i].getLife() <= 0 || BattleScreen.enemies[i].isActive()){
                        continue;
                    }
                    BattleScreen.enemyEffects[i].draw(g, BattleScreen.enemies[i].screenX, BattleScreen.enemies[i].screenY);
                }
                break;
            }
            case 10:{
                // Blinking highlight: three rectangles of 24, 22 and 20 pixels, each one pixel
                // further in, form a three-pixel red frame shown for four frames out of every
                // eight.
                if(GameCanvas.animationFrame % 8 < 4){
                    g.setColor(0xff0000);
                    g.drawRect(-2, 131, 24, 24);
                    g.drawRect(-1, 132, 22, 22);
                    g.drawRect(0, 133, 20, 20);
                }
                break;
            }
            case 11:{
                for(int i=3; i<5; i++){
                    if(BattleScreen.enemies[i].getLife() <= 0 || BattleScreen.enemies[i].isActive()){
                        continue;
                    }
                    BattleScreen.enemyEffects[i].draw(g, BattleScreen.enemies[i].screenX, BattleScreen.enemies[i].screenY);
                }
                break;
            }
            case 12:{
                // Same blinking frame as subStep 10, placed 22 pixels higher.
                if(GameCanvas.animationFrame % 8 < 4){
                    g.setColor(0xff0000);
                    g.drawRect(-2, 109, 24, 24);
                    g.drawRect(-1, 110, 22, 22);
                    g.drawRect(0, 111, 20, 20);
                }
                break;
            }
            case 13:{
                break;
            }
            case 14:{
                // Enemies 0 to 2 reappear in subStep 14, so their spawn effects are drawn again
                // here.
                for(int i=0; i<3; i++){
                    if(BattleScreen.enemies[i].getLife() <= 0 || BattleScreen.enemies[i].isActive()){
                        continue;
                    }
                    BattleScreen.enemyEffects[i].draw(g, BattleScreen.enemies[i].screenX, BattleScreen.enemies[i].screenY);
                }
                break;
            }
            case 15:
            case 16:{
                break;
            }
        }
    }


    /**
     * Per-frame logic for the battle lesson. It does not check phase, so only the phase 9 screen
     * should call it. After the subStep switch it ticks skill cards and map layers, and it always
     * returns true.
     */
    public static boolean updateStep(){
        switch(subStep){
            case 0:{
                // Spawn sequence: the effect advances each frame while the player is inactive.
                // Once hasElapsed(12) reports true, the player gets animation 2, its position is
                // reapplied, it becomes active, and the first dialog starts sliding in.
                if(BattleScreen.player.getLife() >= 0){
                    if(!BattleScreen.player.isActive()){
                        BattleScreen.playerEffect.nextFrame();
                        if(BattleScreen.playerEffect.hasElapsed(12)){
                            BattleScreen.player.setAnimation(BattleScreen.player.getAnimName(2));
                            BattleScreen.player.setPosition(BattleScreen.player.screenX, BattleScreen.player.screenY);
                            BattleScreen.player.setActive(true);
                            subStep = 1;
                        }
                    }
                }
                break;
            }
            case 1:{
                // The girl slides in by a quarter of width + 6 each frame and is then clamped. For
                // a 100-pixel image each step is 26, so she clamps to 106 on the 5th frame.
                // slideOffset is not reset on later returns to subStep 1, so after the first
                // message the box reopens on the very next frame.
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    // Opens a tip box 10 pixels from each side, the same geometry every phase
                    // uses.
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 2;
                }
                break;
            }
            case 2:{
                // Types messages[nextStep] every frame, so nextStep must be 0 to 14 whenever
                // subStep is 2.
                TankGameScreens.typeTipText(messages[nextStep]);
                // keyBit4 and keyBit12 are passed as one combined mask, and keyBit5 is tested on
                // its own. A press while the tip reports state 0 calls startTip(1), a press while
                // it reports 3 closes the box and advances, and other states ignore the press.
                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(false);
                        // Prints the state to standard output each time a dialog closes.
                        System.out.println("curStep: " + subStep);
                        System.out.println("nextStep: " + nextStep);
                        // Maps the message just closed to the next activity. subStep 1 goes to the
                        // next message, 3 to 6 are movement tasks, 8 and 13 attack, 10 waits on
                        // the heal key, 12 on the special key, 15 clears the wave and 16 waits at
                        // the exit. Enemy setPhase(1) calls start those waves.
                        switch (nextStep){
                            case 0:
                            case 1:
                            case 2:{ //欢迎，基地
                                subStep = 1;
                                // arrowAnim must already be loaded here, which means loadAssets
                                // was called with girlOnly false.
                                arrowAnim.setAction(1,0);
                                break;
                            }
                            case 3:{ //坦克操控
                                subStep = 1;
                                arrowAnim.setAction(2,0);
                                break;
                            }
                            case 4:{
                                subStep = 3;
                                break;
                            }
                            case 5:{
                                subStep = 4;
                                break;
                            }
                            case 6:{
                                subStep = 5;
                                break;
                            }
                            case 7:{
                                subStep = 1;
                                break;
                            }
                            case 8:{
                                subStep = 8;
                                BattleScreen.enemies[0].setPhase((byte)1);
                                break;
                            }
                            case 9:{
                                subStep = 10;
                                BattleScreen.enemies[1].setPhase((byte)1);
                                BattleScreen.enemies[2].setPhase((byte)1);
                                break;
                            }
                            case 10:{
                                subStep = 1;
                                break;
                            }
                            case 11:{
                                subStep = 12;
                                BattleScreen.enemies[3].setPhase((byte)1);
                                BattleScreen.enemies[4].setPhase((byte)1);
                                // Cooldown is zeroed here so subStep 12 can wait for
                                // handleSpecialKey to raise it above 0.
                                SkillCardManager.cooldown = 0;
                                break;
                            }
                            case 12:{
                                subStep = 13;
                                break;
                            }
                            case 13:{
                                subStep = 15;
                                BattleScreen.enemies[0].setPhase((byte)1);
                                BattleScreen.enemies[1].setPhase((byte)1);
                                BattleScreen.enemies[2].setPhase((byte)1);
                                break;
                            }
                            case 14:{
                                subStep = 16;
                                break;
                            }
                        }
                        // Raised after the switch, so closing message 4 sets subStep 3 with
                        // nextStep 5; reaching the marker cell then returns to subStep 1 and
                        // message 5 is shown.
                        nextStep++;
                    }
                    break;
                }
                // keyBit16 skips the typing and applies the same table without checking tip state;
                // both copies must be kept identical when a step is changed.
                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(false);
                    switch (nextStep){
                        case 0:
                        case 1:
                        case 2:{ //欢迎，基地
                            subStep = 1;
                            arrowAnim.setAction(1,0);
                            break;
                        }
                        case 3:{ //坦克操控
                            subStep = 1;
                            arrowAnim.setAction(2,0);
                            break;
                        }
                        case 4:{
                            subStep = 3;
                            break;
                        }
                        case 5:{
                            subStep = 4;
                            break;
                        }
                        case 6:{
                            subStep = 5;
                            break;
                        }
                        case 7:{
                            subStep = 1;
                            break;
                        }
                        case 8:{
                            subStep = 8;
                            BattleScreen.enemies[0].setPhase((byte)1);
                            break;
                        }
                        case 9:{
                            subStep = 10;
                            BattleScreen.enemies[1].setPhase((byte)1);
                            BattleScreen.enemies[2].setPhase((byte)1);
                            break;
                        }
                        case 10:{
                            subStep = 1;
                            break;
                        }
                        case 11:{
                            subStep = 12;
                            BattleScreen.enemies[3].setPhase((byte)1);
                            BattleScreen.enemies[4].setPhase((byte)1);
                            SkillCardManager.cooldown = 0;
                            break;
                        }
                        case 12:{
                            subStep = 13;
                            break;
                        }
                        case 13:{
                            subStep = 15;
                            BattleScreen.enemies[0].setPhase((byte)1);
                            BattleScreen.enemies[1].setPhase((byte)1);
                            BattleScreen.enemies[2].setPhase((byte)1);
                            break;
                        }
                        case 14:{
                            subStep = 16;
                            break;
                        }
                    }
                    nextStep++;
                }
                break;
            }
            case 3:{ //移动到标志
                // Lets the player move and waits until the SpawnLayer cell under it holds 30;
                // subStep 4 waits for 31, 5 for 32 and 6 for 33.
                BattleScreen.player.handleAltMoveInput();
                if(SpawnLayer.getCell(BattleScreen.player.getRow(), BattleScreen.player.getCol()) == 30){
                    subStep = 1;
                    // Switches the pointer animation back to action 1 before the next message.
                    arrowAnim.setAction(1,0);
                }
                break;
            }
            case 4:{ //移动到标志
                BattleScreen.player.handleAltMoveInput();
                if(SpawnLayer.getCell(BattleScreen.player.getRow(), BattleScreen.player.getCol()) == 31){
                    subStep = 1;
                }
                break;
            }
            case 5:{ //移动到标志
                BattleScreen.player.handleAltMoveInput();
                // Reaching cell 32 goes straight to the next marker without a dialog, and
                // player.setPhase(0) is applied as it does.
                if(SpawnLayer.getCell(BattleScreen.player.getRow(), BattleScreen.player.getCol()) == 32){
                    subStep = 6;
                    BattleScreen.player.setPhase((byte)0);
                }
                break;
            }
            case 6:{ //移动到标志
                BattleScreen.player.handleAltMoveInput();
                if(SpawnLayer.getCell(BattleScreen.player.getRow(), BattleScreen.player.getCol()) == 33){
                    subStep = 7;
                    BattleScreen.player.setPhase((byte)0);
                }
                break;
            }
            case 7:{
                // Same spawn pattern as the player. Once enemy 0's effect has run 12, it gets
                // animation 2, life 1, action (4, 1), facing 3 and phase 0, is made active, and
                // the next dialog follows.
                if(BattleScreen.enemies[0].getLife() >= 0){
                    if(!BattleScreen.enemies[0].isActive()){
                        BattleScreen.enemyEffects[0].nextFrame();
                        if(BattleScreen.enemyEffects[0].hasElapsed(12)){
                            BattleScreen.enemies[0].setAnimation(BattleScreen.enemies[0].getAnimationName(2));
                            BattleScreen.enemies[0].setLife((byte)1);
                            BattleScreen.enemies[0].setPosition(BattleScreen.enemies[0].screenX, BattleScreen.enemies[0].screenY);
                            BattleScreen.enemies[0].setAction((byte)4, (byte)1);
                            BattleScreen.enemies[0].setFacing((byte)3);
                            BattleScreen.enemies[0].setPhase((byte) 0);
                            BattleScreen.enemies[0].setActive(true);
                            subStep = 1;
                        }
                    }
                }
                break;
            }
            case 8:{
                BattleScreen.player.handleAttackInput();
                // Waits for life to reach exactly 0; the lesson does not advance until enemy 0's
                // life equals 0.
                if(BattleScreen.enemies[0].getLife() == 0){
                    subStep = 9;
                }
                break;
            }
            case 9:{
                // Enemies 1 and 2 spawn independently, each activating when its own effect has run
                // 12, and the next dialog opens only when both are active.
                for(int i=1; i<3; i++){
                    if(BattleScreen.enemies[i].getLife() >= 0){
                        if(!BattleScreen.enemies[i].isActive()){
                            BattleScreen.enemyEffects[i].nextFrame();
                            if(BattleScreen.enemyEffects[i].hasElapsed(12)){
                                BattleScreen.enemies[i].setAnimation(BattleScreen.enemies[i].getAnimationName(2));
                                BattleScreen.enemies[i].setLife((byte)1);
                                BattleScreen.enemies[i].setPosition(BattleScreen.enemies[i].screenX, BattleScreen.enemies[i].screenY);
                                BattleScreen.enemies[i].setAction((byte)4, (byte)0);
                                BattleScreen.enemies[i].setFacing((byte)2);
                                BattleScreen.enemies[i].setPhase((byte) 0);
                                BattleScreen.enemies[i].setActive(true);
                            }
                        }
                    }
                }
                if(BattleScreen.enemies[1].isActive() && BattleScreen.enemies[2].isActive()){
                    subStep = 1;
                }
                break;
            }
            case 10:{
                // Only the heal key is handled here; the lesson waits until enemies 1 and 2 are
                // both inactive.
                BattleScreen.player.handleHealKey();
                if(!BattleScreen.enemies[1].isActive() && !BattleScreen.enemies[2].isActive()){
                    subStep = 11;
                }
                break;
            }
            case 11:{
                // Same spawn loop for enemies 3 and 4, with action (4, 0) and facing 2, advancing
                // once both are active.
                for(int i=3; i<5; i++){
                    if(BattleScreen.enemies[i].getLife() >= 0){
                        if(!BattleScreen.enemies[i].isActive()){
                            BattleScreen.enemyEffects[i].nextFrame();
                            if(BattleScreen.enemyEffects[i].hasElapsed(12)){
                                BattleScreen.enemies[i].setAnimation(BattleScreen.enemies[i].getAnimationName(2));
                                BattleScreen.enemies[i].setLife((byte)1);
                                BattleScreen.enemies[i].setPosition(BattleScreen.enemies[i].screenX, BattleScreen.enemies[i].screenY);
                                BattleScreen.enemies[i].setAction((byte)4, (byte)0);
                                BattleScreen.enemies[i].setFacing((byte)2);
                                BattleScreen.enemies[i].setPhase((byte) 0);
                                BattleScreen.enemies[i].setActive(true);
                            }
                        }
                    }
                }
                if(BattleScreen.enemies[3].isActive() && BattleScreen.enemies[4].isActive()){
                    subStep = 1;
                }
                break;
            }
            case 12:{
                // Only the special key is handled; since dialog 11 zeroed the cooldown, a cooldown
                // above 0 shows that the skill was used.
                BattleScreen.player.handleSpecialKey();
                if(SkillCardManager.getCooldown() > 0){
                    subStep = 1;
                }
                break;
            }
            case 13:{
                // Once enemies 3 and 4 are inactive, enemies 0 to 2 are moved to presetSpawns rows
                // 5 to 7 and given life 1, and subStep 14 plays their spawn effects.
                BattleScreen.player.handleAttackInput();
                if(!BattleScreen.enemies[3].isActive() && !BattleScreen.enemies[4].isActive()){
                    for(int i=0; i<3; i++){
                        BattleScreen.enemies[i].setCell(BattleScreen.presetSpawns[i+5][0] , BattleScreen.presetSpawns[i+5][1]);
                        BattleScreen.enemies[i].setLife((byte)1);
                    }
                    subStep = 14;
                }
                break;
            }
            case 14:{
                // Skips enemies that are dead or already active, and advances to the dialog only
                // when all three of enemies 0 to 2 are active.
                for(int i=0; i<3; i++){
                    if(BattleScreen.enemies[i].getLife() <= 0 || BattleScreen.enemies[i].isActive()){
                        continue;
                    }
                    BattleScreen.enemyEffects[i].nextFrame();
                    if(BattleScreen.enemyEffects[i].hasElapsed(12)){
                        // They keep the animation of their first entry, and the position set in
                        // subStep 13 (a new animation would start at 0, 0).
                        BattleScreen.enemies[i].setPhase((byte) 0);
                        BattleScreen.enemies[i].setActive(true);
                    }
                }
                if(BattleScreen.enemies[0].isActive() && BattleScreen.enemies[1].isActive() && BattleScreen.enemies[2].isActive()){
                    subStep = 1;
                }
                break;
            }
            case 15:{
                // Free play with normal movement; when enemies 0 to 2 are all inactive the battle
                // is flagged as won and the last message is shown.
                BattleScreen.player.handleMoveInput();
                if(!BattleScreen.enemies[0].isActive() && !BattleScreen.enemies[1].isActive() && !BattleScreen.enemies[2].isActive()){
                    BattleScreen.gameWon = true;
                    subStep = 1;
                }
                break;
            }
            case 16:{
                BattleScreen.player.handleMoveInput();
                // Ends the lesson only after the win flag is set and the player touches the
                // special sprite; GameCanvas moves to state 14.
                if(BattleScreen.gameWon && MapLoader.collides(BattleScreen.player, BattleManager.specialSprite)){
                    GameCanvas.changeState((byte)14);
                    // setPhase zeroes subStep, nextStep and slideOffset for the scoring phase.
                    setPhase((byte)10);
                    BattleScreen.updateStatistics();
                }
                break;
            }
        }

        // Skill cards tick only outside the typing step, and BattleScreen.idle runs each frame
        // while a cooldown is above 0.
        if(subStep != 2){
            SkillCardManager.getInstance().tick();
            if(SkillCardManager.getCooldown() > 0){
                BattleScreen.idle();
            }
        }

        // Map layers update every frame, dialogs included.
        MapLoader.getInstance().updateLayers();

        return true;
    }


    /**
     * Intro for phase 0; returns false for any other phase. It slides by a quarter of the image
     * width up to the full width, without the 6 extra pixels the other phases use: a 100-pixel
     * image moves 25 per frame and stops at 100 on the fourth frame.
     */
    public static boolean updateIntro(){
        if(phase != 0) return false;
        switch(subStep){
            case 0:{
                slideOffset += girlImage.getWidth() >> 2;
                if(slideOffset >= girlImage.getWidth()){
                    slideOffset = girlImage.getWidth();
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("嗨~你好！欢迎来到宇宙联盟！\n我是这里的中控电脑兼指挥官露菲娜·赛莉耶特！\n2012年根据古代玛雅预言，地球将要遭受天谴之灾。\n然而，迎接我们的却是源自克里尼欧的萨梅洛族。他们为侵占地球而来，并且拥有着许多超级危险的杀伤性武器，地球根本无法与其对抗。\n幸好此时，与萨姆洛同星的其他三个种族为制裁其违反宇宙和平协定的行径而先后来到地球，成立宇宙联盟，帮助地球抵御敌人。");

                // Here keyBit4 and keyBit12 are tested as separate masks and keyBit5 is not
                // accepted; keyBit16 skips the text.
                if( KeyFlags.isPressed(KeyFlags.keyBit4) || KeyFlags.isPressed(KeyFlags.keyBit12) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        // Moves to phase 1 and switches GameCanvas to state 17 on both the confirm
                        // and skip paths.
                        setPhase((byte)1);
                        GameCanvas.changeState((byte)17);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    setPhase((byte)1);
                    GameCanvas.changeState((byte)17);
                }
                break;
            }
        }
        return true;
    }


    /**
     * Deploy hints for phase 1. It returns false outside phase 1 and while parked at subStep 10,
     * and resetStep later rewinds it to the second dialog.
     */
    public static boolean updateDeploy(){
        if(phase != 1) return false;
        if(subStep == 10) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    // After resetStep sets nextStep to 2, the slide-in jumps straight to subStep 2
                    // and skips the first dialog.
                    if(nextStep == 2){
                        subStep = nextStep;
                        break;
                    }
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("啊哈~我从老大那里听说了你在军事学院百科不挂，决定优待你上前线！\n现在巴蒙特、索拉坦与杰诺丁所提供的军备已运至仓库，他们的特点各有千秋，记得留意详细介绍哦~\n好了，现在是你做决定的时候了！请选择适合自己的坦克派系。");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        // slideOffset is zeroed so that a later resetStep slides the girl in again
                        // from the edge.
                        slideOffset = 0;
                        // Parks the phase at subStep 10 so paint and updateDeploy stop until
                        // resetStep is called.
                        subStep = 10;
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(false);
                    slideOffset = 0;
                    subStep = 10;
                }
                break;
            }
            case 2:{
                TankGameScreens.typeTipText("啦啦啦~你居然跟我的喜好一样啊~果然我的眼光是不会错！\n呐，就送给你一辆该种族的坦克作为加入我们宇宙联盟的欢迎礼品吧！");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        // setPhase runs before GameCanvas.saveGame, so the tutorial state in
                        // memory at save time is already phase 2 at subStep 0.
                        TankGameScreens.resetTip(true);
                        setPhase((byte)2);
                        GameCanvas.saveGame(); //保存游戏数据
                        GameCanvas.changeState((byte)18);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    setPhase((byte)2);
                    GameCanvas.saveGame(); //保存游戏数据
                    GameCanvas.changeState((byte)18);
                }
                break;
            }
        }
        return true;
    }


    /**
     * Phase 2 dialog; closing or skipping it moves on to phase 3 without releasing the assets.
     */
    public static boolean updateWarning(){
        if(phase != 2) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("哎呀！不好啦！那些外星猴子居然在纽约空降了一个小队！实在是太可恶了！\n点击2、8键移动光标至$1纽约$，点击左软键进入该场景。");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        setPhase((byte)3);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    setPhase((byte)3);
                }
                break;
            }
        }
        return true;
    }


    /**
     * Phase 3 dialog; on close it releases the assets before moving to phase 4, so that screen
     * must call loadAssets again.
     */
    public static boolean updateMapHint(){
        if(phase != 3) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("点击2、4、6、8键移动光标，点击左软键进入光标所在关卡。");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        setPhase((byte)4);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    setPhase((byte)4);
                }
                break;
            }
        }
        return true;
    }


    /**
     * Phase 4 dialog; on close it releases the assets and moves to phase 5, where nextStep 0 from
     * setPhase selects the final shop entry.
     */
    public static boolean updateLevelInfo(){
        if(phase != 4) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("有一些关卡会显示如上面一样的$1关卡信息$，里面有可能会有关于本关卡的重要提示哦！记得要仔细阅读！\n本关为新手教程，因是特殊关卡，故所得成绩不计入总分之中。实际第一关与本关并非同一关卡，特此提示。");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        setPhase((byte)5);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    setPhase((byte)5);
                }
                break;
            }
        }
        return true;
    }


    /**
     * Shop walkthrough for phase 5. Each slide-in uses nextStep to pick the entry and highlight.
     * Starting with nextStep 2, the entries run 2, 3, 4 and then phase 100; starting with 0, entry
     * 1 hands over to the battle in phase 9.
     */
    public static boolean updateShop(){
        if(phase != 5) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);

                    // nextStep also sets TankGameScreens.selectedIndex: 0 gives 3, 2 gives 0, 3
                    // gives 1 and 4 gives 2. Any other value leaves subStep at 0, so this block
                    // runs again every frame.
                    switch(nextStep){
                        case 0: {  //末尾(开始战斗)
                            subStep = 1;
                            TankGameScreens.selectedIndex = 3;
                            break;
                        }
                        case 2: {  //坦克商店
                            subStep = 2;
                            TankGameScreens.selectedIndex = 0;
                            break;
                        }
                        case 3: {  //兑换商店
                            subStep = 3;
                            TankGameScreens.selectedIndex = 1;
                            break;
                        }
                        case 4: {  //技能整备
                            subStep = 4;
                            TankGameScreens.selectedIndex = 2;
                            break;
                        }
                    }
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("对了，忘记告诉你，点击$1开始战斗$，我会把你瞬间移动到战场的！\n还愣着干什么！快去消灭他们！");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        // Starts the battle lesson; updateStep and paintStep act only on phase 9.
                        setPhase((byte)9);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    setPhase((byte)9);
                }
                break;
            }
            case 2:{
                TankGameScreens.typeTipText("坦克仓库中搜罗了各族最先进的坦克供你挑选。");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        // Back to subStep 0 with the next entry. slideOffset is still at full
                        // width, so the next box opens on the next frame.
                        subStep = 0;
                        nextStep = 3; //兑换商店
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    subStep = 0;
                    nextStep = 3; //兑换商店
                }
                break;
            }
            case 3:{
                TankGameScreens.typeTipText("这里是宇宙银行设在地球的分部，在此可以将地球货币兑换宇宙通用的金币。");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        subStep = 0;
                        // The last entry follows next; it is the only one in this phase that
                        // releases assets before leaving.
                        nextStep = 4; //技能整备
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    subStep = 0;
                    nextStep = 4; //技能整备
                }
                break;
            }
            case 4:{
                TankGameScreens.typeTipText("技能整备是宇宙最先进科技的聚集地，在这里你可以为你的座驾锦上添花！\n这些在你今后的战斗中至关重要，所以有空记得去逛逛哟~");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        // Ends the shop walkthrough with phase 100, which no update method in this
                        // class handles.
                        setPhase((byte)100);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    setPhase((byte)100);
                }
                break;
            }
        }
        return true;
    }


    /**
     * Gated only by the stage-6 flag, not by phase; once markDone(6) runs it returns false until
     * reset or load clears the flag. Confirm here takes keyBit4 or keyBit12 as separate masks,
     * without keyBit5.
     */
    public static boolean updateTankShop(){
        if(isDone((byte)6)) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("这里有来自宇宙联盟科技研究所的最新型坦克，你可以随时来挑选自己心仪的座驾~\n所有种族的初级坦克，购买是不受限制的。\n但是若想要买更好的坦克，则需要$1先入手与他同种族的上一级坦克$哟~\n特别提示！驾驶$1杰诺丁$出产的坦克，若在战斗中使用技能$1半价$优惠！");

                if( KeyFlags.isPressed(KeyFlags.keyBit4) || KeyFlags.isPressed(KeyFlags.keyBit12) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        markDone((byte)6);
                        setPhase((byte)100);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    markDone((byte)6);
                    setPhase((byte)100);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Gated by the stage-7 flag, and also returns false when GameCanvas's previous state is 5, 20
     * or 21.
     */
    public static boolean updateExchange(){
        if(isDone((byte)7)) return false;
        if(GameCanvas.getPreviousState() == 5 || GameCanvas.getPreviousState() == 21 || GameCanvas.getPreviousState() == 20){
            return false;
        }

        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("哎？军费不足了么？\n在这里你可以随意兑换宇宙通用的金币哦~$1兑换的越多优惠越多$！\n当你所兑换的货币达到20元，就可以$1永久增加生命上限一次$哦！\n当你收集齐全坦克仓库中的所有战车时，就可以$1免费兑换$究极战车T-REX！\n注意！$1每个兑换活动，仅能参加一次$哟！");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        markDone((byte)7);
                        setPhase((byte)100);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    markDone((byte)7);
                    setPhase((byte)100);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Gated by the stage-8 flag; like the tank shop, it releases the assets and moves to phase 100
     * once the dialog closes.
     */
    public static boolean updateUpgrade(){
        if(isDone((byte)8)) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("这里是杰诺丁研究室的直属商店，售卖的全都是高科技的坦克装备，装载后可以有效的强化战车的攻击、防御等各项属性，令你的座驾如虎添翼！\n每辆坦克都配备有14个升级端口，你可以在此购买装备装载在端口上，以升级你的座驾。\n需要注意的是，每个技能只能装配一次哦~");

                if( KeyFlags.isPressed(KeyFlags.keyBit4) || KeyFlags.isPressed(KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit12) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        markDone((byte)8);
                        setPhase((byte)100);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    markDone((byte)8);
                    setPhase((byte)100);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Phase 10 is set by updateStep when the battle ends; closing this dialog releases assets and
     * moves to phase 11.
     */
    public static boolean updateScoring(){
        if(phase != 10) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("每一次战役结束后，系统都会统计出分数作为评定标准。\n若达到$12750$分，就可以得到一次$1额外的奖励$机会哟~\n作为你第一次上前线的奖励，特别给你一次$1额外奖励$的机会吧！");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        setPhase((byte)11);
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    setPhase((byte)11);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Last hint before returning to the shop. setPhase(5) zeroes nextStep, so nextStep is set to 2
     * afterwards, and updateShop then opens the tank shop entry first.
     */
    public static boolean updateCursorHint(){
        if(phase != 11) return false;
        switch(subStep){
            case 0:{
                slideOffset += (girlImage.getWidth() + 6) >> 2;
                if(slideOffset >= girlImage.getWidth() + 6){
                    slideOffset = girlImage.getWidth() + 6;
                    TankGameScreens.initTipBox(10, 190, GameUtils.screenWidth-20, 93);
                    subStep = 1;
                }
                break;
            }
            case 1:{
                TankGameScreens.typeTipText("点击2、4、6、8键控制光标的移动，点击5键选中当前光标所在的纸牌，即可得到该纸牌所对应的奖励！一切都靠运气哦~");

                if( KeyFlags.isPressed(KeyFlags.keyBit4|KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5) ){
                    if(TankGameScreens.getTipState() == 0){
                        TankGameScreens.startTip((byte)1);
                        break;
                    }

                    if(TankGameScreens.getTipState() == 3){
                        TankGameScreens.resetTip(true);
                        release();
                        setPhase((byte)5);
                        nextStep = 2;
                    }
                    break;
                }

                if(KeyFlags.isPressed(KeyFlags.keyBit16)){
                    TankGameScreens.resetTip(true);
                    release();
                    setPhase((byte)5);
                    nextStep = 2;
                }
                break;
            }
        }
        return true;
    }
}
