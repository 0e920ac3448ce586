/*
 * Effect actor configured from a short array returned by BattleScreen.getEffectData. Each instance
 * joins effectSprites inactive, and followTarget places it on an actor and activates it in phase
 * 4. In phase 4, kinds 7 and 8 decrement a counter shared by all instances, and kinds 13 and 14
 * tick their animation until advanceTick returns true. onEvent swaps in the lightning or flame
 * animation, changes kind, and deactivates the effect until it is placed again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShellSprite extends Actor
{
	private short[] data = null;

	// ani文件数组
	private static final String[] animNames =
	{
		"tank-effect-shell.ani", "tank-effect-Tortoise.ani", "tank-effect-ready-freeze2.ani",
		"tank-effect-ap.ani", "tank-effect-time.ani",
		"tank-effect-build-flame2.ani", "tank-effect-ln.ani"
	};

	private byte kind = -1;
	/**
	 * Shared by every instance; kinds 7 and 8 decrement it once per phase-4 tick, and releasing
	 * any instance sets it to 0.
	 */
	private static short counter = 0;

	/**
	 * data[1] picks the animNames entry and data[2] the action. Every instance adds itself to
	 * effectSprites.
	 */
	public ShellSprite(int type ){

		// setType must run first because data stays null until it does, and data[1] must be an
		// index from 0 to 6.
		this.setType(type);

		this.setAnimation( ShellSprite.animNames[ this.data[1]] );
		this.setAction( (byte)this.data[2], (byte)0 );

		this.kind = (byte)type;
		this.phase = 0;
		this.active = false;

        // 加入特效列表
		BattleManager.effectSprites.addElement(this);
	}

	public final void setType(int type ){
		this.data = BattleScreen.getEffectData(type);
		this.kind = (byte)type;
	}

	public final void followTarget(Actor actor) {

		// 类型7的特效显示在目标上方30像素
		if ( this.kind == 7) {
			this.setPosition( actor.animator.posX, actor.animator.posY - 30 );
		} else {
			this.setPosition( actor.animator.posX, actor.animator.posY );
		}

        this.phase = 4;
        this.active = true;
	}

	public final void onEvent(byte type)
	{
		// Type 1 loads the lightning animation as kind 14. Any other type loads the flame
		// animation as kind 13, unless the effect is already kind 13.
		if (1 == type)
		{
			Animator.loadInto("tank-effect-ln.ani", (byte)0, this.animator);
			this.kind = 14;
			this.phase = 0;
			this.active = false;
		}
		else if (this.kind != 13 )
		{
			Animator.loadInto("tank-effect-build-flame2.ani", (byte)0, this.animator);
			this.kind = 13;
			this.phase = 0;
			this.active = false;
		}
	}

	public final byte getKind(){

		return this.kind;
	}

	public static void setCounter(short time ){
		ShellSprite.counter = time;
	}

	public static short getCounter(){
		return ShellSprite.counter;
	}

	public final short getFrame(int idx ){
		return this.data[idx];
	}

	protected final void onTick() {
		switch (this.phase) {
		case 0:
			return;
		case 4:

			switch (this.kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return;
			case 7:
			case 8:
				ShellSprite.counter--;
				return;
			case 13:
			case 14:
				// Trace: a kind 14 effect calls onEvent(0), becomes kind 13 and drops to phase 0.
				// A kind 13 effect keeps phase 5, and its next tick deactivates it.
				if (this.animator.advanceTick()) {
					this.phase = 5;
					this.onEvent((byte) 0);
				}
				return;

			case 5:
				return;
			case 6:
				return;
			case 9:
				return;
			case 10:
				return;
			case 11:
				return;
			case 12:
				return;
			default:
				return;
			}
		case 5: // 特效播放完毕
			this.active = false;
			this.phase = 0;
			break;
			
		default:
			return;
		}
	}

	protected final void paintSelf(Graphics g) {
	}

	protected final void releaseResources() {
		ShellSprite.counter = 0;
	}
}
