/*
 * Implements a tank-battle projectile that takes one of several kinds, each with its own
 * animation, collision boxes, flight and damage rules. The constructor loads the kind's animation
 * and builds its boxes, then registers the sprite with BattleManager.effectSprites. attackTarget
 * launches the sprite from an actor's position and facing, setting phase 1 and active. Each onTick
 * then advances it through move or the kind-4 arc, which test map edges, units, other shells,
 * nearby sprites and solid tiles, and any hit sets phase 5. On the next tick phase 5 deactivates
 * the sprite and hands its ShellSprite effect to followTarget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BulletSprite extends Actor {
	/**
	 * Animation file per kind, indexed by the constructor argument; several kinds share a file, so
	 * behaviour differs only through the kind switches below.
	 */
	private static final String[] effectFileNames = { "tank-effect-ready-freeze.ani", "tank-effect-s-bullet-dr.ani",
			"tank-effect-b-bullet.ani", "tank-effect-b-bullet.ani", "tank-effect-c-bullet.ani",

			"tank-effect-b-bullet.ani", "tank-effect-Bomb.ani", "tank-effect-b-bullet.ani", "tank-effect-Bomb.ani" };

	/**
	 * Selects the animation, box layout, flight path and damage rules; set once in the
	 * constructor.
	 */
	private byte kind = -1;

	/**
	 * Set once the leading edge has crossed the map border; while set, move and the kind-4 path
	 * skip every collision test. attackTarget clears it for each launch.
	 */
	private boolean atEdge = false;

	/**
	 * Collision rectangles as {x offset, y offset, width, height} relative to the animator
	 * position, built by updateBounds and picked by selectFrame.
	 */
	private short[][] frames = null;

	/**
	 * Rectangle used by every overlap and tile test; selectFrame points it at a row of frames, so
	 * it shares that row rather than holding a copy.
	 */
	private short[] currentFrame = null;

	private ShellSprite effect = null;

	/**
	 * False right after launch, so the first move runs tryMove at the spawn point; tryMove sets
	 * it, and later ticks step without that check.
	 */
	private boolean checking = false;

	/**
	 * Last frame applied by selectFrame; -1 makes the first call always select.
	 */
	private byte frameIndex = -1;

	/**
	 * For kind 0, 0 is a plain shot and 1 to 3 pick a special variant with its own action, box
	 * rows and fixed attack; any value above 0 also makes tryHitTile ignore tiles.
	 */
	private byte dir = 0;

	/**
	 * Vertical lift per sideways kind-4 step; jumpStep is raised before use, so index 0 is skipped
	 * and the path rises by 6, 8, 10, then falls by 3, 6, 10.
	 */
	private byte[] jumpOffsets = { 2, 6, 8, 10, -3, -6, -10 };

	private byte jumpStep = 0;

	public BulletSprite(byte bulletKind) {
		// The animation must be loaded before updateBounds, which reads its pointData.
		setAnimation(effectFileNames[bulletKind]);
		setAction((byte) 0, (byte) 0);
		facing = 0;
		kind = bulletKind;

		updateBounds();

		// Starts idle (phase 0, inactive) until attackTarget launches it.
		type = 107;
		phase = 0;
		active = false;
		// effect is always null here, so each sprite gets its own ShellSprite.
		if (effect == null) {
			effect = new ShellSprite(13);
		}

		BattleManager.effectSprites.addElement(this);
	}

	public final void setDir(byte dir) {
		this.dir = dir;
	}

	public final void setAnimFrame(byte event) {
		effect.onEvent(event);
	}

	public final ShellSprite getEffect() {
		return effect;
	}

	/**
	 * Reads pointData in groups of six values, the first four of each group forming a rectangle.
	 * Kinds 1 and 3 to 5 end with rows 0 to 3 equal to group 0, so selectFrame's facing choice
	 * makes no difference to them. Kind 6 keeps zero rectangles, and other kinds, including 2,
	 * leave frames as it was. currentFrame is reset to a zero rectangle until selectFrame runs.
	 */
	public final void updateBounds() {
		SpriteData spriteData = animator.data;
		switch (kind) {
		case 0:
			frames = new short[13][4];
			int n = 0;
			for (int i = 0; i < frames.length; ++i) {
				// Row 0 is group 0 and serves plain shots; rows 1 to 12 are four rows for each
				// special dir.
				if (i == 0) {
					frames[i][0] = spriteData.pointData[n];
					frames[i][1] = spriteData.pointData[n + 1];
					frames[i][2] = spriteData.pointData[n + 2];
					frames[i][3] = spriteData.pointData[n + 3];
					++n;
				} else if (i % 4 == 0) {
					// horizontal mirror of the frame two slots back
					frames[i][0] = (short) (-frames[i - 2][0] - frames[i - 2][2]);
					frames[i][1] = frames[i - 2][1];
					frames[i][2] = frames[i - 2][2];
					frames[i][3] = frames[i - 2][3];
				} else {
					// Rows 1 to 3, 5 to 7 and 9 to 11 take groups 1 to 9 in order; every fourth
					// row is built from the row two back, so n does not advance there. Example: a
					// row with x 2 and width 10 yields x -12, spanning -12 to -2.
					frames[i][0] = spriteData.pointData[n * 6];
					frames[i][1] = spriteData.pointData[n * 6 + 1];
					frames[i][2] = spriteData.pointData[n * 6 + 2];
					frames[i][3] = spriteData.pointData[n * 6 + 3];
					++n;
				}
			}
			break;
		case 1:
			frames = new short[4][4];
			// At most four groups fit; more would overflow frames.
			int length = animator.data.pointData.length / 6;
			for (int j = 0; j < length; ++j) {
				frames[j][0] = animator.data.pointData[j * 6];
				frames[j][1] = animator.data.pointData[j * 6 + 1];
				frames[j][2] = animator.data.pointData[j * 6 + 2];
				frames[j][3] = animator.data.pointData[j * 6 + 3];
			}
			// Overwrites rows 1 to 3 with row 0, so all four facings share one box.
			for (int k = 1; k < 4; ++k) {
				frames[k][0] = frames[0][0];
				frames[k][1] = frames[0][1];
				frames[k][2] = frames[0][2];
				frames[k][3] = frames[0][3];
			}
			break;
		case 3:
		case 4:
		case 5:
			// Up to six groups are stored, but selectFrame only reads rows 0 to 3, which end up
			// equal to row 0.
			frames = new short[6][4];
			int length2 = animator.data.pointData.length / 6;
			for (int l = 0; l < length2; ++l) {
				frames[l][0] = animator.data.pointData[l * 6];
				frames[l][1] = animator.data.pointData[l * 6 + 1];
				frames[l][2] = animator.data.pointData[l * 6 + 2];
				frames[l][3] = animator.data.pointData[l * 6 + 3];
			}
			for (int n2 = 1; n2 < 4; ++n2) {
				frames[n2][0] = frames[0][0];
				frames[n2][1] = frames[0][1];
				frames[n2][2] = frames[0][2];
				frames[n2][3] = frames[0][3];
			}
			break;
		case 6:
			frames = new short[4][4];
			break;
		}
		currentFrame = new short[4];
	}

	public final short[] getBounds() {
		return currentFrame;
	}

	/**
	 * Facings are 0 up, 1 down, 2 left, 3 right, matching the steps in move. Returns early when
	 * the frame is unchanged.
	 */
	private void selectFrame(byte frame) {
		if (frame == frameIndex) {
			return;
		}
		switch (kind) {
		case 0:
			if (dir == 0) {
				switch (frame) {
				case 0:
					currentFrame = frames[0];
					break;
				case 1:
					currentFrame = frames[0];
					break;
				case 2:
					currentFrame = frames[0];
					break;
				case 3:
					currentFrame = frames[0];
					break;
				}
			} else {
				// Base row for the special variant: (dir - 1) * 4. Example: dir 2 gives base 4, so
				// right uses row 6 and left uses row 8, which is row 6 mirrored.
				int value = dir - 1 << 2;
				switch (frame) {
				case 0:
					currentFrame = frames[value + 1];
					break;
				case 1:
					currentFrame = frames[value + 3];
					break;
				case 2:
					currentFrame = frames[value + 4];
					break;
				case 3:
					currentFrame = frames[value + 2];
					break;
				}
			}
			break;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
			// Up maps to row 0, down to row 2, left to row 3 and right to row 1.
			switch (frame) {
			case 0:
				currentFrame = frames[0];
				break;
			case 1:
				currentFrame = frames[2];
				break;
			case 2:
				currentFrame = frames[3];
				break;
			case 3:
				currentFrame = frames[1];
				break;
			}
			break;
		}
		frameIndex = frame;
	}

	protected final void paintSelf(Graphics g) {
	}

	protected final void onTick() {
		// Freezes flight while a bombing effect runs in its first phases.
		if (BattleEffects.bombing && BattleEffects.phase < 3) {
			return;
		}
		switch (phase) {
		case 1:
			break;
		// Phase 5 marks an ended shot: it is deactivated and returned to phase 0, and its effect
		// is placed on it. A kind-0 shot also lets the player pick a free slot.
		case 5:
			active = false;
			phase = 0;
			effect.followTarget(this);
			if (kind == 0) {
				BattleScreen.player.findFreeSlot();
			}
			return;
		// Phases other than 1 and 5 do nothing.
		default:
			return;
		}
		if (kind == 0 || kind == 2) {
			move(facing, speed);
			return;
		}
		// Kind 4 plays its animation through once and moves a fixed 12 pixels a tick rather than
		// using speed. overlaps, attackNearby and tryHitTile ignore it before animation frame 12,
		// and after the launch check it tests only nearby sprites and tiles, never units.
		if (kind == 4) {
			animator.nextFrame();
			// A finished cycle ends the shot; cleanup happens on the next tick's phase 5.
			if (animator.cycled) {
				phase = 5;
				jumpStep = 0;
				return;
			}
			selectFrame(facing);
			if (checking || !tryMove()) {
				int col1 = 0;
				int row1 = 0;
				int col2 = 0;
				int row2 = 0;
				switch (facing) {
				case 0:
					setPosY(-12, true);
					col1 = (currentFrame[0] + animator.posX) / GameUtils.cellWidth;
					row1 = (currentFrame[1] + animator.posY) / GameUtils.cellHeight;
					col2 = (currentFrame[0] + animator.posX + currentFrame[2]) / GameUtils.cellWidth;
					row2 = row1;
					if (!atEdge && animator.posY + currentFrame[1] < 0) {
						atEdge = true;
						break;
					}
					break;
				case 1:
					setPosY(12, true);
					col1 = (currentFrame[0] + animator.posX) / GameUtils.cellWidth;
					row1 = (currentFrame[1] + animator.posY + currentFrame[3]) / GameUtils.cellHeight;
					col2 = (currentFrame[0] + animator.posX + currentFrame[2]) / GameUtils.cellWidth;
					row2 = row1;
					if (!atEdge && row1 > TileLayer.getMapRows() - 1) {
						atEdge = true;
						break;
					}
					break;
				case 2:
					// Sideways steps also climb or drop by the next jumpOffsets entry, giving the
					// arc.
					++jumpStep;
					setPosX(-12, true);
					setPosY(-jumpOffsets[jumpStep], true);
					col1 = (currentFrame[0] + animator.posX) / GameUtils.cellWidth;
					row1 = (currentFrame[1] + animator.posY) / GameUtils.cellHeight;
					col2 = col1;
					row2 = (currentFrame[1] + animator.posY + currentFrame[3]) / GameUtils.cellHeight;
					if (!atEdge && animator.posX + currentFrame[0] < 0) {
						atEdge = true;
						break;
					}
					break;
				case 3:
					++jumpStep;
					setPosX(12, true);
					setPosY(-jumpOffsets[jumpStep], true);
					col1 = (currentFrame[0] + animator.posX + currentFrame[2]) / GameUtils.cellWidth;
					row1 = (currentFrame[1] + animator.posY) / GameUtils.cellHeight;
					col2 = col1;
					row2 = (currentFrame[1] + animator.posY + currentFrame[3]) / GameUtils.cellHeight;
					if (!atEdge && col1 > TileLayer.getMapCols() - 1) {
						atEdge = true;
						break;
					}
					break;
				}
				if (!atEdge && !attackNearby()) {
					if (tryHitTile(row1, col1)) {
						return;
					}
					if (tryHitTile(row2, col2)) {
						return;
					}
				}
			}
			return;
		}
		if (kind == 5 || kind == 3) {
			move(facing, speed);
			return;
		}
		if (kind == 1) {
			move(facing, speed);
			return;
		}
		// Kind 6 never moves; while in phase 1 it drives every enemy's weapon timers. An inactive
		// enemy has all its weapons ended and weaponIndex reset. For an active enemy each
		// weaponCooldown counts down by one per tick, and at zero that weapon is ended.
		if (kind == 6) {
			for (int i = 0; i < BattleScreen.enemies.length; ++i) {
				if (!BattleScreen.enemies[i].active) {
					if (BattleScreen.enemies[i].weapons != null) {
						for (int j = 0; j < BattleScreen.enemies[i].weapons.length; ++j) {
							BattleScreen.enemies[i].weapons[j].phase = 5;
							BattleScreen.enemies[i].weaponIndex = 0;
						}
					}
				} else if (BattleScreen.enemies[i].weapons != null) {
					for (int k = 0; k < BattleScreen.enemies[i].weapons.length; ++k) {
						if (BattleScreen.enemies[i].weaponCooldown[k] > 0) {
							--BattleScreen.enemies[i].weaponCooldown[k];
						} else {
							BattleScreen.enemies[i].weapons[k].phase = 5;
							BattleScreen.enemies[i].weaponCooldown[k] = 0;
						}
					}
				}
			}
		}
	}

	protected final void releaseResources() {
	}

	/**
	 * Launch position depends on the shooter's facing: up is one cell above, down is 6 pixels
	 * below, and sideways is half a cell plus 4 out and half a cell minus 2 up. A kind-0 shot uses
	 * action dir * 3 plus 0 (up), 2 (down) or 1 (sideways). The second setAction argument is 1
	 * only for left.
	 */
	public final void attackTarget(Actor actor) {
		jumpStep = 0;
		int n = 0;
		int n2 = 0;
		int n3 = 0;
		final byte dir = this.dir;
		byte b = actor.facing;
		switch (kind) {
		case 0:
			switch (b) {
			case 0:
				n = actor.animator.posX;
				n2 = actor.animator.posY - GameUtils.cellHeight;
				n3 = dir * 3;
				setAction((byte) n3, (byte) 0);
				break;
			case 1:
				n = actor.animator.posX;
				n2 = actor.animator.posY + 2 + 4;
				n3 = dir * 3;
				setAction((byte) (n3 + 2), (byte) 0);
				break;
			case 2:
				n = actor.animator.posX - (GameUtils.cellWidth >> 1) - 4;
				n2 = actor.animator.posY + 2 - (GameUtils.cellHeight >> 1);
				n3 = dir * 3;
				setAction((byte) (n3 + 1), (byte) 1);
				break;
			case 3:
				n = actor.animator.posX + (GameUtils.cellWidth >> 1) + 4;
				n2 = actor.animator.posY + 2 - (GameUtils.cellHeight >> 1);
				n3 = dir * 3;
				setAction((byte) (n3 + 1), (byte) 0);
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			switch (b) {
			case 0:
				n = actor.animator.posX;
				n2 = actor.animator.posY - GameUtils.cellHeight;
				setAction((byte) 0, (byte) 0);
				break;
			case 1:
				n = actor.animator.posX;
				n2 = actor.animator.posY + 2 + 4;
				setAction((byte) 2, (byte) 0);
				break;
			case 2:
				n = actor.animator.posX - (GameUtils.cellWidth >> 1) - 4;
				n2 = actor.animator.posY + 2 - (GameUtils.cellHeight >> 1);
				setAction((byte) 1, (byte) 1);
				break;
			case 3:
				n = actor.animator.posX + (GameUtils.cellWidth >> 1) + 4;
				n2 = actor.animator.posY + 2 - (GameUtils.cellHeight >> 1);
				setAction((byte) 1, (byte) 0);
				break;
			}
			break;
		case 6:
			// Kind 6 starts exactly on the actor and keeps action unchanged.
			n = actor.animator.posX;
			n2 = actor.animator.posY;
			break;
		}
		// facing now carries the flight direction and speed the step of 14 pixels per tick,
		// which move and onTick read.
		speed = 14;
		setPosition(n, n2);
		facing = b;
		phase = 1;
		atEdge = false;
		checking = false;
		active = true;
	}

	/**
	 * Runs once per launch at the spawn point. Leaving the map ends the shot. Otherwise it tries
	 * units, nearby sprites, then the four box corners. A true result means the first step is
	 * skipped.
	 */
	private boolean tryMove() {
		checking = true;
		final int leftCol = (animator.posX + currentFrame[0]) / GameUtils.cellWidth;
		final int topRow = (animator.posY + currentFrame[1]) / GameUtils.cellHeight;
		final int bottomRow = (animator.posY + currentFrame[1] + currentFrame[3]) / GameUtils.cellHeight;
		final int rightCol = (animator.posX + currentFrame[0] + currentFrame[2]) / GameUtils.cellWidth;
		if (animator.posY + currentFrame[1] < 0 || animator.posX + currentFrame[0] < 0
				|| bottomRow > TileLayer.getMapRows() - 1 || rightCol > TileLayer.getMapCols() - 1) {
			phase = 5;
			return true;
		}
		if (attackUnits() || attackNearby() || tryHitTile(topRow, leftCol) || tryHitTile(bottomRow, leftCol)
				|| tryHitTile(bottomRow, rightCol) || tryHitTile(topRow, rightCol)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares both rectangles in world coordinates: actor position plus box offsets. A missing
	 * box on the other actor is logged and treated as no overlap.
	 */
	public final boolean overlaps(Actor actor) {
		if (kind == 4 && animator.frameIndex < 12) {
			return false;
		}
		final short[] bounds;
		if ((bounds = actor.getBounds()) == null) {
			System.out.println("*******精灵[" + actor.name + "]碰撞矩形为空******");
			return false;
		}
		return GameUtils.rectOverlap(actor.animator.posX + bounds[0], actor.animator.posY + bounds[1], bounds[2],
				bounds[3], animator.posX + currentFrame[0], animator.posY + currentFrame[1], currentFrame[2],
				currentFrame[3]);
	}

	/**
	 * Only plain shots (dir 0) hit solid tiles. Cells 100 to 199 are boxes indexed by cell % 100,
	 * e.g. 103 is box 3. The box gets phase 2, and the cell is cleared once its action is 2. Cell
	 * 6 ends the shot. Other solid cells return true without ending it, so it flies on.
	 */
	private boolean tryHitTile(int row, int col) {
		if (kind == 4 && animator.frameIndex < 12) {
			return false;
		}
		if (dir > 0) {
			return false;
		}
		if (MapLoader.isSolidTile(row, col)) {
			final short cell;
			if ((cell = SpawnLayer.getCell(row, col)) > 99 && cell < 200) {
				phase = 5;
				BattleManager.boxes[cell % 100].phase = 2;
				if (BattleManager.boxes[cell % 100].animator.actionIndex == 2) {
					SpawnLayer.clearCell(row, col, (short) 0);
				}
			} else if (cell == 6) {
				phase = 5;
			}
			if (kind == 0) {
				dir = 0;
			}
			jumpStep = 0;
			return true;
		}
		return false;
	}

	/**
	 * The first overlapping sprite in updateSprites ends the shot; sprites of type 103 or 105 are
	 * also set to phase 3.
	 */
	private boolean attackNearby() {
		if (kind == 4 && animator.frameIndex < 12) {
			return false;
		}
		final int size;
		if ((size = BattleManager.updateSprites.size()) == 0) {
			return false;
		}
		for (int i = 0; i < size; ++i) {
			final Actor actor = (Actor) BattleManager.updateSprites.elementAt(i);
			if (overlaps(actor)) {
				phase = 5;
				switch (actor.type) {
				case 103:
					actor.phase = 3;
					break;
				case 105:
					actor.phase = 3;
					break;
				}
				if (kind == 0) {
					dir = 0;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Player shots (kind 0) hurt the first active enemy they overlap. Otherwise kinds 9 and 5
	 * never hurt, and any other kind hurts the player only as its enemy's current weapon. Damage
	 * is (attack - defence) times a factor from randomRange(9, 11), divided by 10, floored at 0.
	 * Example: attack 50, defence 20 and factor 10 give 30.
	 */
	private boolean attackUnits() {
		if (!active) {
			return false;
		}
		if (kind == 6) {
			return false;
		}
		if (phase != 1) {
			return false;
		}
		if (kind == 0) {
			for (int length = BattleScreen.enemies.length, i = 0; i < length; ++i) {
				final EnemyTank enemy = BattleScreen.enemies[i];
				if (enemy.active && overlaps(BattleScreen.enemies[i])) {
					BattleScreen.enemies[i].showHealthBar();
					phase = 5;
					final int roll = GameUtils.randomBelow(100);
					int attack;
					// A plain shot rolls 0 to 99 against player stat 9: below it, attack is random
					// between stats 7 and 8, else stat 4. Special dirs use fixed attacks, and dirs
					// 1 and 2 also apply an enemy skill.
					if (dir == 0) {
						if (roll < BattleScreen.player.getStat(9)) {
							attack = GameUtils.randomRange(BattleScreen.player.getStat(7), BattleScreen.player.getStat(8));
						} else {
							attack = BattleScreen.player.getStat(4);
						}
					} else {
						switch (dir) {
						case 1:
							attack = 80;
							enemy.setSkill((byte) 8);
							break;
						case 2:
							attack = 90;
							enemy.setSkill((byte) 7);
							break;
						case 3:
							attack = 700;
							break;
						default:
							attack = 0;
							break;
						}
					}
					int damage;
					if ((damage = (attack - enemy.getStat(4)) * GameUtils.randomRange(9, 11) / 10) < 0) {
						damage = 0;
					}
					enemy.setHp((short) (enemy.getHp() - damage));
					// Reaching zero HP ends the enemy through phase 5.
					if (enemy.getHp() <= 0) {
						enemy.phase = 5;
					}
					dir = 0;
					return true;
				}
			}
		} else if (kind != 9 && kind != 5) {
			if (!BattleScreen.player.active) {
				return false;
			}
			for (int length2 = BattleScreen.enemies.length, j = 0; j < length2; ++j) {
				final EnemyTank enemy;
				// Only the shell an enemy reports through getWeapon() can hurt the player.
				if (this == (enemy = BattleScreen.enemies[j]).getWeapon() && overlaps(BattleScreen.player)) {
					phase = 5;
					// A shield or active cooldown still ends the shot but deals no damage.
					if (BattleScreen.player.isShielded() || BattleScreen.player.isCooldownActive()) {
						return true;
					}
					int attack;
					int defence;
					if (GameUtils.randomBelow(100) < enemy.getStat(8)) {
						attack = GameUtils.randomRange(enemy.getStat(6), enemy.getStat(7));
						defence = BattleScreen.player.getStat(5);
					} else {
						attack = enemy.getStat(3);
						defence = BattleScreen.player.getStat(5);
					}
					int damage;
					if ((damage = (attack - defence) * GameUtils.randomRange(9, 11) / 10) < 0) {
						damage = 0;
					}
					System.out.println("hurt===" + damage);
					BattleScreen.player.setEnergy((short) (BattleScreen.player.getEnergy() - damage));
					if (BattleScreen.player.getEnergy() <= 0) {
						BattleScreen.player.phase = 5;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Steps speed pixels toward facing, then checks the leading edge. row1/col1 and row2/col2 are
	 * its two corners, e.g. top-left and top-right when moving up. Leaving the map only sets
	 * atEdge, which stops collisions. The shot ends once its whole box is past the border, and up
	 * and down also clamp the position to the border.
	 */
	private void move(byte facing, int speed) {
		selectFrame(facing);
		if (checking || !tryMove()) {
			int col1 = 0;
			int row1 = 0;
			int col2 = 0;
			int row2 = 0;
			switch (facing) {
			case 0:
				setPosY(-speed, true);
				col1 = (currentFrame[0] + animator.posX) / GameUtils.cellWidth;
				row1 = (currentFrame[1] + animator.posY) / GameUtils.cellHeight;
				col2 = (currentFrame[0] + animator.posX + currentFrame[2]) / GameUtils.cellWidth;
				row2 = row1;
				if (!atEdge && animator.posY + currentFrame[1] < 0) {
					atEdge = true;
				}
				if (animator.posY + currentFrame[1] + currentFrame[3] < 0) {
					setPosition(animator.posX, 0);
					phase = 5;
					dir = 0;
					break;
				}
				break;
			case 1:
				setPosY(speed, true);
				col1 = (currentFrame[0] + animator.posX) / GameUtils.cellWidth;
				row1 = (currentFrame[1] + animator.posY + currentFrame[3]) / GameUtils.cellHeight;
				col2 = (currentFrame[0] + animator.posX + currentFrame[2]) / GameUtils.cellWidth;
				row2 = row1;
				if (!atEdge && row1 > TileLayer.getMapRows() - 1) {
					atEdge = true;
				}
				if (animator.posY + currentFrame[1] > TileLayer.getMapPixelHeight()) {
					setPosition(animator.posX, TileLayer.getMapPixelHeight());
					phase = 5;
					dir = 0;
					break;
				}
				break;
			case 2:
				setPosX(-speed, true);
				col1 = (currentFrame[0] + animator.posX) / GameUtils.cellWidth;
				row1 = (currentFrame[1] + animator.posY) / GameUtils.cellHeight;
				col2 = col1;
				row2 = (currentFrame[1] + animator.posY + currentFrame[3]) / GameUtils.cellHeight;
				if (!atEdge && animator.posX + currentFrame[0] < 0) {
					atEdge = true;
				}
				if (animator.posX + currentFrame[0] + currentFrame[2] < 0) {
					phase = 5;
					dir = 0;
					break;
				}
				break;
			case 3:
				setPosX(speed, true);
				col1 = (currentFrame[0] + animator.posX + currentFrame[2]) / GameUtils.cellWidth;
				row1 = (currentFrame[1] + animator.posY) / GameUtils.cellHeight;
				col2 = col1;
				row2 = (currentFrame[1] + animator.posY + currentFrame[3]) / GameUtils.cellHeight;
				if (!atEdge && col1 > TileLayer.getMapCols() - 1) {
					atEdge = true;
				}
				if (animator.posX + currentFrame[0] > TileLayer.getMapPixelWidth()) {
					phase = 5;
					dir = 0;
					break;
				}
				break;
			}
			if (!atEdge) {
				if (attackUnits()) {
					return;
				}
				// shells cancel each other out when they meet
				boolean hitShell = false;
				// Only plain shots cancel. Player shots test each enemy's current weapon, while
				// enemy shots, except kind 6, scan the player's slots and stop at the first slot
				// with a special dir.
				if (active) {
					if (dir <= 0) {
						if (kind == 0) {
							for (int length = BattleScreen.enemies.length, i = 0; i < length; ++i) {
								final Actor collides;
								if ((collides = BattleScreen.enemies[i].getWeapon()) != null) {
									if (((BulletSprite) collides).active && overlaps(collides)) {
										phase = 5;
										((BulletSprite) collides).phase = 5;
										dir = 0;
										hitShell = true;
										break;
									}
								}
							}
						} else if (kind != 6) {
							for (int length2 = BattleScreen.player.slots.length, j = 0; j < length2; ++j) {
								final BulletSprite slot = BattleScreen.player.slots[j];
								if (slot.dir > 0) {
									break;
								}
								if (slot.active && overlaps(slot)) {
									phase = 5;
									slot.phase = 5;
									slot.dir = 0;
									hitShell = true;
									break;
								}
							}
						}
					}
				}
				if (hitShell) {
					return;
				}
				// Order of tests: units, then shells, nearby sprites, and the two leading corners;
				// the first hit stops the rest.
				if (attackNearby()) {
					return;
				}
				if (tryHitTile(row1, col1)) {
					return;
				}
				tryHitTile(row2, col2);
			}
		}
	}
}
