/*
 * Box actor whose tick steps it from phase 2 to phase 3. In phase 3, by its current action, it
 * either switches to action 2 and goes idle (actions 0 and 1) or moves to phase 5 (action 2),
 * where it deactivates. Each of these changes is repainted into the background through
 * BattleManager.drawBox.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 箱子精灵
 */
public final class BoxSprite extends Actor {

	/**
	 * 构造函数 
	 * @param	spriteType
	 * 				精灵类型
	 * @param	spriteID
	 * 				精灵ID
	 */
	public BoxSprite( short spriteType, int spriteID){
		super( spriteType, spriteID);

		this.active = true;
		this.phase = 0;
	}

	protected final void onTick() {
		switch (this.phase) {
		case 0:
			break;
		case 2:
			phase = 3;
			break;
		case 3:

			switch ( (byte) this.animator.actionIndex){

				case 0:

					this.setAction( (byte)2, (byte)0);
					this.phase = 0;
					BattleManager.drawBox(this);
					return;

				case 1:
					
					this.setAction( (byte)2, (byte)0);
					this.phase = 0;

					BattleManager.drawBox(this);
					return;

				case 2:
					this.phase = 5;
					BattleManager.drawBox(this);
					return;
			}

			break;

		case 5:
			this.active = false;
			BattleManager.drawBox(this);
			break;
		}
	}
	
	protected final void releaseResources() {
	}
	
	protected final void paintSelf(Graphics g) {
	}
}
