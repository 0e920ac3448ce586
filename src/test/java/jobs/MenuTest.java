/*
 * Moves the main-menu cursor and opens each entry by key, then checks the resulting state and the
 * screen's statics. Every test starts a new game at the menu with sound turned off and stops it
 * afterwards.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main menu's entries, moved through with left/right and opened with the select key. */
public class MenuTest {
	private Phone phone;

	@Before
	public void startAtMainMenu() {
		phone = Phone.start();
		phone.toMainMenu();
	}

	@After
	public void stop() {
		phone.stop();
	}

	private int cursor() {
		return phone.getInt("TankGameScreens", "selectedIndex");
	}

	/**
	 * Steps right until the cursor reaches the entry, relying on the wrap-around. An entry the
	 * cursor skips, such as continue without a save, is never reached.
	 */
	private void open(int entry) {
		while (cursor() != entry) {
			phone.key(Phone.RIGHT);
		}
		phone.key(Phone.SELECT);
	}

	@Test
	public void sevenEntriesWrapAndContinueIsSkippedWithoutASave() {
		assertEquals(0, cursor());
		phone.key(Phone.RIGHT);
		// From 0, one RIGHT gives 2 because continue (1) is skipped. LEFT from 0 wraps to 6, and
		// RIGHT from 6 wraps back to 0.
		assertEquals(2, cursor());
		phone.key(Phone.LEFT);
		assertEquals(0, cursor());
		phone.key(Phone.LEFT);
		assertEquals(6, cursor());
		phone.key(Phone.RIGHT);
		assertEquals(0, cursor());
	}

	@Test
	public void continueIsOfferedOnceThereIsASave() {
		phone.set("GameCanvas", "firstGame", Boolean.FALSE);
		phone.key(Phone.RIGHT);
		assertEquals(1, cursor());
		phone.key(Phone.SELECT);
		assertEquals(18, phone.state());
	}

	@Test
	public void soundSettingsTurnMusicOnAndOffAndGoBack() {
		Object sound = phone.get("GameCanvas", "soundPlayer");
		open(3);
		assertEquals(9, phone.state());
		// The cursor starts on 1 (off) because toMainMenu declined sound. LEFT stops at 0 instead
		// of wrapping, creates the player and clears disabled.
		assertEquals(1, cursor());
		phone.key(Phone.LEFT);
		phone.key(Phone.LEFT);
		assertEquals(0, cursor());
		assertFalse(((Boolean) phone.get(sound, "disabled")).booleanValue());
		assertNotNull(phone.get(sound, "player"));
		phone.key(Phone.RIGHT);
		phone.key(Phone.RIGHT);
		assertEquals(1, cursor());
		assertTrue(((Boolean) phone.get(sound, "disabled")).booleanValue());
		assertNull(phone.get(sound, "player"));
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(4, phone.state());
	}

	@Test
	public void helpSwitchesTabsAndGoesBack() {
		open(4);
		assertEquals(10, phone.state());
		assertEquals(0, phone.getInt("TankGameScreens", "subSelectedIndex"));
		phone.key(Phone.RIGHT);
		assertEquals(1, phone.getInt("TankGameScreens", "subSelectedIndex"));
		phone.key(Phone.RIGHT);
		assertEquals(1, phone.getInt("TankGameScreens", "subSelectedIndex"));
		phone.key(Phone.LEFT);
		assertEquals(0, phone.getInt("TankGameScreens", "subSelectedIndex"));
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(4, phone.state());
	}

	@Test
	public void aboutShowsItsLinesAndGoesBack() {
		open(5);
		assertEquals(11, phone.state());
		assertEquals(9, ((String[]) phone.get("TankGameScreens", "aboutLines")).length);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(4, phone.state());
	}

	@Test
	public void rankingListsThePlayersTotalScore() {
		phone.set("GameCanvas", "score", Integer.valueOf(4321));
		open(2);
		assertEquals(8, phone.state());
		phone.frames(8);
		// After eight frames the score appears as the text "4321" in soundNames[0].
		assertEquals("4321", ((String[]) phone.get("GameCanvas", "soundNames"))[0]);
		assertNotNull(((String[]) phone.get("GameCanvas", "textNames"))[0]);
		phone.key(Phone.SELECT);
		assertEquals(4, phone.state());
	}

	@Test
	public void exitEndsTheMidlet() {
		while (cursor() != 6) {
			phone.key(Phone.LEFT);
		}
		// Uses press rather than key, because once the game loop ends, frames() would throw. The
		// thread field turning null shows the loop ended.
		phone.press(Phone.SELECT);
		long end = System.currentTimeMillis() + 5000;
		while (phone.get("GameCanvas", "thread") != null && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertNull(phone.get("GameCanvas", "thread"));
	}
}
