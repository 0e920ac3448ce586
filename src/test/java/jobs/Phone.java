package jobs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts base.MIDletLAN in MicroEmulator as the README's headless start does (the phone display
 * of stubs/, the game loaded by MicroEmulator's MIDlet class loader) and plays it through the
 * canvas's key handling. The game's classes are reached through that class loader, so every
 * start is a new game with its own statics.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private final MIDlet midlet;
	private final Canvas canvas;

	private Phone(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/** A new game with an empty memory record store. */
	public static Phone start() {
		return start("memory");
	}

	public static Phone start(String rms) {
		Headless.main(new String[] {"--device", "phone/device.xml", "--rms", rms,
				"--appclasspath", "target/classes", "base.MIDletLAN"});
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Displayable current = Display.getDisplay(midlet).getCurrent();
			if (current instanceof Canvas) {
				return new Phone(midlet, (Canvas) current);
			}
			sleep(10);
		}
		throw new AssertionError("the MIDlet showed no canvas");
	}

	/** Ends the MIDlet the way the exit menu entry does. */
	public void stop() {
		call(midlet, "destroyApp", Boolean.TRUE);
	}

	public int state() {
		return ((Number) call("GameCanvas", "getState")).intValue();
	}

	/** Presses and releases a key, then lets two frames run so the game has read it. */
	public void key(int keyCode) {
		press(keyCode);
		frames(2);
	}

	/** Presses and releases a key through the canvas, as the phone's keypad does. */
	public void press(int keyCode) {
		call(canvas, "keyPressed", Integer.valueOf(keyCode));
		call(canvas, "keyReleased", Integer.valueOf(keyCode));
	}

	/** Keeps a key down for some frames, as a player holds a direction. */
	public void hold(int keyCode, int frames) {
		call(canvas, "keyPressed", Integer.valueOf(keyCode));
		frames(frames);
		call(canvas, "keyReleased", Integer.valueOf(keyCode));
		frames(2);
	}

	/** Lets frames run until the condition holds, at most 400 of them. */
	public void until(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			frames(1);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("still not there in state " + state());
		}
	}

	public void keys(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			key(keyCode);
		}
	}

	/** Waits until the game loop has run n more frames. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			Object frame = get("GameCanvas", "animationFrame");
			long end = System.currentTimeMillis() + 5000;
			while (frame.equals(get("GameCanvas", "animationFrame"))) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the game loop stopped in state " + state());
				}
				sleep(2);
			}
		}
	}

	/** Lets frames run until the game is in the given state. */
	public void waitState(int wanted) {
		long end = System.currentTimeMillis() + 30000;
		while (state() != wanted) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + ", not " + wanted);
			}
			sleep(5);
		}
	}

	/** Sound off at the prompt, then the logos and the first loading up to the main menu. */
	public void toMainMenu() {
		waitState(-1);
		key(SOFT_RIGHT);
		waitState(4);
		frames(2);
	}

	/** A game whose tutorial is done, with the first tank chosen as the tank select screen does. */
	public void tutorialDone() {
		set("Tutorial", "phase", Byte.valueOf((byte) 100));
		set("GameCanvas", "firstGame", Boolean.FALSE);
		call("GameCanvas", "selectTank", Integer.valueOf(0));
		call("HeroTank", "setHeroIndex", call("GameCanvas", "getTankType", Integer.valueOf(0)));
	}

	/** Main menu "continue" -> chapter 0 -> mission 0 -> its info -> the prepare screen. */
	public void continueToPrepare() {
		if (getInt("TankGameScreens", "selectedIndex") != 1) {
			key(RIGHT);
		}
		keys(SELECT, 4);
		if (state() != 32) {
			throw new AssertionError("state " + state() + ", not the prepare screen");
		}
	}

	public Class type(String name) {
		try {
			return canvas.getClass().getClassLoader().loadClass("unnamed." + name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public Object get(String className, String field) {
		return get(type(className), null, field);
	}

	public Object get(Object target, String field) {
		return get(target.getClass(), target, field);
	}

	public void set(String className, String field, Object value) {
		try {
			field(type(className), field).set(null, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public int getInt(String className, String field) {
		return ((Number) get(className, field)).intValue();
	}

	/** Calls a static method of the game's class by name and argument count. */
	public Object call(String className, String method, Object... args) {
		return invoke(type(className), null, method, args);
	}

	public Object call(Object target, String method, Object... args) {
		return invoke(target.getClass(), target, method, args);
	}

	private static Object get(Class type, Object target, String name) {
		try {
			return field(type, name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class type, String name) {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name + " in " + type);
	}

	private static Object invoke(Class type, Object target, String name, Object[] args) {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
					try {
						methods[i].setAccessible(true);
						return methods[i].invoke(target, args);
					} catch (Exception e) {
						throw new AssertionError(name, e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name + " in " + type);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
