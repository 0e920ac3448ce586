/*
 * Abstract base for game objects whose position and animation live in an Animator: posX and posY
 * are read and written through it, so setAnimation must run before any position, move or bounds
 * call. Each tick the owner calls advance, which counts down a queued play, steps the animation
 * and hands control to the subclass's onTick; render draws the current frame, then paintSelf. move
 * shifts the actor by a step and undoes it if the view, tank or map checks reject the new spot.
 * dispose drops the animator before the subclass frees its own resources.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
	
	public int screenX;
	public int screenY;
	public Animator animator;
	public byte flip;
	public byte action;
	public int savedState;
	public short type;
	public short state;
	public String name;
	public String text;
	public short health;
	public boolean active;
	public byte phase;
	byte speed;
	/**
	 * Six shorts from findFrame; move reads the first four as the x offset, y offset, width and
	 * height of the box relative to animator.posX and posY.
	 */
	public short[] bounds;
	private byte nextAction;
	private byte nextFlip;
	byte facing;
	public boolean blocked;

	public void updateBounds() {
		// findFrame hands back the animator's reusable cache array, so bounds aliases it and a
		// later findFrame on the same animator overwrites these values; it is null if no record
		// has key 0.
		this.bounds = this.animator.findFrame(0);
	}
	
	public short[] getBounds() {
		// Logs when updateBounds found no record, and still returns null.
		if (this.bounds == null) {
			System.err.println("碰撞矩形数据为空");
			new Exception("碰撞矩形数据为空");
		}
		return this.bounds;
	}
	
	public final void setSpeed(final byte speed) {
		this.speed = speed;
	}
	
	public final short getType() {
		return this.type;
	}
	
	public final void setState(final short state) {
		this.state = state;
	}
	
	public final short getState() {
		return this.state;
	}
	
	public final void setActive(final boolean active) {
		this.active = active;
	}
	
	public final boolean isActive() {
		return this.active;
	}
	
	public final byte getPhase() {
		return this.phase;
	}
	
	public final void setPhase(final byte phase) {
		this.phase = phase;
	}
	
	public Actor() {
		this.screenX = 0;
		this.screenY = 0;
		this.animator = null;
		this.flip = 0;
		this.action = 0;
		this.savedState = -10000;
		this.type = 0;
		this.state = 0;
		this.name = null;
		this.health = 0;
		this.active = false;
		this.phase = 0;
		this.speed = 0;
		this.bounds = null;
		this.nextAction = 0;
		this.nextFlip = 0;
		this.facing = 0;
		this.blocked = false;
	}
	
	public Actor(final short type, final int savedState) {
		this.screenX = 0;
		this.screenY = 0;
		this.animator = null;
		this.flip = 0;
		this.action = 0;
		this.savedState = -10000;
		this.type = 0;
		this.state = 0;
		this.name = null;
		this.health = 0;
		this.active = false;
		this.phase = 0;
		this.speed = 0;
		this.bounds = null;
		this.nextAction = 0;
		this.nextFlip = 0;
		this.facing = 0;
		this.blocked = false;
		this.type = type;
		this.savedState = savedState;
	}
	
	/**
	 * A fresh Animator starts at position 0,0 and action 0, so set the position after calling
	 * this; the sprite data itself is shared through the load cache.
	 */
	public final void setAnimation(final String name) {
		if (this.animator != null) {
			this.animator.release();
		}
		this.animator = Animator.load(name, (byte)0);
		this.animator.name = name;
	}
	
	public final void advance() {
		if (!this.active) {
			return;
		}
		final Animator animator = this.animator;
		final boolean switched;
		// actionDuration, filled by play, drops by one per tick; on the tick it reaches zero the
		// animator switches to its queued next action. With a duration of 3 the switch happens on
		// the third call, and later calls leave it at 0 so isAnimationDone stays true.
		if (animator.actionDuration != 0 && animator.actionDuration > 0 && (--animator.actionDuration == 0)) {
			animator.actionDuration = 0;
			animator.setAction((byte)animator.nextAction, (byte)animator.nextFlip);
			switched = true;
		}
		else {
			switched = false;
		}
		// The actor's own action and flip follow the switch, because the next lines push this.flip
		// into the animator every tick and would otherwise undo it.
		if (switched) {
			this.action = this.nextAction;
			this.flip = this.nextFlip;
		}
		this.animator.nextFrame();
		this.animator.flip = this.flip;
		this.onTick();
	}
	
	public final void render(final Graphics g) {
		if (!this.active) {
			return;
		}
		this.animator.draw(g, this.animator.posX, this.animator.posY);
		this.paintSelf(g);
	}
	
	public final void setCell(final int row, final int col) {
		// x is the cell's horizontal centre and y sits 2 pixels above its bottom edge; with
		// 16-pixel cells, row 2 and col 3 give x 48+8=56 and y 32+16-2=46.
		this.screenX = col * GameUtils.cellWidth + (GameUtils.cellWidth >> 1);
		this.screenY = row * GameUtils.cellHeight + GameUtils.cellHeight - 2;
		this.setPosition(this.screenX, this.screenY);
	}
	
	public final void setPosition(final int x, final int y) {
		this.setPosX(x, false);
		this.setPosY(y, false);
	}
	
	/**
	 * When relative is true, x is added to posX; otherwise posX is set to x.
	 */
	public final void setPosX(final int x, final boolean relative) {
		if (relative) {
			this.animator.posX += x;
			return;
		}
		this.animator.posX = x;
	}
	
	public final void setPosY(final int y, final boolean relative) {
		if (relative) {
			this.animator.posY += y;
			return;
		}
		this.animator.posY = y;
	}
	
	public final void dispose() {
		if (this.animator != null) {
			this.animator.release();
		}
		this.animator = null;
		this.releaseResources();
	}
	
	protected abstract void paintSelf(final Graphics p0);
	
	protected abstract void onTick();
	
	protected abstract void releaseResources();
	
	public final void setAction(final byte action, final byte flip) {
		this.action = action;
		this.flip = flip;
		this.animator.setAction(action, flip);
	}
	
	/**
	 * repeat is ignored, and the animation always plays with repeat 1.
	 */
	public final void play(final int action, final int repeat, final int nextAction, final int flip) {
		this.action = (byte)action;
		this.nextAction = (byte)nextAction;
		this.flip = (byte)flip;
		this.nextFlip = this.flip;
		this.animator.play(action, 1, nextAction, flip);
	}
	
	public final boolean isAnimationDone() {
		// Also true before any play, since actionDuration starts at 0.
		return this.animator.actionDuration == 0;
	}
	
	public final int getX() {
		return this.animator.posX;
	}
	
	public final int getY() {
		return this.animator.posY;
	}
	
	public final byte getCol() {
		// Integer division truncates toward zero, so with 16-pixel cells x from -15 to 15 all map
		// to column 0, and the byte cast wraps columns past 127.
		return (byte)(this.animator.posX / GameUtils.cellWidth);
	}
	
	public final byte getRow() {
		return (byte)(this.animator.posY / GameUtils.cellHeight);
	}
	
	public final void setFacing(final byte facing) {
		this.facing = facing;
	}
	
	/**
	 * direction is 0 up, 1 down, 2 left or 3 right, and step is the distance. The move is applied
	 * first and undone on any failed check. bounds must already be set, and blocked is only ever
	 * set here, never cleared.
	 */
	public final void move(final int direction, final int step) {
		// With 16-pixel cells, bounds {-8,-16,15,15}, posX 56 and posY 46, an upward step of 2
		// makes posY 44, so idX = 48/16 = 3, idY = 28/16 = 1 and edgeCell = 63/16 = 3.
		int idX = 0;
		int idY = 0;
		int edgeCell = 0;
		switch (direction) {
			// Up tests the top edge row, under the left and right corners of the box.
			case 0: {
				this.setPosY(-step, true);
				idX = (this.bounds[0] + this.animator.posX) / GameUtils.cellWidth;
				idY = (this.bounds[1] + this.animator.posY) / GameUtils.cellHeight;
				// In the vertical cases edgeCell is the column of the right bounds edge.
				edgeCell = (this.bounds[0] + this.animator.posX + this.bounds[2]) / GameUtils.cellWidth;
				if (!MapLoader.isInView(this, idY, idX)) {
					this.setPosY(step, true);
					this.blocked = true;
					break;
				}
				// A tank overlap undoes the step without setting blocked here; collides itself
				// sets blocked only on an enemy hit when this is not type 100.
				if (this.collides()) {
					this.setPosY(step, true);
					break;
				}
				if (MapLoader.collidesWithAny(this)) {
					this.setPosY(step, true);
					this.blocked = true;
					break;
				}
				// Both corner cells must be clear for the step to stand.
				if (!MapLoader.isBlocked(idY, idX) && !MapLoader.isBlocked(idY, edgeCell)) {
					break;
				}
				this.setPosY(step, true);
				this.blocked = true;
				break;
			}
			// Down tests the bottom edge row at the left and right columns.
			case 1: {
				this.setPosY(step, true);
				idX = (this.bounds[0] + this.animator.posX) / GameUtils.cellWidth;
				idY = (this.bounds[1] + this.animator.posY + this.bounds[3]) / GameUtils.cellHeight;
				edgeCell = (this.bounds[0] + this.animator.posX + this.bounds[2]) / GameUtils.cellWidth;
				if (!MapLoader.isInView(this, idY, idX)) {
					this.setPosY(-step, true);
					this.blocked = true;
					break;
				}
				if (this.collides()) {
					this.setPosY(-step, true);
					break;
				}
				if (MapLoader.collidesWithAny(this)) {
					this.setPosY(-step, true);
					this.blocked = true;
					break;
				}
				if (!MapLoader.isBlocked(idY, idX) && !MapLoader.isBlocked(idY, edgeCell)) {
					break;
				}
				this.setPosY(-step, true);
				this.blocked = true;
				break;
			}
			// Left tests the left column at the top and bottom rows.
			case 2: {
				this.setPosX(-step, true);
				idX = (this.bounds[0] + this.animator.posX) / GameUtils.cellWidth;
				idY = (this.bounds[1] + this.animator.posY) / GameUtils.cellHeight;
				edgeCell = (this.bounds[1] + this.animator.posY + this.bounds[3]) / GameUtils.cellHeight;
				if (!MapLoader.isInView(this, idY, idX)) {
					this.setPosX(step, true);
					this.blocked = true;
					break;
				}
				if (this.collides()) {
					this.setPosX(step, true);
					break;
				}
				if (MapLoader.collidesWithAny(this)) {
					this.setPosX(step, true);
					this.blocked = true;
					break;
				}
				if (!MapLoader.isBlocked(idY, idX) && !MapLoader.isBlocked(edgeCell, idX)) {
					break;
				}
				this.setPosX(step, true);
				this.blocked = true;
				break;
			}
			case 3: {
				this.setPosX(step, true);
				// Right probes 5 pixels past the right edge of the box, so a blocked cell within 5
				// pixels refuses the step.
				idX = (this.bounds[0] + this.animator.posX + 5 + this.bounds[2]) / GameUtils.cellWidth;
				idY = (this.bounds[1] + this.animator.posY) / GameUtils.cellHeight;
				edgeCell = (this.bounds[1] + this.animator.posY + this.bounds[3]) / GameUtils.cellHeight;
				if (!MapLoader.isInView(this, idY, idX)) {
					this.setPosX(-step, true);
					this.blocked = true;
					break;
				}
				if (this.collides()) {
					this.setPosX(-step, true);
					break;
				}
				if (MapLoader.collidesWithAny(this)) {
					this.setPosX(-step, true);
					this.blocked = true;
					break;
				}
				if (!MapLoader.isBlocked(idY, idX) && !MapLoader.isBlocked(edgeCell, idX)) {
					break;
				}
				this.setPosX(-step, true);
				this.blocked = true;
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Inactive actors never collide, and nothing collides while standing on a SpawnLayer cell of 4
	 * or 5. Type 100 checks only the enemies; any other type checks the player, then the first
	 * five enemies skipping itself, so BattleScreen.enemies must hold at least five entries.
	 */
	private boolean collides() {
		if (!this.active) {
			return false;
		}
		if (SpawnLayer.getCell(this.getRow(), this.getCol()) == 4 || SpawnLayer.getCell(this.getRow(), this.getCol()) == 5) {
			return false;
		}
		if (this.type == 100) {
			for (int length = BattleScreen.enemies.length, i = 0; i < length; ++i) {
				final EnemyTank enemy = BattleScreen.enemies[i];
				if (enemy.active && MapLoader.collides(this, enemy)) {
					return true;
				}
			}
		}
		else {
			final HeroTank player = BattleScreen.player;
			if (player.active && MapLoader.collides(this, player)) {
				return true;
			}
			for (int j = 0; j < 5; ++j) {
				final EnemyTank enemy = BattleScreen.enemies[j];
				if (enemy.active && this != BattleScreen.enemies[j] && MapLoader.collides(this, BattleScreen.enemies[j])) {
					this.blocked = true;
					return true;
				}
			}
		}
		return false;
	}
}
