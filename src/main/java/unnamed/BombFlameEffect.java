/*
 * Runs a bomb actor as a small state machine keyed on phase. In phase 3 it reads the inherited
 * animator's action index and either switches to action 2 and goes idle (phase 0) or moves on to
 * phase 5. In phase 5 it steps its own flame animation and removes itself from
 * BattleManager.updateSprites once that animation reports it has finished. Both phases shake the
 * battle view on every tick. releaseResources frees the flame animation afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BombFlameEffect extends Actor {
    /** 爆炸火焰动画 */
    private Animator animation = null;

    public BombFlameEffect(short spriteType, int spriteID) {
        super(spriteType, spriteID);
        this.active = true;
        // The field is always null at this point, so each instance loads its own copy of the flame
        // animation.
        if (animation == null)
            animation = Animator.load("tank-effect-bomb-flame.ani", (byte) 0);
    }

    protected final void onTick() {
        switch (this.phase) {
            case 3:
                switch (animator.actionIndex) {
                    case 1:
                        setAction((byte) 2, (byte) 0);
                        this.phase = 0;
                        break;

                    case 2: /* 进入火焰动画阶段 */
                        this.phase = 5;
                        break;

                    case 0:
                        // 引导第 9 步且子步骤小于 11 时不切换动作
                        if (this.state == 1
                                && Tutorial.getPhase() == 9
                                && Tutorial.subStep < 11) {
                            this.phase = 0;
                            break;
                        }
                        setAction((byte) 2, (byte) 0);
                        this.phase = 0;
                        break;
                }
                BattleEffects.shake((short) 2);
                return;

            case 5: /* 播放火焰动画，播完后移除自身 */
                animation.nextFrame();
                // Removal happens in the same tick that reports the end of the animation, and the
                // shake below still runs once more.
                if (animation.advanceTick()) {
                    this.active = false;
                    BattleManager.updateSprites.removeElement(this);
                }

                if (this.state == 1)
                    BattleScreen.bonusEnabled = false;

                BattleEffects.shake((short) 1);
                break;

        }
    }

    protected final void paintSelf(Graphics g) {
        // The flame is drawn 20 units right of the animator position and half a cell height above
        // it, and only during phase 5.
        if (this.phase == 5)
            animation.draw(
                    g,
                    animator.posX + 20,
                    animator.posY - (GameUtils.cellHeight >> 1));
    }

    protected final void releaseResources() {
        if (animation != null)
            animation.release();
        animation = null;
    }
}
