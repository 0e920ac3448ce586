/*
 * Drives the game through a phone stub in battle scenes, pressing keys, reading and writing fields
 * by name and calling methods on live objects. Each test walks from the main menu into a mission
 * with start and toBattle, then changes state directly and checks counters, screen states, gold
 * and saved progress. The helpers share the one phone field, which start must set before any other
 * helper runs and which stop shuts down after each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 13-19: battle, skill cards, pause, win, bonus roll, loss, credits; then the rules they rest on. */
public class BattleTest {
	private Phone phone;

	@After
	public void stop() {
		// Runs after every test, so each test begins with a fresh phone from start.
		phone.stop();
	}

	/** Tutorial done, tank type `hero`; main menu "continue" opens the scene select. */
	private void start(int hero) {
		phone = Phone.start();
		phone.toMainMenu();
		phone.tutorialDone();
		// Sets the tank before the menu keys, so the battle is entered with that hero.
		phone.call("HeroTank", "setHeroIndex", (byte) hero);
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
	}

	/** Scene select -> chapter -> mission (grid steps) -> info -> prepare -> "start battle" -> state 5, hero in play. */
	private void toBattle(int chapter, int down, int right) {
		phone.keys(Phone.DOWN, chapter);
		phone.key(Phone.SELECT);
		toMission(down, right);
	}

	/** As toBattle, with the chapter and the mission opened first. */
	private void toOpenedBattle(int chapter, int down, int right) {
		((byte[]) phone.get("GameCanvas", "sceneState"))[chapter] = 0;
		((byte[]) phone.get("GameCanvas", "missionState"))[chapter * 18 + down * 3 + right] = 0;
		// The mission index is chapter * 18 + down * 3 + right, so chapter 4, down 5, right 2
		// opens entry 72 + 15 + 2 = 89.
		toBattle(chapter, down, right);
	}

	private void toMission(int down, int right) {
		phone.keys(Phone.DOWN, down);
		phone.keys(Phone.RIGHT, right);
		phone.key(Phone.SELECT);
		// The extra confirmation runs only when that screen appears, so the same path serves
		// missions with and without it.
		if (phone.state() == 22) {
			phone.key(Phone.SELECT);
		}
		phone.keys(Phone.RIGHT, 3);
		phone.key(Phone.SELECT);
		phone.waitState(5);
		// Waiting for state 5 alone is not enough, because the hero becomes active some frames
		// later.
		phone.until(() -> (Boolean) phone.get(hero(), "active"));
	}



	private Object hero() {
		return phone.get("BattleScreen", "player");
	}

	private Object enemy(int i) {
		return ((Object[]) phone.get("BattleScreen", "enemies"))[i];
	}

	private int num(Object target, String method, Object... args) {
		// Widens any numeric return to int, so short and byte getters compare directly with int
		// literals.
		return ((Number) phone.call(target, method, args)).intValue();
	}

	private int mission(int index) {
		return ((Number) phone.call("GameCanvas", "getMissionState", index)).intValue();
	}

	private int gold() {
		return phone.getInt("GameCanvas", "gold");
	}

	private int[] stats() {
		return (int[]) phone.get("BattleScreen", "statistics");
	}

	/** Key 0, air support: every enemy on screen bursts; with one life each the quota reaches 0. */
	private void airSupport() {
		phone.key('0');
		// The wait ends only when the quota reaches 0, so it depends on every enemy having one
		// life left.
		phone.until(() -> phone.getInt("BattleScreen", "enemyQuota") == 0);
		assertTrue((Boolean) phone.get(phone.get("BattleManager", "specialSprite"), "active"));
	}

	/** Map 0: from the start cell up, right past the wall, up onto the portal. */
	private void walkToPortal() {
		phone.hold(Phone.UP, 6);
		phone.hold(Phone.RIGHT, 12);
		phone.hold(Phone.UP, 12);
		phone.waitState(15);
	}

	/** Enemy e stands 100 px above the hero facing down and fires its own shell. */
	private void enemyShot(Object e) {
		// The shell starts 6 pixels below a downward-facing enemy and moves 14 pixels a tick, so
		// ten frames carry it past the 100 pixel gap to the hero.
		phone.call(e, "setPosition", num(hero(), "getX"), num(hero(), "getY") - 100);
		phone.call(e, "setFacing", (byte) 1);
		// The shell must be the one getWeapon reports, since only that shell can hurt the player.
		phone.call(phone.call(e, "getWeapon"), "attackTarget", e);
		phone.frames(10);
	}

	/** Mission 3 of `chapter`, opened: its enemy 2, of `kind`, in play and held by the timer card. */
	private Object frozenEnemy(int chapter, int kind) {
		start(0);
		toOpenedBattle(chapter, 0, 2);
		Object e = enemy(2);
		// Stat 1 is checked first, so a data change that swaps the enemy kind fails here and not
		// in a later assertion.
		assertEquals(kind, num(e, "getStat", 1));
		phone.key('9');
		phone.until(() -> (Boolean) phone.get(e, "active"));
		return e;
	}

	@Test
	public void battleHeroMovesAndFiresAnEnemyIsDestroyedAndRespawnsWhileLivesRemain() {
		start(0);
		toBattle(0, 0, 0);
		assertEquals(5, phone.getInt("BattleScreen", "enemyQuota"));
		int walkerX = num(enemy(1), "getX");
		int walkerY = num(enemy(1), "getY");
		// Fourteen steps left put the hero at x 12, the column where enemy 0 is then placed, and
		// UP turns it to fire at that enemy.
		phone.hold(Phone.LEFT, 14);
		assertEquals(12, num(hero(), "getX"));
		phone.key(Phone.UP);
		Object e = enemy(0);
		phone.call(e, "setLife", (byte) 2);
		phone.call(e, "setPosition", 12, 186);
		// Shots repeat until the quota drops, with at most 15 tries, so a miss fails the quota
		// assertion and does not hang the test.
		for (int i = 0; i < 15 && phone.getInt("BattleScreen", "enemyQuota") == 5; i++) {
			phone.key(Phone.SELECT);
			phone.frames(3);
		}
		assertEquals(4, phone.getInt("BattleScreen", "enemyQuota"));
		// With two lives the enemy loses one, comes back at screen y 46 and regains full hp, which
		// is its stat 2.
		assertEquals(1, num(e, "getLife"));
		assertEquals(46, phone.get(e, "screenY"));
		phone.until(() -> (Boolean) phone.get(e, "active"));
		assertEquals(num(e, "getStat", 2), num(e, "getHp"));
		assertTrue(walkerX != num(enemy(1), "getX") || walkerY != num(enemy(1), "getY"));
	}

	@Test
	public void skillCardSpendsGoldAndCoolsDownAndWithoutGoldOffersTheExchangeThenResumes() {
		start(0);
		toBattle(0, 0, 0);
		int gold = gold();
		phone.key('9');
		assertEquals(gold - 200, gold());
		assertTrue(phone.getInt("SkillCardManager", "cooldown") > 0);
		assertTrue((Boolean) phone.get(enemy(0), "finished"));
		phone.until(() -> phone.getInt("SkillCardManager", "cooldown") == 0);
		phone.set("GameCanvas", "gold", 10);
		phone.key('1');
		assertEquals(10, gold());
		// Without enough gold, no gold is spent and message 8 is shown before the exchange menu
		// opens.
		assertEquals(8, phone.getInt("BattleScreen", "messageIndex"));
		phone.until(() -> (Boolean) phone.get("BattleScreen", "showMenu"));
		assertTrue((Boolean) phone.get("GameCanvas", "paused"));
		assertEquals(1, phone.getInt("TankGameScreens", "subSelectedIndex"));
		phone.key(Phone.LEFT);
		assertEquals(0, phone.getInt("TankGameScreens", "subSelectedIndex"));
		phone.key(Phone.SELECT);
		assertEquals(33, phone.state());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(5, phone.state());
		assertFalse((Boolean) phone.get("GameCanvas", "paused"));
		int y = num(hero(), "getY");
		phone.hold(Phone.UP, 4);
		// Moving up proves the battle runs again after the exchange screen is left.
		assertTrue(num(hero(), "getY") < y);
	}

	@Test
	public void pauseOffersResumeSoundHelpAndQuit() {
		start(0);
		toBattle(0, 0, 0);
		phone.key(Phone.SOFT_LEFT);
		assertEquals(24, phone.state());
		Object countdown = phone.get("BattleScreen", "countdown");
		phone.frames(20);
		// The countdown must stay the same over 20 frames while the pause menu is open.
		assertEquals(countdown, phone.get("BattleScreen", "countdown"));
		phone.key(Phone.DOWN);
		phone.key(Phone.SELECT);
		assertEquals(9, phone.state());
		phone.key(Phone.SOFT_RIGHT);
		phone.keys(Phone.DOWN, 2);
		phone.key(Phone.SELECT);
		assertEquals(10, phone.state());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(24, phone.state());
		phone.key(Phone.SELECT);
		assertEquals(5, phone.state());
		assertFalse((Boolean) phone.get("GameCanvas", "paused"));
		Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		// Hiding the canvas in battle must open the pause menu by itself.
		phone.call(canvas, "hideNotify");
		phone.frames(2);
		assertEquals(24, phone.state());
		phone.call(canvas, "showNotify");
		phone.key(Phone.UP);
		phone.key(Phone.SELECT);
		phone.waitState(19);
	}

	@Test
	public void winThroughThePortalSettlesUnlocksTheNextMissionAndSaves() {
		start(0);
		toBattle(0, 0, 0);
		airSupport();
		phone.set("BattleScreen", "countdown", (short) 30);
		int gold = gold();
		walkToPortal();
		int[] s = stats();
		// The stored score is s[0] * 3 + s[2] * 500 + s[5], and gold grows by two percent of it.
		assertEquals(s[0] * 3 + s[2] * 500 + s[5], s[6]);
		assertEquals(2, s[7]);
		assertEquals(gold + s[6] * 2 / 100, gold());
		assertEquals(s[6], ((short[]) phone.get("GameCanvas", "scoreRecords"))[0]);
		assertEquals(2, mission(0));
		phone.key(Phone.SELECT);
		assertEquals(0, mission(1));
		assertEquals(1, ((byte[]) phone.get("GameCanvas", "sceneState"))[0]);
		phone.waitState(19);
		gold = gold();
		phone.set("GameCanvas", "gold", 0);
		// Gold is cleared and then reloaded, which proves the settled amount was saved.
		phone.call("GameCanvas", "loadGame");
		assertEquals(gold, gold());
	}

	@Test
	public void topGradeBonusRollAddsGoldAndSaves() {
		start(0);
		toBattle(0, 0, 0);
		airSupport();
		walkToPortal();
		assertEquals(3, phone.getInt("BattleScreen", "grade"));
		phone.key(Phone.SELECT);
		assertEquals(28, phone.state());
		int gold = gold();
		phone.key(Phone.RIGHT);
		phone.key(Phone.SELECT);
		int bonus = phone.getInt("BattleScreen", "bonusPoints");
		// The roll pays one of four amounts, 100 to 250 in steps of 50, and the saved gold must
		// include it.
		assertTrue(bonus == 100 || bonus == 150 || bonus == 200 || bonus == 250);
		assertEquals(gold + bonus, gold());
		phone.key(Phone.SELECT);
		phone.waitState(19);
		phone.set("GameCanvas", "gold", 0);
		phone.call("GameCanvas", "loadGame");
		assertEquals(gold + bonus, gold());
	}

	@Test
	public void lossWhenTheBaseIsDestroyedReturnsToMissionSelect() {
		start(0);
		toBattle(0, 0, 0);
		phone.hold(Phone.DOWN, 6);
		phone.key(Phone.RIGHT);
		Object box = ((Object[]) phone.get("BattleManager", "boxes"))[2];
		Object base = phone.get("BombSprite", "instance");
		// Each shot is followed by three frames, and the loop stops once the state leaves 5 or
		// after 12 shots.
		for (int i = 0; i < 12 && phone.state() == 5; i++) {
			phone.key(Phone.SELECT);
			phone.frames(3);
		}
		assertEquals(13, phone.state());
		assertFalse((Boolean) phone.get(box, "active"));
		assertEquals(0, ((Number) phone.get(base, "hitPoints")).intValue());
		phone.waitState(19);
		// A loss must leave the next mission locked at -1.
		assertEquals(-1, mission(1));
	}

	@Test
	public void clearingTheLastMissionPlaysTheCreditsThenMissionSelect() {
		start(0);
		toOpenedBattle(4, 5, 2);
		assertEquals(89, phone.getInt("GameCanvas", "selectedMission"));
		for (int i = 0; i < 5; i++) {
			phone.call(enemy(i), "setLife", (byte) 1);
		}
		// Each enemy gets one life and the quota is reset, so air support can end the battle.
		phone.set("BattleScreen", "enemyQuota", (byte) 5);
		airSupport();
		Object portal = phone.get("BattleManager", "specialSprite");
		// The hero is placed 24 pixels below the portal, so four steps up reach it.
		phone.call(hero(), "setPosition", num(portal, "getX"), num(portal, "getY") + 24);
		phone.hold(Phone.UP, 4);
		phone.waitState(15);
		phone.key(Phone.SELECT);
		assertTrue((Boolean) phone.get("GameCanvas", "endingUnlocked"));
		// The bonus screen appears only with the top grade, so its two confirmations are
		// conditional.
		if (phone.state() == 28) {
			phone.keys(Phone.SELECT, 2);
		}
		phone.waitState(16);
		// Jumping the scroll forward ends the credits without waiting for the text.
		phone.set("TankGameScreens", "textScroll", 590);
		phone.waitState(19);
		// The ending flag is cleared again once the credits are over.
		assertFalse((Boolean) phone.get("GameCanvas", "endingUnlocked"));
	}

	@Test
	public void damageRollsStayWithinTheCodedBoundsAndNeverHeal() {
		start(0);
		toBattle(0, 0, 0);
		phone.hold(Phone.LEFT, 14);
		phone.key(Phone.UP);
		phone.key('9');
		Object e = enemy(0);
		Object hero = hero();
		int def = num(e, "getStat", 4);
		// Each round resets hp to 999, so the damage can be read as the hp lost to one hit.
		for (int i = 0; i < 8; i++) {
			phone.call(e, "setHp", (short) 999);
			phone.call(e, "setPosition", 12, 186);
			for (int shot = 0; shot < 5 && num(e, "getHp") == 999; shot++) {
				phone.key(Phone.SELECT);
				phone.frames(8);
			}
			int hurt = 999 - num(e, "getHp");
			// Hero damage ranges from (stat 4 - defence) * 9 / 10 up to (stat 8 - defence) * 11 /
			// 10, matching the base attack and the top of the critical roll in attackUnits.
			assertTrue("hero shot " + hurt, hurt >= (num(hero, "getStat", 4) - def) * 9 / 10 && hurt <= (num(hero, "getStat", 8) - def) * 11 / 10);
		}
		phone.until(() -> phone.getInt("SkillCardManager", "cooldown") == 0);
		// The timer card is used again after its cooldown, so the enemy stays still while it is
		// moved for each shot.
		phone.key('9');
		int heroDef = num(hero, "getStat", 5);
		for (int i = 0; i < 4; i++) {
			phone.call(hero, "setEnergy", (short) 200);
			enemyShot(e);
			int hurt = 200 - num(hero, "getEnergy");
			assertTrue("enemy shot " + hurt, hurt >= (num(e, "getStat", 3) - heroDef) * 9 / 10 && hurt <= (num(e, "getStat", 7) - heroDef) * 11 / 10);
		}
		// Defence 500 makes attack minus defence negative, and the floor at 0 must leave energy at
		// 200.
		phone.call(hero, "setStat", 5, (short) 500);
		phone.call(hero, "setEnergy", (short) 200);
		enemyShot(e);
		assertEquals(200, num(hero, "getEnergy"));
	}

	@Test
	public void aKindFourEnemysShellFliesFromItsBarrelAndHurtsTheHero() {
		Object e = frozenEnemy(1, 4);
		phone.call(hero(), "setPosition", num(hero(), "getX") + 24, num(hero(), "getY"));
		phone.call(hero(), "setEnergy", (short) 200);
		// The hero is moved 24 pixels right, and the shell must still hit it.
		enemyShot(e);
		assertTrue(num(hero(), "getEnergy") < 200);
	}

	@Test
	public void aMortarShellFlyingRightTestsTheTilesOfItsLeadingColumn() {
		Object e = frozenEnemy(2, 5);
		// from row 7, column 2 the shell lands on open cells of rows 6-7; box 0 starts row 6
		Object box = phone.get(((Object[]) phone.get("BattleManager", "boxes"))[0], "animator");
		Object action = phone.get(box, "actionIndex");
		phone.call(e, "setCell", 7, 2);
		phone.call(e, "setFacing", (byte) 3);
		phone.call(phone.call(e, "getWeapon"), "attackTarget", e);
		phone.frames(10);
		// An unchanged action means the shell struck no box cell, since such a hit would start the
		// box's phase change.
		assertEquals(action, phone.get(box, "actionIndex"));
	}

	@Test
	public void scoreAndGradeComeFromCountdownLivesAndBonus() {
		start(0);
		toBattle(0, 0, 0);
		// Pausing first keeps the countdown fixed while each case is applied.
		phone.key(Phone.SOFT_LEFT);
		// Each row is countdown, lives, bonus flag, score and grade. The first gives 200 * 3 + 3 *
		// 500 + 1000 = 3100 and grade 3.
		int[][] cases = {{200, 3, 1, 3100, 3}, {100, 1, 0, 800, 1}, {250, 2, 0, 1750, 2}};
		for (int[] c : cases) {
			phone.set("BattleScreen", "countdown", (short) c[0]);
			phone.call(hero(), "setLife", (byte) c[1]);
			phone.set("BattleScreen", "bonusEnabled", c[2] == 1);
			int gold = gold();
			phone.call("BattleScreen", "updateStatistics");
			assertEquals(c[3], stats()[6]);
			assertEquals(c[4], phone.getInt("BattleScreen", "grade"));
			// Gold grows by score * 2 / 100 in each case, so 3100 adds 62.
			assertEquals(gold + c[3] * 2 / 100, gold());
		}
		assertFalse((Boolean) phone.get("BattleScreen", "newRecord"));
		// The record keeps 3100, and later lower scores neither replace it nor set newRecord.
		assertEquals(3100, ((short[]) phone.get("GameCanvas", "scoreRecords"))[0]);
		// The mission state stays 3 even though the later cases grade lower.
		assertEquals(3, mission(0));
	}

	@Test
	public void clearingAChaptersLastMissionOpensTheNextChapter() {
		start(0);
		toBattle(0, 0, 0);
		airSupport();
		walkToPortal();
		// Mission 17 is the last of chapter 0, so clearing it must open mission 18 and scene 1.
		phone.set("GameCanvas", "selectedMission", (byte) 17);
		phone.key(Phone.SELECT);
		assertEquals(0, mission(18));
		assertEquals(0, ((byte[]) phone.get("GameCanvas", "sceneState"))[1]);
		assertEquals(-1, mission(1));
	}

	@Test
	public void aCardIsRefusedBelowItsPriceAndALevelTwoTankPaysHalf() {
		start(6);
		toBattle(0, 0, 0);
		phone.set("GameCanvas", "gold", 22);
		phone.key('1');
		// Gold 22 is one short of this tank's price of 23, so nothing is spent and no cooldown
		// starts.
		assertEquals(22, gold());
		assertEquals(0, phone.getInt("SkillCardManager", "cooldown"));
		phone.until(() -> (Boolean) phone.get("BattleScreen", "showMenu"));
		phone.key(Phone.SELECT);
		assertFalse((Boolean) phone.get("BattleScreen", "showMenu"));
		assertFalse((Boolean) phone.get("GameCanvas", "paused"));
		phone.set("GameCanvas", "gold", 23);
		phone.key('1');
		// Gold 23 pays the full price and leaves 0.
		assertEquals(0, gold());
		assertTrue(phone.getInt("SkillCardManager", "cooldown") > 0);
	}

	@Test
	public void theCountdownAtZeroOrTheLastLifeLostEndsTheBattle() {
		start(0);
		toBattle(0, 0, 0);
		phone.set("BattleScreen", "countdown", (short) 0);
		// A countdown of 0 must reach state 13 and then 19.
		phone.waitState(13);
		phone.waitState(19);
		toMission(0, 0);
		phone.hold(Phone.LEFT, 14);
		// With no lives left and energy 1, any enemy hit that deals damage must end the battle.
		phone.call(hero(), "setLife", (byte) 0);
		phone.call(hero(), "setEnergy", (short) 1);
		enemyShot(enemy(0));
		phone.waitState(13);
		phone.waitState(19);
	}
}
