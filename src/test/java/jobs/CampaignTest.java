/*
 * Plays a new emulated game from the main menu through chapter and mission select, the prepare
 * screen and its shops by sending key presses, then checks the game's statics. Each test gets its
 * own Phone, so no state carries over between tests. campaign() fakes a finished tutorial and
 * opens mission 1, and toPrepare() builds on it to reach the prepare screen (state 32). From there
 * press() opens one of the four buttons.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 3 to 12: from the main menu through tank, chapter and mission select to the shops. */
public class CampaignTest {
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

	private int screen(String field) {
		return phone.getInt("TankGameScreens", field);
	}

	private int gold() {
		return phone.getInt("GameCanvas", "gold");
	}

	/**
	 * The game's own array is returned, not a copy, so writes reach the running game. A new game
	 * holds -1 (locked) for mission 1, and an open mission holds 0.
	 */
	private byte[] missions() {
		return (byte[]) phone.get("GameCanvas", "missionState");
	}

	/**
	 * The assertions read these values as 0 locked, 1 on sale and 2 owned. For example, buying
	 * slot 1 turns it from 1 to 2 and puts slot 4 on sale.
	 */
	private int tank(int slot) {
		return ((Number) phone.call("GameCanvas", "getTankState", Integer.valueOf(slot))).intValue();
	}

	private void setTank(int slot, int state) {
		phone.call("GameCanvas", "setTankState", Integer.valueOf(slot), Byte.valueOf((byte) state));
	}

	/**
	 * Looks up the slot's tank type and takes column 15 of that type's row in roleTankData. This
	 * is the amount the tank shop takes from gold.
	 */
	private int tankPrice(int slot) {
		Object type = phone.call("GameCanvas", "getTankType", Integer.valueOf(slot));
		return ((short[][]) phone.get("BattleScreen", "roleTankData"))[((Number) type).intValue()][15];
	}

	/**
	 * Field 10 is what the skill shop charges. Field 0 is the level the bought card gets.
	 */
	private int cardItem(int card, int field) {
		return ((Number) phone.call("SkillCardManager", "getShopItem", Integer.valueOf(card), Byte.valueOf((byte) field))).intValue();
	}

	private int hero() {
		return ((Number) phone.call("HeroTank", "getHeroIndex")).intValue();
	}

	/** Waits for the tutorial girl to slide in, then skips her dialog with key 9. */
	private void skipTip() {
		// Waits at most 5 s of wall-clock time for subStep to leave 0. Key 9 is sent even if the
		// wait ran out.
		long end = System.currentTimeMillis() + 5000;
		while (phone.getInt("Tutorial", "subStep") == 0 && System.currentTimeMillis() < end) {
			phone.frames(1);
		}
		phone.key('9');
	}

	private boolean saved() throws Exception {
		// The class has to come from the game's class loader to see this emulator's stores.
		// listRecordStores gives null when no store exists, which counts as not saved.
		Class store = phone.type("GameCanvas").getClassLoader().loadClass("javax.microedition.rms.RecordStore");
		String[] names = (String[]) store.getMethod("listRecordStores").invoke(null);
		return names != null && Arrays.asList(names).contains("save.dat");
	}

	/** Tutorial done and tank 0 chosen, as the tank-select screen leaves it; missions 0 and 1 open. */
	private void campaign() {
		phone.tutorialDone();
		missions()[1] = 0;
	}

	/** Continue, chapter 0, mission 1 (no mission info): the prepare screen. */
	private void toPrepare() {
		campaign();
		// RIGHT moves to continue, then SELECT opens chapter select and SELECT takes chapter 0.
		// RIGHT moves to mission 1, and SELECT goes straight to prepare because mission 1 has no
		// info screen.
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
	}

	/** Prepare buttons: 0 tank shop, 1 skill shop, 2 exchange, 3 battle. */
	private void press(int button) {
		phone.keys(Phone.RIGHT, button);
		phone.key(Phone.SELECT);
	}

	@Test
	public void firstGameIntroLeadsToTankSelectWhereTheChosenTankBecomesTheSavedHero() throws Exception {
		phone.key(Phone.SELECT);
		assertEquals(31, phone.state());
		skipTip();
		assertEquals(17, phone.state());
		skipTip();
		phone.key(Phone.RIGHT);
		// Nothing is stored until a tank is chosen. Choosing the second tank sets hero index 3,
		// clears firstGame and writes save.dat.
		assertFalse(saved());
		phone.key(Phone.SELECT);
		assertEquals(3, hero());
		assertFalse(((Boolean) phone.get("GameCanvas", "firstGame")).booleanValue());
		assertTrue(saved());
		skipTip();
		assertEquals(18, phone.state());
	}

	@Test
	public void startOverASaveAsksWhetherToResetIt() {
		campaign();
		phone.set("GameCanvas", "gold", Integer.valueOf(1234));
		phone.key(Phone.SELECT);
		assertEquals(1, screen("subState"));
		// The second SELECT takes the default answer, which keeps the save: the menu returns with
		// the 1234 gold untouched.
		phone.key(Phone.SELECT);
		assertEquals(4, phone.state());
		assertEquals(0, screen("subState"));
		assertEquals(1234, gold());
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(31, phone.state());
		assertEquals(80000, gold());
		assertEquals(-1, missions()[1]);
	}

	@Test
	public void sceneSelectRefusesALockedChapterAndOpensAnOpenOne() {
		campaign();
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		// Chapter 1 is locked, so SELECT leaves the game on chapter select (18). Chapter 0 opens
		// mission select (19).
		phone.key(Phone.DOWN);
		phone.key(Phone.SELECT);
		assertEquals(18, phone.state());
		phone.key(Phone.UP);
		phone.key(Phone.SELECT);
		assertEquals(19, phone.state());
		assertEquals(0, phone.getInt("GameCanvas", "selectedChapter"));
	}

	@Test
	public void missionSelectShowsInfoWhereThereIsSomeAndRefusesALockedMission() {
		campaign();
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		assertEquals(22, phone.state());
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
		// The right soft key returns to mission select. Mission 2 is locked, so SELECT stays on
		// 19, while mission 1 opens prepare directly.
		phone.key(Phone.SOFT_RIGHT);
		phone.keys(Phone.RIGHT, 2);
		phone.key(Phone.SELECT);
		assertEquals(19, phone.state());
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
	}

	@Test
	public void prepareOpensBothShopsTheExchangeAndTheBattle() {
		toPrepare();
		press(0);
		assertEquals(20, phone.state());
		skipTip();
		phone.key(Phone.SOFT_RIGHT);
		press(1);
		assertEquals(21, phone.state());
		skipTip();
		phone.key(Phone.SOFT_RIGHT);
		press(2);
		assertEquals(33, phone.state());
		skipTip();
		phone.key(Phone.SOFT_RIGHT);
		press(3);
		assertEquals(3, phone.state());
		phone.waitState(5);
	}

	@Test
	public void tankShopBuysTheNextTankOfTheLineAndDeploysIt() {
		toPrepare();
		press(0);
		skipTip();
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		// Gold becomes 80000 minus the slot 1 price. The purchase leaves the shop in subState 4
		// and the slot owned.
		assertEquals(80000 - tankPrice(1), gold());
		assertEquals(2, tank(1));
		assertEquals(1, tank(4));
		assertEquals(4, screen("subState"));
		phone.frames(16);
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
		assertEquals(3, hero());
	}

	@Test
	public void skillShopSellsACardToTheHerosTankOnce() {
		toPrepare();
		press(1);
		skipTip();
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(80000 - cardItem(0, 10), gold());
		assertEquals(cardItem(0, 0), ((byte[][]) phone.get("SkillCardManager", "cardLevels"))[hero()][0]);
		phone.key(Phone.SELECT);
		assertEquals(0, screen("subState"));
	}

	@Test
	public void exchangeBrowsesFivePacksButSellsNothing() {
		toPrepare();
		press(2);
		skipTip();
		phone.keys(Phone.RIGHT, 5);
		assertEquals(0, screen("selectedIndex"));
		phone.key(Phone.LEFT);
		assertEquals(4, screen("selectedIndex"));
		phone.key(Phone.SELECT);
		assertEquals(4, screen("subState"));
		phone.key(Phone.SELECT);
		assertEquals(0, screen("subState"));
		assertEquals(80000, gold());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(32, phone.state());
	}

	@Test
	public void tooLittleGoldRefusesBothShopsAndOffersTheExchange() {
		toPrepare();
		// Ten gold is too little for tank slot 1 and for card 0, so both shops answer with
		// subState 2.
		phone.set("GameCanvas", "gold", Integer.valueOf(10));
		press(0);
		skipTip();
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(2, screen("subState"));
		assertEquals(1, tank(1));
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(33, phone.state());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(20, phone.state());
		phone.key(Phone.SOFT_RIGHT);
		press(1);
		skipTip();
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(2, screen("subState"));
		assertEquals(-1, ((byte[][]) phone.get("SkillCardManager", "cardLevels"))[hero()][0]);
		assertEquals(10, gold());
	}

	@Test
	public void tankNineUnlocksOnlyOnceTanksSixSevenAndEightAreOwned() {
		toPrepare();
		// Slots 3 to 5 and slot 7 are owned, while 6 and 8 are on sale. Slot 9 stays 0 until 6, 7
		// and 8 are all owned.
		for (int slot = 3; slot < 6; slot++) {
			setTank(slot, 2);
		}
		setTank(6, 1);
		setTank(7, 2);
		setTank(8, 1);
		press(0);
		skipTip();
		phone.keys(Phone.RIGHT, 6);
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(2, tank(6));
		assertEquals(0, tank(9));
		assertEquals(0, screen("subState"));
		// Buying slot 8 completes the set: slot 9 goes on sale and boughtTank records 9.
		phone.keys(Phone.RIGHT, 2);
		phone.key(Phone.SELECT);
		phone.key(Phone.LEFT);
		phone.key(Phone.SELECT);
		assertEquals(1, tank(9));
		assertEquals(9, screen("boughtTank"));
		assertEquals(80000 - tankPrice(6) - tankPrice(8), gold());
	}

	@Test
	public void missionCursorPagesOverEighteenMissionsAndLocksFollowIt() {
		campaign();
		Arrays.fill(missions(), 0, 9, (byte) 0);
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		phone.key(Phone.SELECT);
		phone.keys(Phone.DOWN, 3);
		assertEquals(1, screen("pageOffset"));
		assertEquals(9, phone.getInt("GameCanvas", "selectedMission"));
		phone.key(Phone.SELECT);
		assertEquals(19, phone.state());
		phone.keys(Phone.DOWN, 3);
		phone.keys(Phone.RIGHT, 3);
		// The asserted values fit selectedMission = 3 × pageOffset + selectedIndex. Here 3 × 3 + 8
		// = 17, and five UPs from 17 go 14, 11, 8, 5, 2, giving 3 × 0 + 2.
		assertEquals(3, screen("pageOffset"));
		assertEquals(8, screen("selectedIndex"));
		assertEquals(17, phone.getInt("GameCanvas", "selectedMission"));
		phone.keys(Phone.UP, 5);
		assertEquals(0, screen("pageOffset"));
		assertEquals(2, screen("selectedIndex"));
		assertEquals(2, phone.getInt("GameCanvas", "selectedMission"));
		phone.key(Phone.SELECT);
		assertEquals(32, phone.state());
	}
}
