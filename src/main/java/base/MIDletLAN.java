/*
 * Lifecycle entry point: creates the GameCanvas once, then on each start starts its loop and shows
 * it; pausing hides and stops it, and destroying stops it and exits.
 */
package base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MIDletLAN extends MIDlet{
	
	private GameCanvas canvas=null;
	
	//当程序启动时
	protected void startApp(){
		
		Display display = Display.getDisplay(this);
		
		if(canvas==null){
			canvas= new GameCanvas(this);
		}

        canvas.startGameLoop();
		display.setCurrent(canvas);
		
	}
	
	//当程序暂停时（呼叫启用时，比如电话，短信等）
	protected void pauseApp(){
		canvas.hideNotify();
	    canvas.stopGameLoop();
	}
	
	//当程序退出时
	public void destroyApp(boolean unconditional){
		
		if(canvas!=null){
			canvas.stopGameLoop();
			notifyDestroyed();
		}
	}
	
	
}
