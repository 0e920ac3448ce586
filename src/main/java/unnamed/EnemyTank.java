/*
 * EnemyTank is an Actor for one enemy tank, driven each tick by onTick as a state machine on
 * phase. The constructor reads a stats row from BattleScreen.getEnemyData, picks the animation and
 * weapon shells by kind, and leaves the tank inactive. In phase 1 it walks, aims and fires
 * according to kind. Phase 4 waits for the firing animation, and phase 5 plays the burst, then
 * respawns the tank or counts it toward the win. selectPattern sets a static pattern row shared by
 * every tank, and nextPatternStep reads that row, so it has to be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 敌方坦克
public final class EnemyTank extends Actor
{

	/**
	 * Besides the indices named at the constructor, stats[3] is the normal attack, stats[6] and
	 * stats[7] bound the random attack, and stats[8] is the percent chance of using that random
	 * range.
	 */
	private short[] stats = null;		// 坦克属性表
	/**
	 * Starts at stats[2] and is lowered only through setHp. Phase 3 moves to the destruction phase
	 * once it is 0 or less.
	 */
	private short hp = 0;

    // 坦克信息
	private static final String[] ANI_FILES = {"tank-enemy-lantanke.ani", "tank-enemy-zhuangjia.ani", "tank-enemy-daodan.ani", "tank-enemy-luntai.ani", "tank-enemy-jingch.ani", "tank-enemy-zhidan.ani", "tank-enemy-mummy.ani", "tank-enemy-juxing.ani", "tank-enemy-zhuangji.ani", "tank-enemy-bulei.ani", "tank-enemy-Invisibletank.ani", "tank-enemy-boss1.ani", "tank-enemy-boss2.ani"};

	private byte kind = -1;	   // 坦克种类
 	private BulletSprite weapon = null;   // 发射的炮弹
    /**
     * Only kind 9 fills this, with weaponCount shells of type 6 that it fires one at a time
     * through weaponOrder.
     */
    public BulletSprite[] weapons = null;  // 种类9的炮弹组
	/**
	 * Index 0 holds the shell for skill id 7 and index 1 holds the shell for skill id 8. setSkill
	 * selects from them.
	 */
	private ShellSprite[] skills = null;
	private ShellSprite skill = null;

	/**
	 * Drawn above the tank only while finished is set and phase is 1. paintSelf advances its frame
	 * on every draw.
	 */
	private Animator effect = null;
	private byte skillId = -1;
	private byte prevSkillId = -1;
	/**
	 * Counts the remaining lives. Each destruction takes one, and the tank respawns only while the
	 * count stays above 0.
	 */
	private byte life = 0;
	private Animator burstEffect = null;
	/**
	 * Position in weaponOrder of the next kind 9 shell to fire. A hit on the player steps it back
	 * by one.
	 */
	public byte weaponIndex = 0;
    private byte weaponCount = 10;
    /**
     * Only the first weaponCount entries are filled, with 0..9 in order, and a hit writes
     * weaponIndex back into its own slot.
     */
    private byte[] weaponOrder = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Set to 380 when a kind 9 shell is fired and back to 0 when a shell hits the player.
     */
    public short[] weaponCooldown = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * While set, phases 1 and 4 return at once, so the tank neither walks nor fires, and the
     * effect animation is shown.
     */
    public boolean finished=false;
    
    
    // 受击框
    public short[] hitBox = new short[4];  

	// 预定义的随机移动模式，取值0-3为移动方向
	private static byte[][] ATTACK_PATTERNS = {
			{3,2,1,0, 0,0,0,2, 0,0,1,0, 3,2,3,3, 1,1,3,0, 0,2,2,0, 0},
			{3,0,2,3, 2,1,1,3, 0,1,0,2, 1,1,0,1, 3,2,0,1, 1,2,1,3, 0},
			{0,1,2,3, 0,1,2,3, 0,1,2,3, 0,2,2,2, 3,1,2,2, 3,0,2,2, 0},
			{0,1,1,2, 3,3,0,0, 1,2,3,3, 3,1,2,3, 3,3,0,1, 2,2,3,3, 0},
	};

	// 当前使用的移动模式
	private static byte[] pattern = null;

	/**
	 * stats[1] is the kind and indexes ANI_FILES (0-12). stats[2] is the maximum hp, and stats[5]
	 * is the speed.
	 */
	public EnemyTank(int _id)
	{
		// The rest of the constructor depends on this row, so an id that getEnemyData does not
		// recognise breaks every later step.
		stats = BattleScreen.getEnemyData(_id);
		byte tankKind = (byte) stats[1];
		setAnimation(ANI_FILES[tankKind]);
		setAction((byte) 2, (byte) 0);
		phase = 0;
		updateBounds();
		// With cooldown at 5, the first shot of a shooting kind needs five idle ticks.
		cooldown = 5;
		// 受击框比碰撞框略大，碰撞框向内收缩
		hitBox[0] = (short) (bounds[0] - 4);
		hitBox[1] = (short) (bounds[1] - 8);
		hitBox[2] = 24;
		hitBox[3] = 24;
		// hitBox was taken from the bounds before this shrink. The shrink takes 4 off each side,
		// so a 32-wide box becomes 24 wide.
		bounds[0] += 4;
		bounds[1] += 4;
		bounds[2] -= 8;
		bounds[3] -= 8;
		hp = stats[2];
		type = 101;
		kind = (byte) stats[1];
		speed = (byte) stats[5];
		if (burstEffect == null) {
			burstEffect = Animator.load("tank-effect-burst.ani", (byte) 0);
		}
		if (weapon == null) {
			// Kinds 3 and 6 have no case here, so their weapon stays null. They only harm by
			// contact and chooseAttack, and neither touches weapon. Kind 9 gets its ten type 6
			// shells plus a single type 1 shell that it fires when lined up.
			switch (tankKind) {
				case 0:
					weapon = new BulletSprite((byte) 1);
					break;
				case 1:
					weapon = new BulletSprite((byte) 1);
					break;
				case 2:
					weapon = new BulletSprite((byte) 2);
					break;
				case 4:
					weapon = new BulletSprite((byte) 3);
					break;
				case 5:
					weapon = new BulletSprite((byte) 4);
					break;
				case 7:
					weapon = new BulletSprite((byte) 5);
					break;
				case 9:
					weapons = new BulletSprite[weaponCount];
					for (int i = 0; i < weapons.length; i++) {
						weapons[i] = new BulletSprite((byte) 6);
						weaponOrder[i] = (byte) i;
						weaponCooldown[i] = 0;
					}
					weapon = new BulletSprite((byte) 1);
					break;
				case 8:
				case 10:
				case 11:
				case 12:
					weapon = new BulletSprite((byte) 1);
					break;
				default:
					break;
			}
		}
		if (skills == null) {
			skills = new ShellSprite[2];
			skills[0] = new ShellSprite(7);
			skills[1] = new ShellSprite(8);
		}
		if (effect == null) {
			effect = Animator.load("tank-effect-shalou.ani", (byte) 0);
		}
		// onTick returns at once while active is false, so the tank stays idle until something
		// else activates it.
		active = false;
	}

	// 选定一种移动模式
	public static void selectPattern(int _index)
	{
		// The field is static, so this choice applies to every EnemyTank at once.
		pattern = ATTACK_PATTERNS[_index];
	}

	// 取下一步的随机方向
	private static byte nextPatternStep()
	{
		// Each pattern row has 25 entries, so the draw weights each direction by how often it
		// appears. With row 2, direction 2 is in 10 of the 25 entries.
		return pattern[GameUtils.randomBelow(25)];
	}

	public final BulletSprite getWeapon()
	{
		return weapon;  
	}

    public final void setLife(byte _life) {
        this.life = _life;
    }

    public final byte getLife() {
        return this.life;
    }

	public final byte getKind()
	{
		return this.kind;
	}

	public final short getStat(int _index)
	{
		return stats[_index];
	}

	public final String getAnimationName(int _index)
	{
		return ANI_FILES[_index];
	}

	public final void setHp(short _hp)
	{
		hp = _hp;
	}

	public final short getHp()
	{
		return hp;
	}

	// ---------------------------------------------------------------------------
	public final void setSkill(byte _skillId)
	{
		// 记录即将结束的技能id
		prevSkillId = skillId;
		// The running skill is ended first. For skill 7 that also restores the speed from stats[5]
		// before a new skill can change it again.
		switch (prevSkillId) {
			case 7:
				speed = (byte) stats[5];
				skill.setCounter((short) 0);
				skill.active = false;
				skill = null;
				break;
			case 8:
				skill.setCounter((short) 0);
				skill.active = false;
				skill = null;
				break;
		}

		// 设置新技能
		skillId = _skillId;
		// Skill 8 leaves speed alone, but while it runs phase 1 stops early, so the tank stays
		// still.
		switch (skillId) {
			case 7:
				skill = skills[0];
				// Skill 7 replaces speed with its frame value 4. speed is also the step size used
				// by move() and actionTick.
				speed = (byte) skill.getFrame(4);
				break;
			case 8:
				skill = skills[1];
				break;
		}
		// The counter starts at the shell's frame value 3, and followTarget ties the shell to this
		// tank. onTick clears the skill once getCounter drops below 0.
		skill.setCounter(skill.getFrame(3));
		skill.followTarget(this);
	}

    /**
     * skill must be non-null here. Skill 7 restores the speed from stats[5].
     */
    private void clearSkill() {
        // Unlike setSkill, which only deactivates the shell, this moves the shell to phase 5 and
        // also resets skillId to -1.
        skill.phase = 5;
        skill.setCounter((short) 0);
        if (this.skill.getKind() == 7) {
            speed = (byte) stats[5];
        }
        this.skill = null;
        this.skillId = -1;
    }
	// -----------------------------------------------------------------------
	protected final void paintSelf(Graphics g)
	{
		// drawHealthBar also returns unless healthBarTimer is positive, so the bar shows only for
		// the ticks after showHealthBar.
		if(active) {      //血量
            // 不等于10 的时候才画血量
            if( !(kind == 10 && animator.frameIndex == 3)) {
                drawHealthBar(g, animator.posX - 20, animator.posY - 32);
            }
        }
		if (phase == 5) {
			burstEffect.draw(g, animator.posX, animator.posY - 10);
		}
		// The effect is drawn 38 pixels above the tank and 1 to the right, and its frame is
		// stepped here rather than in onTick.
		if (finished && phase == 1) {
			effect.nextFrame();
			effect.draw(g, animator.posX+1, animator.posY - 38);
		}
	}

	// ------------------------------------------------------------------------
	protected final void onTick()
	{
		// While bombing runs with BattleEffects.phase below 3, the whole tick is skipped,
		// including the skill positioning at the end.
		if ((BattleEffects.bombing) && (BattleEffects.phase < 3))  //轰炸
		{
			return;
		}
		else if (!active) 
		{
			return;
		}

        // showHealthBar sets this to 20, so the bar lasts 20 ticks.
        if(healthBarTimer>0)
        {
            healthBarTimer--; //扣血后血条保留时间
        }

        // No contact or shell damage is dealt to the player while the player is shielded or its
        // cooldown is active.
        if((!BattleScreen.player.isShielded() && !BattleScreen.player.isCooldownActive()) ){
            if(kind == 5 ){    //炮弹打中主角
                // Kind 5 checks its own shell against the player here. Setting the shell's phase
                // to 5 keeps the same shot from hitting again on later ticks.
                if(weapon.phase== 1 && weapon.overlaps(BattleScreen.player)) {
                    System.out.println("打中了主角!");
                    weapon.phase= 5;
                    int hurt=0;
                    int attckhp=0;
                    // Damage rule shared by every branch: roll under stats[8] for a random attack
                    // between stats[6] and stats[7], otherwise use stats[3], then subtract the
                    // player's stat 5.
                    if(GameUtils.randomBelow(100) < stats[8] ){
                        attckhp= GameUtils.randomRange(stats[6],stats[7]);
                        hurt=attckhp-BattleScreen.player.getStat(5);
                    }else{
                        attckhp=stats[3];
                        hurt=attckhp-BattleScreen.player.getStat(5);
                    }
                    System.out.println("Mission.roleTank.getRoleTankcurHP()==="+BattleScreen.player.getEnergy());
                    // A random factor of 9 to 11 tenths scales the damage, and Java division
                    // truncates it. With 30 attack and 10 defence, a factor of 9 gives 20*9/10 =
                    // 18. A result of -5 times 11 gives -55/10 = -5, which the next line clamps to
                    // 0.
                    hurt=hurt*GameUtils.randomRange(9,11)/10;

                    hurt=hurt<0?0:hurt;
                    System.out.println("hurt==="+hurt);
                    BattleScreen.player.setEnergy((short)(BattleScreen.player.getEnergy() - hurt));

                    if(BattleScreen.player.getEnergy()<=0)//死亡
                    {
						BattleScreen.player.phase= 5;
                    }
                }
            }
            // 寄生坦克的寄生操作/普通子弹类攻击
            if(kind == 6 || kind == 3 || kind == 9 ) {
                int spriteSize;
                int attckhp=0;
                int hurt=0;
                // Only the first kind 9 shell that is in flight and overlapping the player counts
                // on a tick, because of the break below.
                if (kind == 9) {
                    for (int i = 0; i < weapons.length; i++) {
                        if (weapons[i].phase == 1 && weapons[i].overlaps(BattleScreen.player)) {
                            weapons[i].phase = 5;
                            System.out.println("打中了主角!");
                            // Marks the slot at the current index as free again and steps the
                            // index back, so the next volley reuses it.
                            weaponOrder[weaponIndex] = weaponIndex;
                            weaponCooldown[weaponIndex] = 0;
                            if (weaponIndex > 0) {
                                weaponIndex--;
                            }

                            if (GameUtils.randomBelow(100) < stats[8]) {
                                attckhp = GameUtils.randomRange(stats[6], stats[7]);
                                hurt = attckhp - BattleScreen.player.getStat(5);
                            } else {
                                attckhp = stats[3];
                                hurt = attckhp - BattleScreen.player.getStat(5);
                            }
                            hurt = hurt * GameUtils.randomRange(9, 11) / 10;
                            hurt = hurt < 0 ? 0 : hurt;
                            System.out.println("hurt==" + hurt);
                            BattleScreen.player.setEnergy((short) (BattleScreen.player.getEnergy() - hurt));
                            if (BattleScreen.player.getEnergy() <= 0)//死亡
                            {
                                BattleScreen.player.phase = 5;
                            }
                            break;
                        }
                    }
                }else{
                    // Kinds 3 and 6 ram: any sprite in updateSprites whose type is 103 or 105 and
                    // that the tank's animator touches is set to phase 3.
                    spriteSize = BattleManager.updateSprites.size();
                    Actor s = null;

                    for (int i = 0; i < spriteSize; i++) {
                        s = (Actor) BattleManager.updateSprites.elementAt(i);
                        if (GameUtils.checkHit(animator, 4,false, s.animator,0, true)) {
                            switch (s.type) {
                                case 103:
                                    s.phase = 3;
                                    break;
                                case 105:
                                    s.phase = 3;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Body contact with the player uses the same damage rule as the shells.
                    if (GameUtils.checkHit(animator, 4, false, BattleScreen.player.animator,0, true)) {
                        if(GameUtils.randomBelow(100) < stats[8]){
                            attckhp= GameUtils.randomRange(stats[6],stats[7]);
                            hurt=attckhp-BattleScreen.player.getStat(5);
                        }else{
                            attckhp=stats[3];
                            hurt=attckhp-BattleScreen.player.getStat(5);
                        }
                        hurt=hurt*GameUtils.randomRange(9,11)/10;

                        hurt=hurt<0?0:hurt;
                        // Kind 6 deals no energy damage on contact. Instead it swaps the player's
                        // animation once, with transformed guarding repeats. It first keeps the old
                        // animation name and the player's stats.
                        if(kind != 6){
                            BattleScreen.player.setEnergy((short) (BattleScreen.player.getEnergy() - hurt));
                        }else{
                            // The transformation happens once. The player keeps its old animation
                            // name and saves its stats, so they can be restored later.
                            if (!BattleScreen.player.transformed){
								BattleScreen.player.savedAnimName=BattleScreen.player.animator.name;
                                Animator.loadInto("tank-enemy-mummy-tank.ani",(byte)0,BattleScreen.player.animator);
                                // The player keeps its facing. Only facing 1 with flip 1 keeps
                                // the flip.
                                BattleScreen.player.setAction(BattleScreen.player.facing,(byte)((BattleScreen.player.facing==1) && (BattleScreen.player.flip==1)?1:0));
                                BattleScreen.player.transformed=true;
                                BattleScreen.player.showVariation=true;
								 BattleScreen.player.saveStats();
                            }
						}
                        if(BattleScreen.player.getEnergy()<=0)//死亡
                        {
							BattleScreen.player.phase=5;
                        }
                    }
                }


			}


        }
        // Phase 2 has no case, so on such a tick only the skill code after this switch runs.
        switch (phase) {


            // Puts the tank's shell back to idle. Kinds 3 and 6 have no weapon, which is why it is
            // checked for null.
            case 0:// 重置炮弹状态
                switch (kind) {
                    case 0:                       // 坦克种类是0-12
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						if (weapon != null) {
                            weapon.phase = 0;
                        }
                        break;
					default:

                }
                break;
                
            case 1:
            	// A finished tank stops here, which also skips the skill positioning after the
            	// switch.
            	if (finished) return;
                if (skill != null && skill.getKind() == 8) break;  

                switch (kind) {                     // 冷却结束且动画播放完毕时发射炮弹
                    case 0:                       // 坦克种类是0-12
					case 1:   
					case 2:  
					case 4:                  
					case 5:  
					case 7:
					case 8:  
					case 10:  
					case 11:  
					case 12:

                        // Walking runs every tick, even while a shot is cooling down, so a
                        // shooting kind moves between shots.
                        performAttack();

                        // The cooldown only counts down while both this shell and the sprite it
                        // returns from getEffect() are idle. A shot needs 5 such ticks and a
                        // finished animation.
                        if (weapon.phase == 0 && weapon.getEffect().phase == 0) {
                            cooldown--;
                        }
                        // Fires only when the animation is done, the shell and its effect are both
                        // idle, and cooldown has reached 0. cooldown is then reset to 5 for the
                        // next shot.
                        if (isAnimationDone() && weapon.phase == 0 && weapon.getEffect().phase == 0) {
                            if (cooldown <= 0) {
                                cooldown = 5;
                                // Facing 0..3 is the direction, matching move().
                                // Facings 2 and 3 share action 7 and differ only by flip.
                                switch (facing) {
                                    case 0:
                                        if (action != 6) play(6, 1, 0, 0);
                                        break;
                                    case 1:
                                        if (action != 8) play(8, 1, 2, 0);
                                        break;
                                    case 2:
                                        if (action != 7 || flip != 0)
                                            play(7, 1, 1, 0);
                                        break;
                                    case 3:
                                        if (action != 7 || flip != 1)
                                            play(7, 1, 1, 1);
                                        break;

                                }
                                // pendingAttack makes performAttack switch back to the walking
                                // action once the firing animation has finished.
                                weapon.attackTarget(this);
                                pendingAttack = true;
                            }
                        }
                        break;
					case 3:
						chooseAttack();
						break;
					case 6:
						chooseAttack();					
						break;
					case 9:
						// With randomBelow(40), a value under 2 means a 2 in 40 chance per tick of
						// firing one of the special shells.
						byte x= (byte) GameUtils.randomBelow(40);
						byte row,col, player_row,player_col,misson_row,misson_col,item_row,item_col;   //自己，主角，友方坦克，宝箱子
						if(x<2)
						{
							// Each fire uses the slot at weaponIndex and moves phase to 4 until
							// the animation ends. After all ten have been used, the next such roll
							// resets the index to 0 without firing.
							if (weaponIndex < weaponCount) {

								phase = 4;
								weapons[weaponOrder[weaponIndex]].attackTarget(this);
								weaponCooldown[weaponIndex] = 380;
								weaponIndex++;
							}else if(weaponIndex== weaponCount){
								weaponIndex=0;
							}
						}
						else
						{
							// The single type 1 shell is fired only when it is not already in
							// flight.
							if(!weapon.active)
							{
								row= this.getRow();
                                col=this.getCol();
                                player_row=BattleScreen.player.getRow();
                                player_col=BattleScreen.player.getCol();
                                misson_row=BombSprite.instance.getRow();
                                misson_col=BombSprite.instance.getCol();
								item_row=BattleScreen.itemRow;
                                item_col=BattleScreen.itemCol;
								// Only a roll of exactly 5 out of 20 aims, so the tank looks for a
								// target lined up on a row or column in 1 of 20 of these ticks.
								x= (byte) GameUtils.randomBelow(20);
								if(x==5)// 与主角、友方坦克或宝箱同行或同列时，主动出击
								{
									// Targets are checked in a fixed order: player row, BombSprite
									// row, item row, then player column, BombSprite column, item
									// column. The first match decides the shot.
									if (row == player_row) // 主角，在同一行
									{
										phase = 4;
										if(col>player_col)
										{

											if(action!=7 || flip!=0)
												play(7, 1, 1, 0);
											facing = 2;
											weapon.attackTarget(this);
											// This break leaves the switch on kind, so
											// performAttack is skipped on the tick a shot is
											// fired.
											break;
										}
										else
										{
											if(action!=7 || flip!=1)
												play(7, 1, 1, 1);
											facing = 3;
											weapon.attackTarget(this);
											break;
										}
									}
									else if (row == misson_row) // 友方坦克，在同一行
									{
										phase = 4;
										if(col>misson_col)
										{

											if(action!=7 || flip!=0)
												play(7, 1, 1, 0);
											facing = 2;
											weapon.attackTarget(this);
											break;
										}
										else
										{
											if(action!=7|| flip!=1)
												play(7, 1, 1, 1);
											facing = 3;
											weapon.attackTarget(this);
											break;
										}
									}

									else if (row == item_row&&BattleScreen.bonusEnabled) // 宝箱，在同一行
									{
										phase = 4;
										if(col>item_col)
										{
											if(action!=7 || flip!=0)
												play(7, 1, 1, 0);
											facing = 2;
											weapon.attackTarget(this);
											break;
										}
										else
										{
											if(action!=7|| flip!=1)
												play(7, 1, 1, 1);
											facing = 3;
											weapon.attackTarget(this);
											break;
										}
									}

									else if (col == player_col) // 主角 同列
									{
										phase = 4;
										if(row>player_row)
										{
											if(action!=6)
												play(6, 1, 0, 0);
											facing =0;
											weapon.attackTarget(this);
											break;
										}
										else
										{
											if(action!=8)
												play(8, 1, 2, 0);
											facing = 1;
											weapon.attackTarget(this);
											break;
										}
									}

									else if (col == misson_col) // 友方坦克 同列
									{
										phase = 4;
										if(row>misson_row)
										{
											if(action!=6)
												play(6, 1, 0, 0);
											facing = 0;
											weapon.attackTarget(this);
											break;
										}
										else
										{
											if(action!=8)
												play(8, 1, 2, 0);
											facing = 1;
											weapon.attackTarget(this);
											break;
										}
									}

									else if (col == item_col&&BattleScreen.bonusEnabled) // 宝箱,同列
									{
										phase = 4;
										if(row>item_row)
										{
											if(action!=6)
												play(6, 1, 0, 0);
											facing = 0;
											weapon.attackTarget(this);
											break;
										}
										else
										{
											if(action!=8)
												play(8, 1, 2, 0);
											facing = 1;
											weapon.attackTarget(this);
											break;
										}
									}
								}
								// Reached when no target lines up or the roll misses, so the tank
								// keeps walking.
								performAttack();
							}
						}
						break;
                    default:
                        // Kinds outside 0..12 walk in bursts of 80 ticks in a pattern direction,
                        // one speed step per tick, instead of the screen-based durations in
                        // performAttack.
                        if (isAnimationDone()) {
                            if (blocked) {                 //随机跑动
                                currentAction = nextPatternStep();
                                burstCount = 80;
                                blocked = false;
                            }
                            // When the 80 ticks run out, blocked is set so the next finished
                            // animation picks a new direction.
                            if (burstCount == 0) {              //跑步时间设定
                                blocked = true;
                            } else {

                                switch (currentAction) {
                                    case 0:
                                        if (action != 3) {
                                            setAction((byte) 3, (byte) 0);
                                            facing = 0;
                                        }
                                        move(0, speed);
                                        break;
                                    case 1:
                                        if (action != 5) {
                                            setAction((byte) 5, (byte) 0);
                                            facing = 1;
                                        }
                                        move(1, speed);
                                        break;
                                    case 2:
                                        if (action != 4 || flip != 0) {
                                            setAction((byte) 4, (byte) 0);
                                            facing = 2;
                                        }
                                        move(2, speed);
                                        break;
                                    case 3:
                                        if (action != 4 || flip != 1) {
                                            setAction((byte) 4, (byte) 1);
                                            facing = 3;
                                        }
                                        move(3, speed);
                                        break;
                                }
                                burstCount--;               //行走时间限制
                            }
                        }
                }
                break;
            case 3:
                switch (kind) {
                    case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						// Moving to phase 5 starts the burst animation on the following ticks.
						if(hp <=0){
                             this.phase= 5;
                        }
                        break;
					default:

                }
                break;
            case 4:
                switch (kind) {
                    case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						// Once the firing animation ends, the tank goes back to phase 1 so it can
						// walk and aim again.
						if (finished) return;
                        if (isAnimationDone()) {
                            phase = 1;
                        }
                        break;
					default:

                }
            break;
            case 5:
                switch (kind) {
                    case 0:                // 销毁动画
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						// After the burst has run long enough by hasElapsed(5), the destruction is
						// counted.
						burstEffect.nextFrame();
						if (burstEffect.hasElapsed(5)) {
                            // life counts remaining lives. The tank respawns while it stays
                            // above 0, and each destruction also lowers the level's enemy quota.
                            life--;
                            // With life at 2, the first destruction leaves 1 and respawns the tank
                            // in phase 0. The second leaves 0, and the tank stays inactive.
                            BattleScreen.enemyQuota--;
                            active = false;
							if(skill !=null){
								clearSkill();
							}
							if(life > 0) {
                                healthBarTimer = 0;
                                phase = 0;          //复生坦克动画播放结束后，置为静止态
                                BattleScreen.spawnEnemy(this);
                            }
							// The win is checked for exactly 0, and it is set on the destruction
							// that brings the quota there.
							if(BattleScreen.enemyQuota == 0){
								System.out.println("****GAME-WIN*****");
								BattleScreen.gameWon = true;
								BattleManager.specialSprite.active = true;
							}

                        }
                        break;
					default:

                }
                break;
        }
		// The skill shell follows the tank each active tick. Shell kind 7 sits 30 pixels above the
		// tank.
		if(skill != null && active){
			if(skill.getKind() == 7){
				skill.setPosition(animator.posX, animator.posY-30);
			}else{
				skill.setPosition(animator.posX, animator.posY);
			}
			// A counter below 0 means the skill has run out, so it is cleared and the speed is
			// restored for kind 7.
			if(skill.getCounter() < 0){
				clearSkill();
			}
		}
	}

	protected final void releaseResources()
	{
		// Only the two Animators loaded by the constructor are released here.
		if (burstEffect != null)
		{
			burstEffect.release();
			burstEffect = null;
		}
		if (effect != null) {
			effect.release();
			effect = null;
		}
	}

	// --------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------
    private byte healthBarTimer = 0; //血条出现时间

	private void drawHealthBar(Graphics g, int _x, int _y)
	{
		if(healthBarTimer<=0)
		{
			return;			
		}

		// The filled length scales hp to the 40-pixel bar. Here hp 15 of a maximum 60 gives
		// 40*15/60 = 10 pixels. A negative hp gives a negative width, and the line is then
		// skipped.
		int bright_width= 40*hp / stats[2];
		g.setColor(0xffffff);
		g.drawRect(_x, _y, 40, 3);
		int[] colors = {0xe59b28, 0xee681b, 0xf53f10, 0xf53a0e, 0xe59b28};
		// Draws two filled rows inside the white 40 by 3 outline, at y+1 and y+2, using the first
		// two colours.
		for (int i = 1; i < 3; i++) {
            if (i < colors.length - 1) {
                g.setColor(colors[i - 1]);
            }
            if (bright_width >= 0) {
                g.drawLine(_x + 1, _y + i, _x + bright_width - 1, _y + i);
            }
        }
	}

    /**
     * Ticks left in the current walking burst on the default branch of phase 1.
     */
    private int burstCount = 80;
    /**
     * Last direction, 0..3, drawn from the pattern row.
     */
    private int currentAction = -1;
    /**
     * actionTick adds up the distance walked in the current direction, and actionDuration is how
     * far to go before choosing again.
     */
    private int actionTick = 0;
    private int actionDuration = 0;

    /**
     * Set when a shot is fired. performAttack clears it after restoring the walking action.
     */
    private boolean pendingAttack = false;
    /**
     * Idle ticks left before the next shot of a shooting kind. The constructor starts it at 5.
     */
    private byte cooldown = 0;

	/**
	 * Walking for the shooting kinds. A direction lasts half the screen height for 0/1 and half
	 * the width for 2/3. actionTick grows by speed per step, so with a width of 240 and a speed of
	 * 2 the walk lasts 60 ticks.
	 */
	private void performAttack() {
        // After a shot, the walking action for the current facing comes back only once the firing
        // animation has ended.
        if (pendingAttack && isAnimationDone()) {
            pendingAttack = false;
            switch (facing) {
                case 0:
                    if (action != 3) setAction((byte) 3, (byte) 0);
                    break;
                case 1:
                    if (action != 5) setAction((byte) 5, (byte) 0);
                    break;
                case 2:
                    if (action != 4 || flip != 0) setAction((byte) 4, (byte) 0);
                    break;
                case 3:
                    if (action != 4 || flip != 1) setAction((byte) 4, (byte)1);
                    break;

            }
        }

        //随机跑动
        if (blocked && isAnimationDone()) {
            // A new direction is drawn only after the previous walk has ended and the animation is
            // done.
            currentAction = nextPatternStep(); //随机获取0-3，随机跑动
            switch (currentAction) {
                case 0:
                    if (action != 3) {
                        setAction((byte) 3, (byte) 0);
                        facing = 0;
                        // If the tank already shows the chosen direction's action, actionDuration
                        // is not changed and keeps its previous value.
                        actionDuration = GameUtils.screenHeight >> 1;
                    }
                    break;
                case 1:
                    if (action != 5) {
                        setAction((byte) 5, (byte) 0);
                        facing = 1;
                        actionDuration = GameUtils.screenHeight >> 1;
                    }
                    break;
                case 2:
                    if (action != 4 || flip != 0) {
                        setAction((byte) 4, (byte) 0);
                        facing = 2;
                        actionDuration = GameUtils.screenWidth >> 1;
                    }
                    break;
                case 3:
                    if (action != 4 || flip != 1) {
                        setAction((byte) 4, (byte) 1);
                        facing = 3;
                        actionDuration = GameUtils.screenWidth >> 1;
                    }
                    break;
            }
            // Each new choice restarts the distance count, even when the direction is unchanged.
            actionTick = 0;
            blocked = false;
        }

        // Before any direction has been chosen, both counters are 0, so the first call only sets
        // blocked, and a later call picks a direction.
        if (actionTick >= actionDuration) {
            blocked = true;
            return;
        }
        // The walk uses facing, so a turn made while aiming is also the direction walked next.
        move(facing, speed);
        // With a speed of 3 and a width of 240, the walk ends after 120/3 = 40 steps.
        actionTick += speed;
    }

	/**
	 * There is a 5 in 20 chance to turn toward the player when it is in the same row within one
	 * column, or the same column within one row. This only plays the firing animation and never
	 * launches a shell. When col equals player_col in the same row, the first branch wins.
	 */
	private void chooseAttack(){
        // Rows and columns come from getRow and getCol, so "lined up" means being on the same row
        // or column.
        byte row = this.getRow();
        byte col = this.getCol();
        byte player_row = BattleScreen.player.getRow();
        byte player_col = BattleScreen.player.getCol();
        byte roll = (byte) GameUtils.randomBelow(20);
        // Kind 6 stops aiming once HeroTank.instance.transformed is set.
        if (kind == 6 && HeroTank.instance.transformed) {
            performAttack();
            return;
        }
        // A roll of 0..4 out of 20 allows aiming. Any other roll just walks.
        if (roll < 5) {
            if (row == player_row) {
                // A difference of 0 or 1 means the player is in the same column or one column to
                // the left, so the tank faces 2.
                if (col - player_col <= 1 && col - player_col >= 0) {
                    if (action != 7 || flip != 0) {
                        play(7, 1, 1, 0);
                    }
                    facing = 2;
                    // Returning here skips performAttack, so the tank stands still on the tick it
                    // turns to aim.
                    return;
                } else if (col - player_col >= -1 && col - player_col <= 0) {
                    if (action != 7 || flip != 1) {
                        play(7, 1, 1, 1);
                    }
                    facing = 3;
                    return;
                }
            }

            // The column check runs only when the row branch did not match, including when the
            // player is on the same row but more than one column away.
            if (col == player_col) {
                if (row - player_row <= 1 && row - player_row >= 0) {
                    if (action != 6) {
                        play(6, 1, 0, 0);
                    }
                    facing = 0;
                    return;
                } else if (row - player_row >= -1 && row - player_row <= 0) {
                    if (action != 8) {
                        play(8, 1, 2, 0);
                    }
                    facing = 1;
                    return;
                }
            }
        }
        // Reached on a missed roll or when the player is not close enough, so the tank walks as
        // usual.
        performAttack();
    }
	
	public final void showHealthBar() {
        // Starts the 20-tick display window that drawHealthBar checks and onTick counts down.
        healthBarTimer = 20;
    }
	
}
