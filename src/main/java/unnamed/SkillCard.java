/*
 * Wraps one row of the skill table for the card manager. Its static methods undo a running timed
 * card effect, either at once before a new card takes over or when the shared effect timer runs
 * out.
 */
package unnamed;

final class SkillCard {
    short[] data = null;
    private final SkillCardManager owner;

    private SkillCard(SkillCardManager owner, byte index) {
        this.owner = owner;
        /*
        data[0] 技能卡ID
        data[3] 小于0时为持续效果类技能卡
        data[7] 僚机类型
        data[10] 价格
        */
        data = SkillCardManager.getSkillData()[index];
        SkillCardManager.getSkillNames();
    }

    SkillCard(SkillCardManager owner, byte index, byte unused) {
        this(owner, index);
    }

    static void resetEffects() {
        HeroTank player = BattleScreen.player;

        // Undoes an effect only while the timer is non-zero, which includes the negative values it
        // passes through while expiring. ID 18 restores speed from stat 6, and 19 takes back the
        // +100 on stat 5 that useCard added.
        if (SkillCardManager.peekEffectTimer() != 0) {
            switch (SkillCardManager.getLastCardId()) {
                case (18): // 加速
                    player.setSpeed((byte) BattleScreen.player.getStat(6));
                    break;
                case (19):
                    // 原始速度-100
                    player.setStat(5, (short) (player.getStat(5) - 100));
                    // 获取扩展僚机    隐藏特效
                    player.getExtraMinion().setActive(false);
                    break;
                case (20):
                    player.setShielded(false);
                    // 获取扩展僚机
                    player.getExtraMinion().setActive(false);
                    break;
            }
        }

        SkillCardManager.setEffectTimer((short) 0);
        SkillCardManager.setEffectMax((short) 0);
    }

    static void expire(SkillCard card) {
        // Fires one call after the timer reaches zero: with effectTimer 80 the calls return 80
        // down to 0 and then -1, so the effect ends on the 82nd call.
        if (SkillCardManager.decrementEffectTimer() < 0) {
            short cardID = card.data[0];
            HeroTank player = BattleScreen.player;

            switch (cardID) {
                case (18): // 加速
                    player.setSpeed((byte) BattleScreen.player.getStat(6));
                    break;
                case (19):
                    // 原始速度-100
                    player.setStat(5, (short) (player.getStat(5) - 100));
                    // 获取扩展僚机    隐藏特效
                    player.getExtraMinion().setActive(false);
                    break;
                case (20):
                    player.setShielded(false);
                    // 获取扩展僚机
                    player.getExtraMinion().setActive(false);
                    break;
                // The heal ends only once the extra minion's animator reports hasElapsed(4); until
                // then this returns early and the timer keeps going further below zero.
                case (21): // 回血
                    // 获取扩展僚机
                    if (player.getExtraMinion().animator
                            .hasElapsed(4)) {
                        player.getExtraMinion().setActive(false);
                    } else {
                        return;
                    }
                    break;
            }

            card.owner.clearActiveCard(card.owner, null);
            SkillCardManager.setEffectTimer((short) 0);
            SkillCardManager.setEffectMax((short) 0);
        }
    }
}
