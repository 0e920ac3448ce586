/*
 * Checks that saveGame writes the progress to a file record store and that a restarted MIDlet
 * loads all of it back. Also checks that a missing store gives the defaults of a new game. Each
 * restart loads the game through a new class loader, so every value read after it comes from the
 * store. The last test pauses and resumes the MIDlet through its lifecycle calls during a battle.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** The save in the file record store "save.dat" and the MIDlet paused and resumed by the phone. */
public class SaveTest {
	/**
	 * Removes the file record stores of earlier runs, so every test begins without save.dat.
	 */
	@Before
	public void emptyRecordStores() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		// Deletes children first; listFiles gives null for a plain file or a missing path, which
		// ends the recursion.
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	@Test
	public void progressComesBackAfterARestart() {
		Phone phone = Phone.start("file");
		phone.toMainMenu();
		phone.set("GameCanvas", "firstGame", Boolean.FALSE);
		phone.set("GameCanvas", "score", Integer.valueOf(2600));
		phone.set("GameCanvas", "gold", Integer.valueOf(1234));
		phone.set("GameState", "moneySpent", Integer.valueOf(77));
		phone.call("HeroTank", "setMaxLevel", Byte.valueOf((byte) 2));
		phone.call("HeroTank", "setHeroIndex", Byte.valueOf((byte) 3));
		phone.call("GameCanvas", "selectTank", Integer.valueOf(1));
		phone.call("GameCanvas", "setMissionState", Integer.valueOf(0), Byte.valueOf((byte) 3));
		phone.call("GameCanvas", "setMissionState", Integer.valueOf(1), Byte.valueOf((byte) 0));
		((byte[]) phone.get("GameCanvas", "sceneState"))[0] = 1;
		((short[]) phone.get("GameCanvas", "scoreRecords"))[0] = 2600;
		((byte[][]) phone.get("SkillCardManager", "cardLevels"))[1][2] = 1;
		phone.set("Tutorial", "phase", Byte.valueOf((byte) 100));
		((boolean[]) phone.get("Tutorial", "stepDone"))[1] = true;
		phone.call("GameCanvas", "saveGame");
		// Cloned before stop so the array compared after the restart holds the values written by
		// this save.
		byte[] slots = ((byte[]) phone.get("SkillCardManager", "slotOrder")).clone();
		phone.stop();

		phone = Phone.start("file");
		phone.toMainMenu();
		assertFalse(((Boolean) phone.get("GameCanvas", "firstGame")).booleanValue());
		assertEquals(2600, phone.getInt("GameCanvas", "score"));
		assertEquals(1234, phone.getInt("GameCanvas", "gold"));
		assertEquals(77, phone.getInt("GameState", "moneySpent"));
		assertEquals(2, ((Number) phone.call("HeroTank", "getMaxLevel")).intValue());
		assertEquals(3, ((Number) phone.call("HeroTank", "getHeroIndex")).intValue());
		// selectTank(1) leaves slot 1 owned (2) and slot 4 on sale (1), the same result as buying
		// it in the shop.
		assertEquals(2, ((Number) phone.call("GameCanvas", "getTankState", Integer.valueOf(1))).intValue());
		assertEquals(1, ((Number) phone.call("GameCanvas", "getTankState", Integer.valueOf(4))).intValue());
		assertEquals(3, ((Number) phone.call("GameCanvas", "getMissionState", Integer.valueOf(0))).intValue());
		assertEquals(0, ((Number) phone.call("GameCanvas", "getMissionState", Integer.valueOf(1))).intValue());
		assertEquals(-1, ((Number) phone.call("GameCanvas", "getMissionState", Integer.valueOf(2))).intValue());
		assertEquals(1, ((byte[]) phone.get("GameCanvas", "sceneState"))[0]);
		assertEquals(2600, ((short[]) phone.get("GameCanvas", "scoreRecords"))[0]);
		assertEquals(1, ((byte[][]) phone.get("SkillCardManager", "cardLevels"))[1][2]);
		assertArrayEquals(slots, (byte[]) phone.get("SkillCardManager", "slotOrder"));
		assertEquals(100, ((Number) phone.get("Tutorial", "phase")).intValue());
		assertTrue(((boolean[]) phone.get("Tutorial", "stepDone"))[1]);
		// "continue" is offered first and goes on from the saved chapter
		phone.key(Phone.SELECT);
		// SELECT on the menu's first entry goes to chapter select (18), so the cursor starts on
		// continue.
		assertEquals(18, phone.state());
		phone.stop();
	}

	@Test
	public void withoutAStoreTheGameStartsNew() {
		Phone phone = Phone.start("file");
		phone.toMainMenu();
		assertTrue(((Boolean) phone.get("GameCanvas", "firstGame")).booleanValue());
		assertEquals(80000, phone.getInt("GameCanvas", "gold"));
		assertEquals(0, ((Number) phone.call("GameCanvas", "getMissionState", Integer.valueOf(0))).intValue());
		assertEquals(-1, ((Number) phone.call("GameCanvas", "getMissionState", Integer.valueOf(1))).intValue());
		assertEquals(-1, ((byte[]) phone.get("GameCanvas", "sceneState"))[1]);
		assertEquals(0, ((Number) phone.get("Tutorial", "phase")).intValue());
		assertEquals(0, phone.getInt("TankGameScreens", "selectedIndex"));
		phone.stop();
	}

	@Test
	public void pausedByThePhoneInBattleItResumesOnThePauseScreen() throws Exception {
		Phone phone = Phone.start();
		phone.toMainMenu();
		phone.tutorialDone();
		phone.continueToPrepare();
		phone.keys(Phone.RIGHT, 3);
		phone.key(Phone.SELECT);
		phone.waitState(5);
		Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		Object canvas = javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).getCurrent();
		// pauseApp switches to the pause screen (24) at once. The frame counter then stays
		// unchanged across 400 ms, so the loop has stopped.
		phone.call(midlet, "pauseApp");
		assertEquals(24, phone.state());
		Thread.sleep(200);
		Object frame = phone.get("GameCanvas", "animationFrame");
		Thread.sleep(400);
		assertEquals(frame, phone.get("GameCanvas", "animationFrame"));
		phone.call(midlet, "startApp");
		// frames(2) would throw if startApp had not restarted the loop. The same canvas must be
		// current afterwards.
		phone.frames(2);
		assertEquals(24, phone.state());
		assertTrue(canvas == javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).getCurrent());
		phone.stop();
	}
}
