/*
 * Actor that starts active and adds no painting, tick logic or resources of its own, so only its
 * animation runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Obstacle extends Actor {
	public Obstacle(short spriteType, int spriteID) {
		super(spriteType, spriteID);
		this.active = true;
	}
	
	protected final void paintSelf(Graphics g) {
	}
	
	protected final void onTick() {
	}
	
	protected final void releaseResources() {
	}
}
