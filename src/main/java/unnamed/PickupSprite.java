/*
 * Type 109 actor that BattleManager.load builds and immediately disposes; its tick, paint and
 * release hooks are empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PickupSprite extends Actor
{

	/**
	 * 构造函数
	 * @param	spriteType
	 * 				精灵类型
	 * @param	spriteID
	 * 				精灵ID
	 */
	public PickupSprite( short spriteType, int spriteID){
		super( spriteType, spriteID);
	}
	
	protected final void onTick() {
	}

	protected final void releaseResources() {
	}

	protected final void paintSelf(Graphics g) {
	}
}
