/*
 * Actor with 200 hit points and a health bar. Each time its phase is set to 3, it shakes the
 * screen and loses 100 points, except in tutorial phase 9 or after the battle is won. At zero it
 * enters phase 5, plays a flame animation with shaking, and when that animation's advanceTick
 * returns true it removes itself from updateSprites and switches the game to the game-over state.
 * The most recently constructed bomb is published in instance, which release clears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 带血条的精灵，血量耗尽后爆炸并结束游戏
 */
public final class BombSprite extends Actor {
    private short hitPoints = 0;

    public static BombSprite instance = null;
    private Animator flameAnim = null;

    /**
     * 构造函数 
     * @param spriteType
     *            精灵类型
     * @param spriteID
     *            精灵ID
     */
    public BombSprite(short spriteType, int spriteID) {

        super(spriteType, spriteID);
        instance =this;
        this.active = true;
        this.hitPoints = 200;
        this.phase = 0;
        // flameAnim is always null on a new object, so each bomb loads its own copy.
        if (flameAnim == null) {
            flameAnim = Animator.load("tank-effect-bomb-flame.ani", (byte) 0);
        }

    }

    protected final void onTick() {
        switch (this.phase) {
        case 0:
            return;

        case 3:
            BattleEffects.shake((short) 2);

            if (Tutorial.getPhase() != 9 && !BattleScreen.gameWon) {
                // Starting from 200, the first hit leaves 100 and the second leaves 0, which
                // selects phase 5.
                hitPoints = (short) (hitPoints - 100);
            }

            // Phase returns to 0 so that each phase-3 entry counts as exactly one hit.
            this.phase = 0; // 退回为0PHASE状态

            if (hitPoints <= 0) {
                this.phase = 5;// 死亡

            }
            break;
        case 5:

            flameAnim.nextFrame();

            if (flameAnim.advanceTick()) {
                this.active = false;
                BattleManager.updateSprites.removeElement(this);

                BattleScreen.setGameOver(true);
                GameCanvas.changeState((byte) 13);

                System.out.println("******GAME-OVER******");
            }

            BattleEffects.shake((short) 2);
        }
    }

    protected final void paintSelf(Graphics g) {
        if (this.active) {
            final int offX = this.animator.posX - 3;
            final int offY = this.animator.posY - 36;

            // Bar length scales 200 hit points to 30 pixels: 200 gives 30, 100 gives 15, and 0
            // draws no fill because lines are drawn only above 1.
            final int hbValue = (hitPoints * 30) / 200; 

            // 画血条
            g.setColor(0xFFFFFFFF);
            g.drawRect(offX, offY, 30, 3);

            int[] colors =
            {
                0xE59B28, 0xEE681B, 0xF53F10, 0xF53A0E, 0xE59B28,
            };
            // The loop draws rows 1 and 2 inside the 30 by 3 outline, using the first two colors.
            for (int i = 1; i < 3; i++) {
                if (i < colors.length - 1) {
                    g.setColor(colors[i - 1]);
                }
                if (hbValue > 1) {
                    g.drawLine(offX + 1, offY + i, offX + hbValue - 1, offY + i);
                }
            }
        }
        // 爆炸特效
        if (this.phase == 5) {
            // The flame is drawn offset by +10 on x and -10 on y from the sprite's anchor.
            flameAnim.draw(g, this.animator.posX + 10, this.animator.posY - 10);
        }
    }

    protected final void releaseResources() {
        instance = null;

        if (flameAnim != null) {
            flameAnim.release();
            flameAnim = null;
        }
    }
}
