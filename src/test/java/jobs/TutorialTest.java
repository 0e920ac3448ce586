/*
 * Plays the first game's guided path by keys and reflection, checking the Tutorial phase and
 * subStep after each step. toBattleTutorial walks the phases from 0 up to the battle. Inside the
 * battle, message(), walk(), kill() and hunt() answer each tutorial step by skipping text, moving
 * the hero or destroying enemies. Other tests cover dialog paging, interrupted and restarted
 * tutorials, and a shop hint that stays done after a save.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 20: the first game's guided path (Tutorial phases), with the battle tutorial on map 100. */
public class TutorialTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	private int phase() {
		return ((Number) phone.call("Tutorial", "getPhase")).intValue();
	}

	private int step() {
		return phone.getInt("Tutorial", "subStep");
	}

	private int tip() {
		return phone.getInt("TankGameScreens", "tipState");
	}

	private Object canvas() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}


	/**
	 * Joins state, phase, nextStep and whether subStep is 10. skip() treats any change in this
	 * string as the dialog having closed.
	 */
	private String where() {
		return phone.state() + "/" + phase() + "/" + phone.getInt("Tutorial", "nextStep") + "/" + (step() == 10);
	}

	/** Key 9 until the dialog goes: the state, phase or nextStep changes, or subStep becomes 10 (tank select). */
	private void skip() {
		String before = where();
		// Sends at most 100 presses, so a dialog that never closes leaves the loop with the key
		// string unchanged.
		for (int i = 0; i < 100 && where().equals(before); i++) {
			phone.key('9');
		}
	}

	/** Battle tutorial: waits for its next message (subStep 2) and skips it. */
	private void message() {
		phone.until(() -> step() == 2);
		skip();
	}

	/** Main menu -> intro -> tank select -> scene -> mission -> info -> prepare -> battle tutorial. */
	private void toBattleTutorial() {
		phone.key(Phone.SELECT);
		assertEquals(31, phone.state());
		assertEquals(0, phase());
		skip();
		assertEquals(17, phone.state());
		assertEquals(1, phase());
		skip();
		phone.key(Phone.SELECT);
		skip();
		assertEquals(18, phone.state());
		assertEquals(2, phase());
		skip();
		assertEquals(3, phase());
		phone.key(Phone.SELECT);
		assertEquals(19, phone.state());
		skip();
		assertEquals(4, phase());
		phone.key(Phone.SELECT);
		assertEquals(22, phone.state());
		skip();
		assertEquals(5, phase());
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
		skip();
		assertEquals(9, phase());
		phone.key(Phone.SELECT);
		phone.waitState(5);
	}


	private int cell(String method) {
		return num(phone.get("BattleScreen", "player"), method);
	}

	/** Drives the hero row first, then column, to the cell (row 0 at the top). */
	private void walk(int row, int col) {
		// Makes at most 200 one-frame moves, and stops early if the battle is left. The row is
		// matched before the column.
		for (int i = 0; i < 200 && phone.state() == 5 && (cell("getRow") != row || cell("getCol") != col); i++) {
			if (cell("getRow") != row) {
				phone.hold(cell("getRow") < row ? Phone.DOWN : Phone.UP, 1);
			} else {
				phone.hold(cell("getCol") < col ? Phone.RIGHT : Phone.LEFT, 1);
			}
		}
	}

	private Object enemy(int i) {
		return ((Object[]) phone.get("BattleScreen", "enemies"))[i];
	}

	/** Enemy i, left with 1 hp, is put 60 px above the hero, who faces up and fires until it bursts. */
	private void kill(int i) {
		Object e = enemy(i);
		phone.call(e, "setHp", (short) 1);
		phone.hold(Phone.UP, 1);
		// Moves the enemy back 60 px above the hero before every shot, since it may have moved.
		// After at most 20 shots it waits for the burst to end (active false).
		for (int k = 0; k < 20 && num(e, "getLife") > 0; k++) {
			phone.call(e, "setPosition", cell("getX"), cell("getY") - 60);
			phone.key(Phone.SELECT);
			phone.frames(4);
		}
		phone.until(() -> !(Boolean) phone.get(e, "active"));
	}

	/** Enemy i, where the game put it, in a column below or above the hero: the hero keeps lining up with it, faces it and fires until it bursts. */
	private void hunt(int i) {
		Object e = enemy(i);
		for (int k = 0; k < 200 && num(e, "getLife") > 0; k++) {
			int dx = num(e, "getX") - cell("getX");
			// A horizontal gap of up to 3 px counts as lined up. Beyond that the hero moves
			// sideways, and otherwise it turns toward the enemy and fires.
			if (Math.abs(dx) > 3) {
				phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 1);
			} else {
				phone.hold(num(e, "getY") > cell("getY") ? Phone.DOWN : Phone.UP, 1);
				phone.key(Phone.SELECT);
				phone.frames(4);
			}
		}
		phone.until(() -> !(Boolean) phone.get(e, "active"));
	}

	private int num(Object target, String method) {
		return ((Number) phone.call(target, method)).intValue();
	}

	@Test
	public void firstGameRunsThePhasesInOrderWinsTheBattleTutorialAndEndsAtPhase100() {
		phone = Phone.start();
		phone.toMainMenu();
		toBattleTutorial();
		for (int i = 0; i < 5; i++) {
			message();
		}
		assertEquals(3, step());
		walk(11, 4);
		message();
		walk(10, 4);
		message();
		assertEquals(5, step());
		walk(8, 4);
		assertEquals(6, step());
		walk(3, 4);
		message();
		message();
		assertEquals(8, step());
		walk(5, 4);
		kill(0);
		message();
		assertEquals(10, step());
		phone.key('0'); // air support
		// Key 0 calls air support, and both enemies 1 and 2 must end up inactive before the next
		// message.
		phone.until(() -> !(Boolean) phone.get(enemy(1), "active") && !(Boolean) phone.get(enemy(2), "active"));
		message();
		message();
		assertEquals(12, step());
		phone.key('9'); // the timer card
		assertTrue(phone.getInt("SkillCardManager", "cooldown") > 0);
		message();
		assertEquals(13, step());
		hunt(3);
		hunt(4);
		message();
		assertEquals(15, step());
		// pause with the left soft key and resume from the pause screen
		phone.key(Phone.SOFT_LEFT);
		assertEquals(24, phone.state());
		phone.key(Phone.SELECT);
		assertEquals(5, phone.state());
		kill(0);
		kill(1);
		kill(2);
		assertTrue((Boolean) phone.get("BattleScreen", "gameWon"));
		message();
		assertEquals(16, step());
		walk(11, 9);
		walk(10, 9); // the portal
		// Reaching the portal cell moves the tutorial to phase 10. The later screens (15, 28) each
		// show a dialog that advances the phase.
		assertEquals(10, phase());
		phone.waitState(15);
		skip();
		assertEquals(11, phase());
		phone.key(Phone.SELECT);
		assertEquals(28, phone.state());
		skip();
		assertEquals(5, phase());
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		phone.waitState(19);
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
		for (int shop = 0; shop < 3; shop++) {
			// Copied because the lambda needs an effectively final value. Hints for shop entries
			// 0, 1 and 2 come as subStep 2, 3 and 4.
			int entry = shop;
			phone.until(() -> step() == 2 + entry);
			assertEquals(shop, phone.getInt("TankGameScreens", "selectedIndex"));
			assertEquals(5, phase());
			phone.key('9');
		}
		assertEquals(100, phase());
	}

	@Test
	public void aDialogTypesPageByPageConfirmAdvancesOnlyOnceTyped() {
		phone = Phone.start();
		phone.toMainMenu();
		phone.key(Phone.SELECT);
		// While tipState is 2, SELECT leaves the phase at 0. At 0, SELECT starts the next page,
		// and at 3 it closes the dialog and opens tank select.
		phone.until(() -> tip() == 2);
		phone.key(Phone.SELECT);
		assertEquals(0, phase());
		phone.until(() -> tip() == 0);
		phone.key(Phone.SELECT);
		assertTrue(tip() != 0);
		assertEquals(0, phase());
		while (tip() != 3) {
			phone.until(() -> tip() == 0 || tip() == 3);
			if (tip() == 0) {
				phone.key(Phone.SELECT);
			}
		}
		phone.key(Phone.SELECT);
		assertEquals(17, phone.state());
		assertEquals(1, phase());
	}

	@Test
	public void aBattleTutorialPausedAndQuitStartsAgainAndANewGameOpensTheIntro() {
		phone = Phone.start();
		phone.toMainMenu();
		toBattleTutorial();
		message();
		message();
		phone.until(() -> phone.getInt("TankGameScreens", "tipCharIndex") > 15);
		// the phone interrupts the MIDlet while the third message is being typed
		phone.call(canvas(), "hideNotify");
		phone.call(canvas(), "showNotify");
		assertEquals(24, phone.state());
		phone.key(Phone.SELECT);
		assertEquals(5, phone.state());
		phone.frames(3);
		phone.call(canvas(), "hideNotify");
		phone.call(canvas(), "showNotify");
		// UP and SELECT on the pause screen quit to mission select (19). Entering the battle again
		// restarts the tutorial at nextStep 0.
		phone.key(Phone.UP);
		phone.key(Phone.SELECT);
		phone.waitState(19);
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		phone.keys(Phone.RIGHT, 3);
		phone.key(Phone.SELECT);
		phone.waitState(5);
		assertEquals(0, phone.getInt("Tutorial", "nextStep"));
		phone.until(() -> tip() == 3);
		message();
		assertEquals(1, phone.getInt("Tutorial", "nextStep"));
		phone.call(canvas(), "hideNotify");
		phone.call(canvas(), "showNotify");
		phone.key(Phone.UP);
		phone.key(Phone.SELECT);
		phone.waitState(19);
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(4, phone.state());
		// LEFT to new game and SELECT ask first. LEFT and SELECT confirm, which restarts the intro
		// and then tank select at phase 1.
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(31, phone.state());
		skip();
		assertEquals(17, phone.state());
		assertEquals(1, phase());
	}

	@Test
	public void aShopHintIsShownOnceAndStaysDoneAfterSaveAndLoad() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		phone = Phone.start("file");
		phone.toMainMenu();
		phone.set("Tutorial", "phase", (byte) 100);
		phone.set("GameCanvas", "firstGame", false);
		phone.call("GameCanvas", "selectTank", 0);
		phone.continueToPrepare();
		phone.key(Phone.SELECT);
		assertEquals(20, phone.state());
		// Opening the tank shop switches the phase from 100 to 6 for its hint, and skipping the
		// hint returns the phase to 100.
		assertEquals(6, phase());
		skip();
		assertEquals(100, phase());
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.SELECT);
		assertShopAnswersAtOnce();
		phone.call("GameCanvas", "saveGame");
		phone.stop();

		phone = Phone.start("file");
		phone.toMainMenu();
		assertTrue(((boolean[]) phone.get("Tutorial", "stepDone"))[0]);
		phone.continueToPrepare();
		phone.key(Phone.SELECT);
		assertShopAnswersAtOnce();
	}

	/** No hint opens: the tank shop's cursor moves on the first key. */
	private void assertShopAnswersAtOnce() {
		assertEquals(20, phone.state());
		// Eight frames give a hint the time to appear. tipState 0 and a cursor that moves on the
		// first RIGHT show that none opened.
		phone.frames(8);
		assertEquals(0, tip());
		phone.key(Phone.RIGHT);
		assertEquals(1, phone.getInt("TankGameScreens", "selectedIndex"));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
