/*
 * Runs the player's tank as a single shared object. getInstance builds it from the role chosen
 * with setHeroIndex: stats from BattleScreen.copyRoleData, the matching animation file, three
 * effect animators, two bullet slots and a ShellSprite. Each frame one of the handle*Input methods
 * turns KeyFlags state into card use, standing poses, movement or startAttack. onTick runs the
 * cooldown, the transformation timer and the phase-5 destruction burst, which costs a life and can
 * end the game. paintSelf draws the overlay, energy bar and burst. Static state (instance,
 * currentSlot, currentSlotIndex, heroIndex, maxLevel) persists until releaseResources clears the
 * instance-related parts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeroTank extends Actor {

    /**
     * Filled lazily by getInstance and reset to null by releaseResources, so the next getInstance
     * call builds a fresh tank from the current heroIndex.
     */
    public static HeroTank instance = null;

    /**
     * Indexed by role id, the same index the constructor passes to copyRoleData, so valid ids are
     * 0 to 9; any other id throws ArrayIndexOutOfBoundsException here.
     */
    private static final String[] ANIMATION_FILES = {
        "tank-hero-lvganlan-shenti.ani",
        "tank-hero-Ultraman.ani",
        "tank-hero-Optimus.ani",
        "tank-hero-lvbu.ani",
        "tank-hero-niu.ani",
        "tank-hero-hat.ani",
        "tank-hero-ghost.ani",
        "tank-hero-xixuegui.ani",
        "tank-hero-Iron man.ani",
        "tank-hero-T-rex.ani"
    };

    /**
     * Per-role values copied at construction. In this class index 2 is the energy cap and the bar
     * divisor, index 6 seeds speed, and indices 4, 7 and 8 are swapped out while transformed.
     */
    private short[] stats = null;

    public BulletSprite[] slots = null;
    /**
     * Static, so setSlotLife and boostSlot reach it without an instance; it stays on the last
     * chosen slot when findFreeSlot finds none idle.
     */
    private static BulletSprite currentSlot = null;
    public static int currentSlotIndex = 0;

    /**
     * Read only when getInstance constructs the tank; changing it afterwards has no effect until
     * the instance is released.
     */
    private static byte heroIndex = 0;
    private short energy = 0;
    private boolean shielded = false;
    private ShellSprite extraMinion = null;
    private static byte maxLevel = 3;
    /**
     * Decremented once per finished destruction burst in onTick; going below zero ends the game.
     */
    private byte life = 0;
    /**
     * Set by queueAction and consumed by the next startAttack that gets past both idle checks.
     */
    private boolean pendingAction = false;

    public boolean transformed = false;
    /**
     * Ticks left in a transformation; re-armed to 200 when it expires naturally and to 50 when
     * destruction cuts it short.
     */
    private short timer = 200;
    /**
     * Filled by saveStats in the order stats[6], stats[4], stats[7], stats[8], and read back in
     * the same order by onTick.
     */
    private short[] savedStats = new short[4];
    public String savedAnimName = "";
    /**
     * Set to 50 after each destruction and counted down only while active, so it holds its value
     * while the tank is inactive.
     */
    private short cooldown = 0;
    public Animator selfEffect = null;
    private Animator variationEffect = null;
    public boolean showVariation = false;
    private Animator burstEffect = null;

    /**
     * All fields start out null here, so every null-guarded block below runs on each construction.
     */
    private HeroTank(int roleId) {
        stats = BattleScreen.copyRoleData(roleId);
        setAnimation(ANIMATION_FILES[roleId]);
        name = ANIMATION_FILES[roleId];
        setAction((byte) 2, (byte) 0);
        facing = 1;
        phase = 0;
        updateBounds();
        // Starts at full energy, because setEnergy caps the value at stats[2] and stats[2] is
        // passed in.
        setEnergy(stats[2]);
        type = 100;
        speed = (byte) stats[6];

        if (selfEffect == null) {
            selfEffect = Animator.load("tank-effect-self.ani", (byte) 0);
            variationEffect = Animator.load("tank-effect-Variation.ani", (byte) 0);
            showVariation = false;
        }
        if (burstEffect == null) {
            burstEffect = Animator.load("tank-effect-burst.ani", (byte) 0);
        }

        if (slots == null) {
            slots = new BulletSprite[2];
            slots[0] = new BulletSprite((byte) 0);
            slots[1] = new BulletSprite((byte) 0);
            currentSlot = slots[0];
            // Picks the first slot whose phase is 0; if neither is, slot 0 set just above stays
            // selected.
            findFreeSlot();
        }
        if (extraMinion == null) {
            extraMinion = new ShellSprite(0);
        }
        // Shrinks the box by 4 on each side, assuming entries 2 and 3 are sizes: a 32x32 box at
        // (0,0) becomes 24x24 at (4,4).
        bounds[0] += 4;
        bounds[1] += 4;
        bounds[2] -= 8;
        bounds[3] -= 8;
        // Begins inactive, so onTick and handleMoveInput do nothing past the pause check until
        // something outside this class sets active.
        active = false;
    }

    public static HeroTank getInstance() {
        if (instance == null) {
            instance = new HeroTank(heroIndex);
        }
        return instance;
    }

    /**
     * Scans in index order and stops at the first idle slot, so slot 0 is preferred whenever both
     * are idle.
     */
    public final void findFreeSlot() {
        int count = slots.length;
        for (int i = 0; i < count; i++) {
            BulletSprite slot = slots[i];
            if (slot.phase == 0) {
                currentSlot = slots[i];
                currentSlotIndex = i;
                return;
            }
        }
    }

    /**
     * Firing needs both the current slot and the shell it returns from getEffect() to be idle.
     * After firing, the next free slot is selected. Then the attack animation for the current
     * facing (0..3) is played. A queued action swaps in the alternate animation once and
     * then clears the flag.
     */
    public final void startAttack() {
        if (currentSlot.phase != 0) {
            return;
        }
        if (currentSlot.getEffect().phase != 0) {
            return;
        }
        // The slot is launched from this tank before a new slot is chosen, so the following press
        // can use the other slot if this one is now busy.
        currentSlot.attackTarget(this);
        findFreeSlot();
        switch (this.facing) {
            case 0: {
                // In this facing the queued branch returns early, skipping the facing assignment
                // below. This is harmless because facing is already 0 here.
                if (pendingAction) {
                    if (action != 9) {
                        play(9, 1, 0, 0);
                    }
                    pendingAction = false;
                    return;
                }
                if (action != 6) {
                    play(6, 1, 0, 0);
                }
                facing = 0;
                break;
            }
            case 1: {
                if (pendingAction) {
                    if (action != 11) {
                        play(11, 1, 2, 0);
                    }
                    pendingAction = false;
                } else if (action != 8) {
                    play(8, 1, 2, 0);
                }
                facing = 1;
                break;
            }
            case 2: {
                if (pendingAction) {
                    // Facings 2 and 3 share actions 7 and 10 and differ only in flip, so flip is
                    // compared too; otherwise turning between them mid-attack would not replay the
                    // mirrored animation.
                    if (action != 10 || flip != 0) {
                        play(10, 1, 1, 0);
                    }
                    pendingAction = false;
                } else if (action != 7 || flip != 0) {
                    play(7, 1, 1, 0);
                }
                facing = 2;
                break;
            }
            case 3: {
                if (pendingAction) {
                    if (action != 10 || flip != 1) {
                        play(10, 1, 1, 1);
                    }
                    pendingAction = false;
                } else if (action != 7 || flip != 1) {
                    play(7, 1, 1, 1);
                }
                facing = 3;
                break;
            }
        }
    }

    public final void setLife(byte val) {
        life = val;
        // Prints the new value on every call.
        System.out.println(new StringBuffer().append("roleLife=-------------------=").append(life).toString());
    }

    public final byte getLife() {
        return life;
    }

    /**
     * Values above 3 are clamped, e.g. 5 becomes 3; values of 3 or less, negatives included, are
     * kept unchanged.
     */
    public static void setMaxLevel(byte val) {
        maxLevel = val;
        maxLevel = maxLevel > 3 ? 3 : maxLevel;
    }

    public static byte getMaxLevel() {
        return maxLevel;
    }

    public static void setHeroIndex(byte roleId) {
        heroIndex = roleId;
    }

    public static byte getHeroIndex() {
        return heroIndex;
    }

    public final String getAnimName(int idx) {
        return ANIMATION_FILES[idx];
    }

    /**
     * Integer division by 3: 0 to 2 give 0, 7 gives 2, and negatives round toward zero, e.g. -4
     * gives -1.
     */
    public static byte levelOf(byte val) {
        return (byte) (val / 3);
    }

    public final ShellSprite getExtraMinion() {
        return extraMinion;
    }

    public final void queueAction(boolean val) {
        // The flag becomes true on every call, whatever the argument.
        pendingAction = true;
    }

    public final void setStat(int idx, short val) {
        stats[idx] = val;
    }

    public final void addStat(int idx, short val) {
        // The sum is cast back to short, so it wraps: 32767 plus 1 stores -32768.
        stats[idx] = (short) (stats[idx] + val);
    }

    /**
     * This only acts while transformed is set. It snapshots stats 6, 4, 7 and 8 into savedStats[0..3]
     * before overwriting them, and onTick puts them back. Calling it twice during one
     * transformation would overwrite the snapshot with the already-changed values. stats[4] is cut
     * to a third with integer division, e.g. 10 becomes 3.
     */
    public final void saveStats() {
        if (transformed) {
            savedStats[0] = stats[6];
            savedStats[1] = stats[4];
            savedStats[2] = stats[7];
            savedStats[3] = stats[8];
            speed = 1;
            stats[4] = (short) (savedStats[1] / 3);
            stats[7] = 2;
            stats[8] = 5;
        }
    }

    public final short getStat(int idx) {
        return stats[idx];
    }

    public final void setEnergy(short val) {
        // Only the upper bound is enforced: with stats[2] at 100, 150 stores 100 while -10 is
        // stored as is.
        energy = val > stats[2] ? stats[2] : val;
    }

    public final short getEnergy() {
        return energy;
    }

    /**
     * currentSlot is null before the first instance and after releaseResources, so this and
     * boostSlot need a live tank.
     */
    public static void setSlotLife(byte val) {
        currentSlot.setDir(val);
    }

    public static void boostSlot(byte val) {
        currentSlot.setAnimFrame((byte) 1);
    }

    public final boolean isShielded() {
        return shielded;
    }

    public final void setShielded(boolean val) {
        shielded = val;
    }

    /**
     * Full per-frame handler. The pause key is honoured even while inactive; after that, inactive
     * or exploding tanks ignore input. At most one card key acts per call. Then a released
     * direction key sets a standing pose, the attack key fires, and the held direction keys are
     * tried in the order 0, 1, 2, 3, the first match moving the tank.
     */
    public final void handleMoveInput() {
        if (KeyFlags.isPressed(KeyFlags.keyBit5)) {
            GameCanvas.changeState((byte) 24);
            GameCanvas.paused = true;
        }
        if (!active || phase == 5) {
            return;
        }
        if (KeyFlags.isPressed(KeyFlags.keyBit8) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(0);
            KeyFlags.clearKeys();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit10) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(1);
            KeyFlags.clearKeys();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit14) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(2);
            KeyFlags.clearKeys();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit16) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(3);
            KeyFlags.clearKeys();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit7) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(4);
            KeyFlags.clearKeys();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit17) && isAnimationDone()) {
            // keyBit17 maps to card 7 and keyBit18 to card 6; the else-if chain means only the
            // first matching key in this order is used.
            SkillCardManager.getInstance().useCard(7);
            KeyFlags.clearKeys();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit18) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(6);
            KeyFlags.clearKeys();
        }
        // Releasing a direction key returns the hero to that direction's standing pose and stores
        // that direction in facing, which startAttack reads.
        if (KeyFlags.isReleased(KeyFlags.keyBit0 | KeyFlags.keyBit9) && isAnimationDone()) {
            setAction((byte) 0, (byte) 0);
            facing = 0;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit1 | KeyFlags.keyBit15) && isAnimationDone()) {
            setAction((byte) 2, (byte) 0);
            facing = 1;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit2 | KeyFlags.keyBit11) && isAnimationDone()) {
            setAction((byte) 1, (byte) 0);
            facing = 2;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit3 | KeyFlags.keyBit13) && isAnimationDone()) {
            setAction((byte) 1, (byte) 1);
            facing = 3;
            phase = 0;
        }
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) && isAnimationDone()) {
            // Keys are cleared before firing and the method returns, so no movement happens on a
            // frame that fires.
            KeyFlags.clearKeys();
            startAttack();
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit0 | KeyFlags.keyBit9) && isAnimationDone()) {
            // setAction runs only when the action changes, so holding the key does not restart the
            // walk animation each frame; phase 1 marks moving, and the release branches put it
            // back to 0.
            if (action != 3) {
                setAction((byte) 3, (byte) 0);
                facing = 0;
                phase = 1;
            }
            
            // The direction index passed to move matches the facing set in this branch.
            move(0, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit1 | KeyFlags.keyBit15) && isAnimationDone()) {
            if (action != 5) {
                setAction((byte) 5, (byte) 0);
                facing = 1;
                phase = 1;
            }
            
            move(1, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit2 | KeyFlags.keyBit11) && isAnimationDone()) {
            if (action != 4 || flip != 0) {
                setAction((byte) 4, (byte) 0);
                facing = 2;
                phase = 1;
            }
            
            move(2, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit3 | KeyFlags.keyBit13) && isAnimationDone()) {
            if (action != 4 || flip != 1) {
                setAction((byte) 4, (byte) 1);
                facing = 3;
                phase = 1;
            }
            
            move(3, speed);
        }
    }

    /**
     * Movement only: unlike handleMoveInput there is no pause key, no active or phase check, no
     * card keys and no attack.
     */
    public final void handleAltMoveInput() {
        if (KeyFlags.isReleased(KeyFlags.keyBit0 | KeyFlags.keyBit9) && isAnimationDone()) {
            setAction((byte) 0, (byte) 0);
            facing = 0;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit1 | KeyFlags.keyBit15) && isAnimationDone()) {
            setAction((byte) 2, (byte) 0);
            facing = 1;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit2 | KeyFlags.keyBit11) && isAnimationDone()) {
            setAction((byte) 1, (byte) 0);
            facing = 2;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit3 | KeyFlags.keyBit13) && isAnimationDone()) {
            setAction((byte) 1, (byte) 1);
            facing = 3;
            phase = 0;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit0 | KeyFlags.keyBit9) && isAnimationDone()) {
            if (action != 3) {
                setAction((byte) 3, (byte) 0);
                facing = 0;
                phase = 1;
            }
            
            // facing was just set to this branch's direction, so this moves the same way as
            // handleMoveInput's fixed index.
            move(facing, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit1 | KeyFlags.keyBit15) && isAnimationDone()) {
            if (action != 5) {
                setAction((byte) 5, (byte) 0);
                facing = 1;
                phase = 1;
            }
            
            move(facing, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit2 | KeyFlags.keyBit11) && isAnimationDone()) {
            if (action != 4 || flip != 0) {
                setAction((byte) 4, (byte) 0);
                facing = 2;
                phase = 1;
            }
            
            move(facing, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit3 | KeyFlags.keyBit13) && isAnimationDone()) {
            if (action != 4 || flip != 1) {
                setAction((byte) 4, (byte) 1);
                facing = 3;
                phase = 1;
            }
            
            move(facing, speed);
        }
    }

    /**
     * Same shape as handleMoveInput, but with no pause key, no active or phase check and no card
     * keys, and keys are not cleared before startAttack.
     */
    public final void handleAttackInput() {
        if (KeyFlags.isReleased(KeyFlags.keyBit0 | KeyFlags.keyBit9) && isAnimationDone()) {
            setAction((byte) 0, (byte) 0);
            facing = 0;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit1 | KeyFlags.keyBit15) && isAnimationDone()) {
            setAction((byte) 2, (byte) 0);
            facing = 1;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit2 | KeyFlags.keyBit11) && isAnimationDone()) {
            setAction((byte) 1, (byte) 0);
            facing = 2;
            phase = 0;
        } else if (KeyFlags.isReleased(KeyFlags.keyBit3 | KeyFlags.keyBit13) && isAnimationDone()) {
            setAction((byte) 1, (byte) 1);
            facing = 3;
            phase = 0;
        }
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) && isAnimationDone()) {
            startAttack();
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit0 | KeyFlags.keyBit9) && isAnimationDone()) {
            if (action != 3) {
                setAction((byte) 3, (byte) 0);
                facing = 0;
                phase = 1;
            }
            
            move(facing, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit1 | KeyFlags.keyBit15) && isAnimationDone()) {
            if (action != 5) {
                setAction((byte) 5, (byte) 0);
                facing = 1;
                phase = 1;
            }
            
            move(facing, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit2 | KeyFlags.keyBit11) && isAnimationDone()) {
            if (action != 4 || flip != 0) {
                setAction((byte) 4, (byte) 0);
                facing = 2;
                phase = 1;
            }
            
            move(facing, speed);
            return;
        }
        if (KeyFlags.isHeld(KeyFlags.keyBit3 | KeyFlags.keyBit13) && isAnimationDone()) {
            if (action != 4 || flip != 1) {
                setAction((byte) 4, (byte) 1);
                facing = 3;
                phase = 1;
            }
            
            move(facing, speed);
        }
    }

    /**
     * Single-card handler: it checks only keyBit7 and uses card 4, as the matching branch in
     * handleMoveInput does.
     */
    public final void handleHealKey() {
        if (KeyFlags.isPressed(KeyFlags.keyBit7) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(4);
            KeyFlags.clearKeys();
        }
    }

    /**
     * Single-card handler: it checks only keyBit16 and uses card 3.
     */
    public final void handleSpecialKey() {
        if (KeyFlags.isPressed(KeyFlags.keyBit16) && isAnimationDone()) {
            SkillCardManager.getInstance().useCard(3);
            KeyFlags.clearKeys();
        }
    }

    /**
     * Draw order is the variation overlay first, then the energy bar, then the burst on top, which
     * is drawn 10 pixels above the tank's position.
     */
    public final void paintSelf(Graphics g) {
        if (showVariation) {
            variationEffect.draw(g, animator.posX, animator.posY);
        }
        if (active) {
            // energy bar above the tank
            int barX = animator.posX - 20;
            int barY = animator.posY - 32;
            // Scales energy to a 40-pixel bar, e.g. 30 of 120 gives 10; stats[2] of zero would
            // throw ArithmeticException.
            int fillWidth = (energy * 40) / stats[2];
            g.setColor(-1);
            g.drawRect(barX, barY, 40, 3);
            int[] colors = {15047464, 15624219, 16072464, 16071182, 15047464};
            // j takes the values 1 and 2, drawing two lines inside the 3-high outline with
            // colors[0] and colors[1]; the length check always passes for this five-entry array.
            for (int j = 1; j < 3; j++) {
                if (j < colors.length - 1) {
                    g.setColor(colors[j - 1]);
                }
                // Negative energy gives a negative width, and the fill is then skipped.
                if (fillWidth >= 0) {
                    g.drawLine(barX + 1, barY + j, (barX + fillWidth) - 1, barY + j);
                }
            }
        }
        if (phase == 5) {
            burstEffect.draw(g, animator.posX, animator.posY - 10);
        }
    }

    /**
     * Does nothing while inactive, so the cooldown, the transformation timer and any burst are
     * frozen until the tank is active again.
     */
    protected final void onTick() {
        if (!active) {
            return;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (transformed) {
            variationEffect.nextFrame();
            // The overlay is shown only at the start of a transformation and is hidden once
            // hasElapsed(5) reports true, while the timer keeps running.
            if (variationEffect.hasElapsed(5)) {
                showVariation = false;
            }
            timer--;
            if (timer <= 0) {
                // When the transformation timer runs out, the original animation is reloaded from
                // savedAnimName and the four stats captured by saveStats are restored. speed goes
                // back to the value of stats[6] from that moment, not to 1. The timer is then
                // re-armed at 200 ticks.
                Animator.loadInto(savedAnimName, (byte) 0, BattleScreen.player.animator);
                BattleScreen.player.setAction(BattleScreen.player.facing, BattleScreen.player.facing == 1 && BattleScreen.player.flip == 1 ? (byte) 1 : (byte) 0);
                speed = (byte) savedStats[0];
                stats[4] = savedStats[1];
                stats[7] = savedStats[2];
                stats[8] = savedStats[3];
                timer = 200;
                transformed = false;
            }
        }
        // Only phase 5, the destruction burst, is handled. Each tick advances the burst and shakes
        // the screen. When it ends, the tank deactivates, loses a life and gets a 50-tick
        // cooldown, and any transformation is undone. For example, starting with life 2, the third
        // destruction takes life to -1, which is clamped to 0 and triggers game over.
        switch (phase) {
            case 5: {
                burstEffect.nextFrame();
                if (burstEffect.hasElapsed(5)) {
                    active = false;
                    showVariation = false;
                    --life;
                    phase = 0;
                    cooldown = 50;
                    if (transformed) {
                        Animator.loadInto(savedAnimName, (byte) 0, BattleScreen.player.animator);
                        BattleScreen.player.setAction(BattleScreen.player.facing, BattleScreen.player.facing == 1 && BattleScreen.player.flip == 1 ? (byte) 1 : (byte) 0);
                        speed = (byte) savedStats[0];
                        stats[4] = savedStats[1];
                        stats[7] = savedStats[2];
                        stats[8] = savedStats[3];
                        // After destruction the timer is re-armed to 50 rather than 200, so the
                        // next transformation lasts 50 ticks unless something else resets it.
                        timer = 50;
                        transformed = false;
                    }
                    // The constructor always creates extraMinion and nothing here nulls it, so
                    // clearEffects runs on every finished burst.
                    if (extraMinion != null) {
                        SkillCardManager.getInstance().clearEffects();
                    }
                    if (life < 0) {
                        life = 0;
                        BattleScreen.setGameOver(true);
                        // State 13 is entered only once life has gone below zero.
                        GameCanvas.changeState((byte) 13);
                        System.out.println("******GAME-OVER******");
                    }
                }
                // Runs on every burst tick, including the tick that finishes it.
                BattleEffects.shake((short) 1);
                break;
            }
        }
        // Keeps the shell glued to the tank's animator position while the shell is active.
        if (extraMinion.active) {
            extraMinion.setPosition(animator.posX, animator.posY);
        }
    }

    /**
     * Disposes both slots and clears the static slot and instance references, so a later
     * getInstance rebuilds everything. slots is set to null, so a second call before a new
     * instance would throw NullPointerException.
     */
    protected final void releaseResources() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].dispose();
            slots[i] = null;
        }
        slots = null;
        currentSlot = null;
        instance = null;
        if (selfEffect != null) {
            selfEffect.release();
            selfEffect = null;
        }
        if (variationEffect != null) {
            variationEffect.release();
            variationEffect = null;
        }
        if (burstEffect != null) {
            burstEffect.release();
            burstEffect = null;
        }
    }

    public final boolean isCooldownActive() {
        // True from a destruction until 50 active ticks have passed; because onTick returns early
        // while inactive, it stays true for the whole inactive stretch.
        if (cooldown > 0) {
            return true;
        }
        return false;
    }
}
