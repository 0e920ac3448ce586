/*
 * Actor that, in states 2 and 3, slides 6 pixels per tick left or right, wrapping to the opposite
 * screen edge, and strikes the player tank or the first enemy it overlaps for 200. After a hit,
 * phase 5 lasts one tick, then phase 0 puts it back at screenX, screenY and resumes phase 1.
 * updateBounds must run first, as it sets the bounds and effect sprite that onTick and attack use;
 * the other listed states dispose the actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {
	private ShellSprite effectPool;

	public Hero(final short spriteType, final int spriteID) {
		super(spriteType, spriteID);
		this.effectPool = null;
		this.phase = 1;
		this.active = true;
	}
	
	public final void updateBounds() {
		switch ((byte) this.state) {
			case 0:
			case 1: {
				this.dispose();
				return;
			}
			case 2:
			case 3: {
				super.updateBounds();
				if (this.effectPool == null) {
					this.effectPool = new ShellSprite(13);
				}
				BattleManager.topSprites.addElement(this);
				return;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 109:
			case 110: {
				this.dispose();
				return;
			}
			default: {
				break;
			}
		}
	}
	
	protected final void paintSelf(final Graphics g) {
	}
	
	protected final void onTick() {
		switch (this.phase) {
			case 0: {
				switch ((byte) this.state) {
					case 2:
					case 3: {
						this.setPosition(this.screenX, this.screenY);
						this.phase = 1;
						break;
					}
					default: {
						break;
					}
				}
				return;
			}
			case 1: {
				switch ((byte) this.state) {
					case 0:
					case 1: {
						return;
					}
					case 2: {
						this.setPosX(-6, true);
						this.attack();
						// Once the right edge passes 0 it reappears with its left edge at the
						// screen's right edge; with screenWidth 240 and bounds[0] -8, posX becomes
						// 248.
						if (this.animator.posX + this.bounds[0] + this.bounds[2] < 0) {
							this.setPosition(GameUtils.screenWidth - this.bounds[0], this.animator.posY);
							return;
						}
						break;
					}
					case 3: {
						this.setPosX(6, true);
						this.attack();
						if (this.animator.posX + this.bounds[0] > GameUtils.screenWidth) {
							this.setPosition(-this.bounds[0] - this.bounds[2], this.animator.posY);
						}
						break;
					}
					default: {
						break;
					}
				}
				return;
			}
			case 5: {
				this.phase = 0;
				break;
			}
			default: {
				break;
			}
		}
	}
	
	protected final void releaseResources() {
		if (this.effectPool != null) {
			this.effectPool.dispose();
			this.effectPool = null;
		}
	}
	
	/**
	 * The player is checked first and only one target is hit per tick; a target whose energy or hp
	 * falls to 0 or below is set to phase 5.
	 */
	private void attack() {
		final HeroTank heroTank = BattleScreen.player;
		if (heroTank.active && MapLoader.collides(this, heroTank)) {
			this.phase = 5;
			this.effectPool.followTarget(this);
			heroTank.setEnergy((short)(heroTank.getEnergy() - 200));
			if (heroTank.getEnergy() <= 0) {
				heroTank.phase = 5;
			}
			return;
		}
		for (int length = BattleScreen.enemies.length, i = 0; i < length; ++i) {
			if (BattleScreen.enemies[i].active && MapLoader.collides(this, BattleScreen.enemies[i])) {
				this.phase = 5;
				this.effectPool.followTarget(this);
				BattleScreen.enemies[i].setHp((short)(BattleScreen.enemies[i].getHp() - 200));
				if (BattleScreen.enemies[i].getHp() <= 0) {
					BattleScreen.enemies[i].phase = 5;
				}
				return;
			}
		}
	}
}
