/*
 * Full-screen effect actor: loads its animation, takes type 111, sizes its bounds and starts
 * inactive, with empty hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 全屏特效
 */
public final class BaseEffectSprite extends Actor
{

	public BaseEffectSprite(){
		
		this.setAnimation( "tank-effect-v.ani" );
		this.type = 111;
		this.updateBounds();
		this.active = false;
	}
	
	protected final void onTick() {
	}

	protected final void releaseResources() {
	}

	protected final void paintSelf(Graphics g) {
	}
}
