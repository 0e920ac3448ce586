/*
 * Keeps the skill-card state for a battle. This covers static tables loaded from data files, a
 * hand built from slotOrder, an equipped deck built from the cardLevels row picked by heroIndex,
 * and one shared cooldown and effect timer. loadData must run before selectShop and
 * buildCardLists, because both read the tables. useCard charges gold and then either starts a
 * timed effect through activeCard or fires a weapon-slot card through pendingCard. tick counts
 * both timers down and lets SkillCard.expire end the effect. Most of the state is static, so the
 * single instance shares it.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

/**
 * 技能卡管理器
 */
public final class SkillCardManager {

    /**
     * Created lazily by getInstance; handCards, deckCards and activeCard live on it, and every
     * other field is static.
     */
    private static SkillCardManager instance = null;

    /** 技能卡属性数据 */
    private static short[][] skillData = null;

    /** 技能卡名称 */
    private static String[][] skillNames = null;

    /** 商店数据 */
    private static short[][] shopData = null;

    /** 当前加载的商店技能卡数据 */
    private static short[][] shopItems = null;

    /** 当前加载的商店技能卡名称 */
    private static String[][] shopNames = null;

    /** 当前携带的技能卡 */
    private SkillCard[] handCards = null;

    /** 当前装备的技能卡 */
    private SkillCard[] deckCards = null;

    /** 当前持续效果的技能卡 */
    private SkillCard activeCard = null;

    /** 等待施放的技能卡 */
    private static SkillCard pendingCard = null;

    /** 当前装备位置列表 */
    public static byte[] slotOrder = new byte[8];

    /** 每辆坦克装备的技能卡索引，-1 表示空 */
    public static byte[][] cardLevels = new byte[10][14];

    /** 当前角色最多装备数量 */
    private static byte handSize = 8;

    /**
     * Number of cardLevels entries read per hero when the deck is built; it equals the row length
     * of 14, while handSize limits the hand loop to the 8 entries of slotOrder.
     */
    private static byte deckSize = 14;

    /** 技能卡冷却时间 */
    public static short cooldown = 0;
    /**
     * Starting value of the current cooldown, set together with cooldown in useCard and read
     * through getCooldownMax.
     */
    private static short cooldownMax = 0;

    /** 技能卡生效时间 */
    private static short effectTimer = 0;
    /**
     * Starting length of the current effect, set with effectTimer and zeroed whenever the effect
     * ends.
     */
    private static short effectMax = 0;

    /**
     * Eight skill-table indices that form the starting hand; resetSlots and resetTables copy them
     * back into slotOrder.
     */
    private static final byte[] defaultSlotOrder = { 0, 1, 4, 14, 13, 19, 20,
            21 };
    /**
     * Row used in cardLevels and BattleScreen.roleTankData; selectShop sets it and reset puts it
     * back to 0.
     */
    private static byte heroIndex = 0;
    /**
     * ID of the last timed card used, -1 when there is none, read by SkillCard.resetEffects to
     * pick the effect to undo.
     */
    private static short lastCardId = -1;

    public static SkillCardManager getInstance() {
        if (instance == null)
            instance = new SkillCardManager();

        return instance;
    }

    /**
     * SkillCard reads skillData and selectShop reads all three tables, so this must run before
     * either; through resetTables it also sets every cardLevels entry to -1.
     */
    public static void loadData() {
        skillData = GameUtils.loadShortTable("/systemData/skillCardsPro.dat");
        skillNames = GameUtils.loadStringTable("/systemData/skillCardsName.dat");
        shopData = GameUtils.loadShortTable("/systemData/skillCardsShop.dat");
        resetTables();
    }

    public final void tick() {
        // expire decrements the shared effect timer on every tick and ends the active card once
        // the timer has passed zero.
        if (activeCard != null)
            activeCard.expire(activeCard);

        // A non-zero cooldown drops by one per tick, so a cooldown of 24 lets useCard run again
        // after 24 ticks.
        if (cooldown == 0 || --cooldown != 0)
            return;
    }

    /**
     * 重置装备位置
     */
    private static void resetSlots() {
        for (int i = 0, l = slotOrder.length; i < l; i++)
            slotOrder[i] = defaultSlotOrder[i];
    }

    /**
     * 重置技能卡
     */
    public final void reset() {
        // 重置装备位置
        resetSlots();
        // 清除当前携带的技能卡数据
        if (handCards != null) {
            // Assumes every entry is non-null, which holds for arrays filled by buildCardLists.
            for (int i = 0, l = handCards.length; i < l; i++) {
                handCards[i].data = null;
                handCards[i] = null;
            }

            handCards = null;
        }

        // 清除当前装备的技能卡数据
        if (deckCards != null) {
            for (int i = 0, l = deckCards.length; i < l; i++) {
                deckCards[i].data = null;
                deckCards[i] = null;
            }
            deckCards = null;
        }

        activeCard = null;
        pendingCard = null;
        shopItems = null;
        shopNames = null;
        cooldown = 0;
        cooldownMax = 0;
        effectTimer = 0;
        effectMax = 0;
        heroIndex = 0;
        lastCardId = -1;
    }

    /**
     * 重置装备位置和技能卡等级
     */
    public static void resetTables() {
        for (int i = 0, l = slotOrder.length; i < l; i++)
            slotOrder[i] = defaultSlotOrder[i];

        // After this loop every hero's deck is empty until cardLevels entries are written again.
        for (int i = 0, l = cardLevels.length; i < l; i++)
            for (int j = 0, k = cardLevels[i].length; j < k; j++)
                cardLevels[i][j] = (byte) -1;
    }

    /**
     * 构建技能卡列表
     */
    public final void buildCardLists() {
        Vector tempVector = new Vector();
        int index = 0;

        // Each non-negative entry is a skill index and is replaced by the new card's hand
        // position, so useCard can find cards through handCards[slotOrder[i]]. With the default
        // order, the eight entries become 0 to 7. A second call needs resetSlots first, or it
        // would read those positions as skill indices.
        for (int i = 0; i < handSize; i++) {
            if (slotOrder[i] >= 0) {
                tempVector.addElement(new SkillCard(this, slotOrder[i], (byte) 0));
                slotOrder[i] = (byte) index;
                index++;
            }
        }

        int l = tempVector.size();
        handCards = new SkillCard[l];
        for (int i = 0; i < l; i++)
            handCards[i] = (SkillCard) tempVector.elementAt(i);
        tempVector.removeAllElements();

        // Negative entries are empty and skipped, so deckCards holds only equipped cards, in
        // cardLevels order.
        for (int i = 0; i < deckSize; i++) {
            // Reads the cardLevels row of the current heroIndex, so selectShop decides whose cards
            // are built here.
            if (cardLevels[heroIndex][i] >= 0)
                tempVector.addElement(new SkillCard(this, cardLevels[heroIndex][i], (byte) 0));
        }
        l = tempVector.size();

        deckCards = new SkillCard[l];
        for (int i = 0; i < l; i++)
            deckCards[i] = (SkillCard) tempVector.elementAt(i);
        tempVector.removeAllElements();

    }

    /**
     * 选择商店技能卡
     * 
     * @param index 商店索引
     */
    public static void selectShop(byte index) {
        // index only chooses the hero row; the shop list itself always comes from row 0 of
        // shopData.
        heroIndex = index;
        // Column 0 holds an ID that is expected to be 0; a mismatch is only logged, and loading
        // carries on.
        short shopID = shopData[0][0];

        if (0 != shopID)
            System.err.println("加载坦克商店列表ID错误!");

        // The remaining columns are skill indices, so a row of length 6 yields 5 shop entries,
        // looked up in skillData and skillNames.
        int l = shopData[0].length - 1;
        // Allocated only on the first call and reused afterwards; reset sets both back to null.
        if (shopItems == null)
            shopItems = new short[l][];

        if (shopNames == null)
            shopNames = new String[l][];

        for (int i = 0; i < l; i++) {
            shopItems[i] = skillData[shopData[0][i + 1]];
            shopNames[i] = skillNames[shopData[0][i + 1]];
        }
    }

    /**
     * 使用技能卡
     * 
     * @param cardIndex 技能卡索引
     */
    public final void useCard(int cardIndex) {
        // 如果坦克没有活动 || 冷却时间未结束 则不处理
        if (!BattleScreen.player.active || cooldown > 0) return;

        if (cardIndex >= handCards.length)
            new Exception("技能卡索引越界");
        // cardIndex is a slot number mapped through slotOrder to a hand position. When the hero's
        // level is 2, the price below is halved by a right shift, so 150 becomes 75 and 75 becomes
        // 37.
        SkillCard card = handCards[slotOrder[cardIndex]];
        // 获取折扣后价格
        int price = HeroTank.levelOf(HeroTank.getHeroIndex()) == 2 ? card.data[10] >> 1
                : card.data[10];

        // A negative data[3] marks a timed card handled by this branch; all other cards act
        // through the current weapon slot further below.
        if (card.data[3] < 0) {
            if (GameCanvas.gold < price) {
                System.out.println("金钱过少,无法使用");
                BattleScreen.showMessage((byte) 8);
                return;
            }

            // Gold is taken before the ID is checked, so IDs outside 13-14 and 17-22 only cost
            // gold, set activeCard and lastCardId, and show the message.
            activeCard = card;
            GameCanvas.gold -= price;

            HeroTank player = BattleScreen.player;

            short skillID = card.data[0];
            System.out.println("技能卡ID: " + skillID);

            if (skillID > 12 && skillID < 15) {
                // Undoes any speed, stat or shield change still running from the previous card
                // before the new effect starts, so the two do not stack.
                SkillCard.resetEffects();
                switch (skillID) {
                    // 轰炸
                    case 13:
                        BattleEffects.startBombing();

                        cooldown = 80;
                        cooldownMax = 80;
                        break;
                    case 14:
                        BattleEffects.startTimeEffect();
                        // 冷却
                        cooldown = 48;
                        cooldownMax = 48;
                        break;
                }
            } else if ((skillID > 16) && (skillID < 23)) {
                // 获取扩展僚机
                ShellSprite attach = player.getExtraMinion();
                // The minion takes its type from data[7] and its starting action from entry 2 of
                // its own frame data.
                attach.setType(card.data[7]);
                attach.setAction((byte) attach.getFrame(2), (byte) 0);

                SkillCard.resetEffects();
                // ID 17 has no case here: it only sets up the minion, leaves both timers at zero
                // and sets no cooldown.
                switch (skillID) {
                    case 18: // 加速
                        System.out.println("加速!!!!!");
                        // The boost speed comes from entry 4 of the minion's frame data; expire
                        // and resetEffects later restore stat 6 as the speed.
                        player.setSpeed((byte) attach.getFrame(4));
                        // 冷却
                        cooldown = 15;
                        cooldownMax = 15;
                        //持续时间
                        effectTimer = 80;
                        effectMax = 80;
                        break;
                    case 19:
                        // 原始速度+100
                        player.setStat(5, (short) (player.getStat(5) + 100));
                        cooldown = 36;
                        cooldownMax = 36;
                        effectTimer = 260;
                        effectMax = 260;
                        break;
                    case 20:
                        player.setShielded(true);
                        cooldown = 36;
                        cooldownMax = 36;
                        effectTimer = 260;
                        effectMax = 260;
                        break;
                    // With effectTimer 0, expire ends a heal on the second tick after use, and for
                    // ID 21 only once the minion's animator reports hasElapsed(4).
                    case 21: // 回血
                        System.out.println("回血!!!!!");
                        player.setEnergy(
                                (short) (player.getEnergy() + 300));
                        cooldown = 48;
                        cooldownMax = 48;
                        effectTimer = 0;
                        effectMax = 0;
                        break;
                    case 22: // 大回血
                        System.out.println("大回血!!!!!");
                        player.setEnergy(
                                (short) (player.getEnergy() + 600));
                        cooldown = 5;
                        cooldownMax = 5;
                        // 持续时间
                        effectTimer = 0;
                        effectMax = 0;
                        break;
                }
                // Runs for every ID from 17 to 22, after the minion has been configured.
                attach.followTarget(player);
            }

            // The static lastCardId is read later to undo this effect.
            lastCardId = skillID;
            BattleScreen.showMessage((byte) cardIndex);

            return;
        }

        // Slot cards need the current weapon slot and its effect both at phase 0; these checks
        // come before the gold check, so a busy slot costs nothing.
        if (BattleScreen.player.slots[HeroTank.currentSlotIndex]
                .getPhase() != 0) return;
        if (BattleScreen.player.slots[HeroTank.currentSlotIndex].getEffect()
                .getPhase() != 0)
            return;

        if (GameCanvas.gold < price) {
            System.out.println("金钱过少,无法使用");
            BattleScreen.showMessage((byte) 8);
            return;
        }

        pendingCard = card;
        GameCanvas.gold -= price;

        HeroTank player = BattleScreen.player;

        short skillID = card.data[0];
        System.out.println("技能卡ID: " + skillID);

        // IDs 0, 1 and 4 change the slot setup before the attack starts; any other slot card just
        // costs gold, starts the 24-tick cooldown and attacks.
        switch (skillID) {
            case 0:
                HeroTank.setSlotLife((byte) 3);
                break;

            case 1:
                player.queueAction(true);
                HeroTank.setSlotLife((byte) 1);
                HeroTank.boostSlot((byte) 1);
                break;
            case 4:
                HeroTank.setSlotLife((byte) 2);
                break;
        }
        // 冷却
        cooldown = 24;
        cooldownMax = 24;
        player.startAttack();
        BattleScreen.showMessage((byte) cardIndex);
    }

    /**
     * 应用装备的技能卡效果
     */
    public final void applyDeckEffects() {
        // Returns without changes before buildCardLists has run or after reset.
        if (deckCards == null)
            return;

        for (int i = 0, l = deckCards.length; i < l; i++) {
            SkillCard card = deckCards[i];
            HeroTank player = BattleScreen.player;
            // 按当前坦克基础属性的百分比调整属性
            switch (card.data[0]) {
                case 33:
                    player.addStat(5, (short) -50);
                    player.addStat(7, (short) (BattleScreen.roleTankData[heroIndex][7] * 15 / 100));
                    player.addStat(8, (short) (BattleScreen.roleTankData[heroIndex][8] * 15 / 100));
                    break;
                case 34:
                    player.addStat(2, (short) (-BattleScreen.roleTankData[heroIndex][2] * 10 / 100));
                    player.addStat(7, (short) (BattleScreen.roleTankData[heroIndex][7] * 15 / 100));
                    player.addStat(8, (short) (BattleScreen.roleTankData[heroIndex][8] * 15 / 100));
                    break;
                case 35:
                    player.addStat(2, (short) -10);
                    player.addStat(7, (short) (BattleScreen.roleTankData[heroIndex][7] * 5 / 100));
                    player.addStat(8, (short) (BattleScreen.roleTankData[heroIndex][8] * 5 / 100));
                    break;
                case 36:
                    player.addStat(9, (short) (BattleScreen.roleTankData[heroIndex][9] / 100));
                    break;
                case 37:
                    player.addStat(7, (short) (BattleScreen.roleTankData[heroIndex][7] * 15 / 100));
                    player.addStat(8, (short) (BattleScreen.roleTankData[heroIndex][8] * 15 / 100));
                    break;
                case 38:
                    player.addStat(2, (short) (BattleScreen.roleTankData[heroIndex][2] * 10 / 100));
                    break;
                case 39:
                    player.addStat(4, (short) (BattleScreen.roleTankData[heroIndex][4] * 10 / 100));
                    break;
                case 40:
                    player.addStat(5, (short) (BattleScreen.roleTankData[heroIndex][5] * 10 / 100));
                    break;
                case 41:
                    player.addStat(9, (short) (-BattleScreen.roleTankData[heroIndex][9] * 5 / 100));
                    player.addStat(5, (short) (BattleScreen.roleTankData[heroIndex][5] * 15 / 100));
                    break;
                case 46:
                    player.addStat(2, (short) (BattleScreen.roleTankData[heroIndex][2] * 20 / 100));
                    break;
                case 42:
                    player.addStat(2, (short) (-BattleScreen.roleTankData[heroIndex][2] * 10 / 100));

                    player.addStat(4, (short) (BattleScreen.roleTankData[heroIndex][4] * 10 / 100));
                    break;
                case 43:
                    player.addStat(4, (short) (-BattleScreen.roleTankData[heroIndex][4] * 20 / 100));
                    player.addStat(2, (short) (BattleScreen.roleTankData[heroIndex][2] * 20 / 100));
                    break;
                case 44:
                    player.addStat(4, (short) (-BattleScreen.roleTankData[heroIndex][4] * 10 / 100));
                    player.addStat(2, (short) (BattleScreen.roleTankData[heroIndex][2] * 20 / 100));
                    break;
                case 45:
                    player.addStat(5, (short) (BattleScreen.roleTankData[heroIndex][5] * 20 / 100));
                    break;
            }
        }
    }

    /**
     * 清除所有效果
     */
    public final void clearEffects() {
        // Zeroing cooldown lets useCard run again at once.
        cooldownMax = effectMax = cooldown = effectTimer = 0;

        if (pendingCard != null)
            pendingCard = null;

        // effectTimer is already 0, so this call only moves it to -1 and keeps activeCard; the
        // effect is undone and the card cleared on the next tick.
        if (activeCard != null)
            activeCard.expire(activeCard);
    }

    /**
     * 获取技能卡冷却倒计时
     * 
     * @return 技能卡冷却倒计时
     */
    public static short getCooldown() {
        return cooldown;
    }

    /**
     * 获取技能卡冷却倒计时最大值
     * 
     * @return 技能卡冷却倒计时最大值
     */
    public static short getCooldownMax() {
        return cooldownMax;
    }

    /**
     * 获取技能卡持续效果时间
     * 
     * @return 技能卡持续效果时间
     */
    public static short getEffectTimer() {
        return effectTimer;
    }

    /**
     * 获取技能卡持续效果时间最大值
     * 
     * @return 技能卡持续效果时间最大值
     */
    public static short getEffectMax() {
        return effectMax;
    }

    /**
     * 获取商店项目数据
     * 
     * @param shopIndex 商店索引
     * @param itemIndex 项目索引
     * @return 商店项目数据
     */
    public static short getShopItem(int shopIndex, byte itemIndex) {
        // The first index picks a shop entry, which is a skill data row, and the second picks a
        // column of it, so column 0 gives the card ID and column 10 its price.
        return shopItems[shopIndex][itemIndex];
    }

    /**
     * 获取商店项目名称
     * 
     * @param shopIndex 商店索引
     * @param itemIndex 项目索引
     * @return 商店项目名称
     */
    public static String getShopName(int shopIndex, int itemIndex) {
        // The second index picks a column of that entry's row in the name table.
        return shopNames[shopIndex][itemIndex];
    }

    /**
     * 保存技能卡数据
     * 
     * @param dos 数据输出流
     */
    public final void save(DataOutputStream dos) {
        try {
            // resetSlots runs first, so the eight bytes written are the defaultSlotOrder values,
            // not the hand positions left by buildCardLists.
            resetSlots();

            for (int i = 0, l = slotOrder.length; i < l; i++)
                dos.writeByte(slotOrder[i]);
        } catch (Exception e) {
            // Write errors are printed and swallowed, and any bytes already written stay in the
            // stream.
            e.printStackTrace();
        }
    }

    /**
     * 保存技能卡等级数据
     * 
     * @param dos 数据输出流
     */
    public static void saveLevels(DataOutputStream dos) {
        try {
            // Writes all 10 rows of 14 bytes, 140 bytes in total, in hero order.
            for (int i = 0, l = cardLevels.length; i < l; i++)
                dos.write(cardLevels[i]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 访问方法 */
    static short[][] getSkillData() {
        return skillData;
    }

    static String[][] getSkillNames() {
        return skillNames;
    }

    static short getLastCardId() {
        return lastCardId;
    }

    static short setEffectTimer(short timer) {
        return effectTimer = timer;
    }

    static short setEffectMax(short max) {
        return effectMax = max;
    }

    /** 返回递减前的持续时间 */
    static short decrementEffectTimer() {
        return effectTimer--;
    }

    static short peekEffectTimer() {
        return effectTimer;
    }

    /**
     * The card argument is ignored; the manager's activeCard is set to null, and null is returned.
     */
    static SkillCard clearActiveCard(SkillCardManager manager, SkillCard card) {
        return (manager.activeCard = null);
    }
}
