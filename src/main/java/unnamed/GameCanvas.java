/*
 * Runs the game as a full-screen J2ME canvas driven by a state byte: the thread started by
 * startGameLoop calls run, which each frame commits key input, advances the logic of the current
 * state, repaints through paint (which draws by the same state) and sleeps to keep about 80 ms per
 * frame. Screens change through changeState, which records the state being left. The loading state
 * 3 reads that previous state to pick which multi-frame load sequence to step through. Player
 * progress sits in static fields shared with other classes and is written to and read from one
 * record of the "save.dat" record store.
 */
package unnamed;

import base.MIDletLAN;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set by the constructor; the loop uses it only to end the application when it reaches state
	 * 12.
	 */
	private static MIDletLAN midlet = null;
	public static boolean    saveRequested;
	/**
	 * Its single slot holds the time the current logo was shown. It starts at 0, so the first logo
	 * check in state 2 passes on the first frame.
	 */
	private       long[]     logoTimer;
	/**
	 * When false, key presses and releases are dropped before they reach KeyFlags.
	 */
	private static boolean   inputEnabled = true;
	/**
	 * Current screen id, which picks the branch in both run and paint; -1 is the sound prompt
	 * shown first.
	 */
	private static byte      state = 0;
	/**
	 * changeState sets this to the state being left. State 3 reads it to choose a load sequence,
	 * and state 9 reads it to return to the pause screen.
	 */
	private static byte      previousState = 0;
	public static int        animationFrame = 0;
	public static boolean    paused = false;
	public static boolean    firstGame = true;
	private Image            logoImage = null;
	public static int        score = 0;
	/**
	 * Starting gold, which resetGame restores.
	 */
	public static int        gold = 80000;
	/**
	 * Each row is {type, buy state}.
	 */
	private static byte[][]  tankBuyState = new byte[][]{
			{0, 0}, {3, 0}, {6, 0}, {1, 0}, {4, 0}, {7, 0}, {2, 0}, {5, 0}, {8, 0}, {9, 0}
	};
	/**
	 * There are ten rows. resetGame clears every buy state to 0, and selectTank writes 2 for the
	 * chosen tank and 1 for others. saveGame stores each row as two raw bytes.
	 */
	public static final byte tankStateCount = (byte) tankBuyState.length;
	public static boolean    endingUnlocked = false;
	public static byte       bonusCount = 0;
	public static byte       selectedChapter = 0;
	/**
	 * Passed to loadLevel at step 90 of the battle load, and set back to 0 when a battle sequence
	 * returns to mission select.
	 */
	public static byte       selectedMission = 0;
	/**
	 * One byte per scene. On a first game resetMissionState sets every entry to -1 and the first
	 * to 0.
	 */
	public static byte[]     sceneState = new byte[5];
	/**
	 * One byte per mission for 90 missions, indexed by level in setMissionState and
	 * getMissionState, with the same -1 and 0 initialisation as the scenes.
	 */
	public static byte[]     missionState = new byte[90];
	/**
	 * One short per mission. It is saved as 90 shorts at the end of the record and cleared by
	 * resetGame.
	 */
	public static short[]    scoreRecords = new short[90];
	/**
	 * Index of the next logo in state 2: 0 and 1 load logo images, and 2 means the last logo is
	 * showing.
	 */
	private       byte       logoIndex = 0;
	/**
	 * run keeps looping only while the running thread equals this field, so setting it to null
	 * ends the loop.
	 */
	private static Thread    thread = null;
	/**
	 * Holds the frame's start time, then is overwritten with the time the frame took, which sizes
	 * the sleep.
	 */
	private static long   frameStart = 0L;
	private static long   frameTime = 0L;
	private        long   lastTick = 0L;
	private        long   lastFrameStart = 0L;
	private        byte   pendingState = 0;
	private        long   tickCounter = 0L;
	private        long   resumeTick = 0L;
	/**
	 * Progress of the current load sequence. Each frame of state 3 steps it once, the loading text
	 * shows it as a percentage, and it goes back to 0 when a sequence finishes.
	 */
	private static short loadStep = 0;
	/**
	 * Rows read from missionInfo.dat: column 0 holds a numeric mission id and column 1 its name.
	 * The field stays null until step 92 of the initial load.
	 */
	private static String[][] missionInfo = null;

	/**
	 * The battle load started from state 21 or 32 empties both caches at its first step.
	 */
	public static Hashtable imageCache = new Hashtable();
	public static Hashtable soundCache = new Hashtable();
	/**
	 * Shared music player; the sound prompt and the sound menu set its disabled flag.
	 */
	public static final MidiPlayer soundPlayer = new MidiPlayer();
	public static String statusText = "";
	/**
	 * Percentage shown by state 34's loading text, kept apart from loadStep.
	 */
	public static int loadPercent = 0;
	public static int loadTicks = 0;
	public static int loadDataCount = 0;
	public static String[] soundNames = new String[8];
	public static String[] textNames = new String[8];

	public GameCanvas(MIDletLAN midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		// Layout uses a fixed 240 by 320 screen whatever the device size.
		GameUtils.screenWidth = 240;
		GameUtils.screenHeight = 320;
		// Starts in the sound prompt state -1; this also runs changeState's resets and screen
		// loading before the first frame.
		changeState((byte) -1);
		logoTimer = new long[1];
		// The font loads only when FontLoader is not yet loaded, and a read failure is printed
		// while construction continues.
		if (!FontLoader.loaded) {
			try {
				FontLoader.loadFont("/systemData/Font12.dat");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only on a first game, so progress restored from a save whose firstGame is false is
	 * kept. The initial load calls it at step 90, after loadGame has restored firstGame.
	 */
	private static void resetMissionState() {
		if (firstGame) {
			int len = missionState.length;
			for (int i = 0; i < len; i++) {
				missionState[i] = -1;
			}
			missionState[0] = 0;
			len = sceneState.length;
			for (int i = 0; i < len; i++) {
				sceneState[i] = -1;
			}
			sceneState[0] = 0;
		}
	}

	/**
	 * 设置关卡状态
	 */
	public static void setMissionState(int level, byte state) {
		if (level >= missionState.length) {
			new Exception("关卡ID越界");
		}
		missionState[level] = state;
	}

	/**
	 * 获取关卡状态
	 */
	public static byte getMissionState(int level) {
		if (level >= missionState.length) {
			new Exception("关卡ID越界");
		}
		return missionState[level];
	}

	/**
	 * Every transition resets the animation frame and the menu cursor and scroll fields, releases
	 * tutorial and current screen resources, loads the new screen's resources and clears keys.
	 * Clearing the keys stops a key still held from the old screen from reaching the new one.
	 */
	public static void changeState(byte newState) {
		previousState = state;
		state = newState;
		animationFrame = 0;
		TankGameScreens.selectedIndex = 0;
		TankGameScreens.pageOffset = 0;
		TankGameScreens.scrollOffset = 0;
		TankGameScreens.scrollPage = 0;
		Tutorial.release();
		TankGameScreens.releaseScreen();
		TankGameScreens.loadScreen();
		KeyFlags.clearKeys();
		// Entering the sound menu while sound is off puts the cursor on the second option, 关闭,
		// matching the current setting.
		if (9 == newState && soundPlayer.disabled) {
			TankGameScreens.selectedIndex = 1;
		}
	}

	public static byte getState() {
		return state;
	}

	public static byte getPreviousState() {
		return previousState;
	}

	public static void setTankState(int index, byte value) {
		tankBuyState[index][1] = value;
	}

	public static byte getTankState(int index) {
		return tankBuyState[index][1];
	}

	/**
	 * Returns column 0 of the table; for example index 3 gives type 1, following the table order.
	 */
	public static byte getTankType(int index) {
		return tankBuyState[index][0];
	}

	/**
	 * Marks row index among rows 0 to 2 with 2 and the other two of those rows with 1, then marks
	 * row index + 3 with 1. For example, selectTank(1) gives rows 0 and 2 the value 1, row 1 the
	 * value 2 and row 4 (type 4) the value 1, while rows 3 and 5 to 9 keep their states.
	 */
	public static void selectTank(int index) {
		for (int i = 0; i < 3; i++) {
			if (i == index) {
				tankBuyState[i][1] = 2;
			} else {
				tankBuyState[i][1] = 1;
			}
		}
		tankBuyState[index + 3][1] = 1;
	}

	protected final void keyPressed(int keyCode) {
		// Key code -10 is ignored on both press and release.
		if (-10 == keyCode) {
			return;
		}
		if (inputEnabled) {
			// Keys are only recorded here; run calls KeyFlags.commitKeys at the start of each
			// frame, before any state logic reads them.
			KeyFlags.pressKey(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		if (-10 == keyCode) {
			return;
		}
		if (inputEnabled) {
			KeyFlags.releaseKey(keyCode);
		}
	}

	/**
	 * When the canvas is hidden during play (state 5), the game moves to the pause screen 24.
	 * showNotify only clears paused and keys, so the player comes back to that pause screen. Both
	 * methods clear keys so none stays held across the interruption.
	 */
	public final void hideNotify() {
		paused = true;
		if (state == 5) {
			changeState((byte) 24);
		}
		KeyFlags.clearKeys();
	}

	protected final void showNotify() {
		paused = false;
		KeyFlags.clearKeys();
	}

	public static void clearScreen(Graphics g, int color) {
		// The clip is reset to the whole screen before the black fill, so a clip left by earlier
		// drawing cannot limit the clear.
		g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
	}

	protected final void paint(Graphics g) {
		clearScreen(g, 0);
		g.setFont(GameUtils.font);
		// States with no case here, or an empty one, show only the black background.
		switch (state) {
			case -1:
				g.setColor(0);
				g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
				GameUtils.setTextColors(2474941, -1);
				GameUtils.drawText(g, "是否开启声音？", GameUtils.screenWidth >> 1, (GameUtils.screenHeight >> 1) - 20, 17);
				// The yes and no labels sit at the bottom-left and bottom-right corners, at y =
				// 320 - 12 - 2 = 306.
				GameUtils.drawText(g, "是", 0, GameUtils.screenHeight - 12 - 2, 0);
				GameUtils.drawText(g, "否", GameUtils.screenWidth - 12, GameUtils.screenHeight - 12 - 2, 0);
				break;
			case 1:
				break;
			case 2:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
				if (logoImage != null) {
					// Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen
					// midpoint.
					g.drawImage(logoImage, GameUtils.screenWidth >> 1, GameUtils.screenHeight >> 1, 3);
				}
				break;
			case 3:
				GameUtils.setTextColors(358557, -1);
				// Anchor 17 is HCENTER | TOP; the percentage is loadStep, which the state 3
				// sequences raise to 100.
				GameUtils.drawText(g, "读取中......" + loadStep + "%", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 40, 17);
				break;
			case 4:
				TankGameScreens.paintMainMenu(g);
				break;
			case 5:
			case 13:
			case 14:
				// In tutorial phase 9 the battle states draw the overlay instead of the normal
				// battle view, and run makes the same choice for updates.
				if (Tutorial.getPhase() == 9) {
					BattleScreen.getInstance().renderOverlay(g);
					break;
				}
				BattleScreen.getInstance().render(g);
				break;
			case 7:
				break;
			case 8:
				TankGameScreens.paintRanking(g);
				break;
			case 9:
				drawSoundMenu(g);
				break;
			case 10:
				TankGameScreens.paintHelp(g);
				break;
			case 11:
				TankGameScreens.paintBackground(g);
				break;
			case 12:
			case 23:
			case 25:
			case 26:
			case 27:
			default:
				break;
			case 15:
				TankGameScreens.paintSettlement(g);
				break;
			case 16:
				TankGameScreens.paintCredits(g);
				break;
			case 17:
				TankGameScreens.paintTankSelect(g);
				break;
			case 18:
				TankGameScreens.paintSceneSelect(g);
				break;
			case 19:
				TankGameScreens.paintMissionSelect(g);
				break;
			case 20:
				TankGameScreens.paintTankShop(g);
				break;
			case 21:
				TankGameScreens.paintSkillShop(g);
				break;
			case 22:
				TankGameScreens.paintMissionInfo(g);
				break;
			case 24:
				TankGameScreens.paintPause(g);
				break;
			case 28:
				TankGameScreens.paintBonusRoll(g);
				break;
			case 29:
				break;
			case 30:
				drawSoundMenu(g);
				break;
			case 31:
				TankGameScreens.paintCommentary(g);
				break;
			case 32:
				TankGameScreens.paintPrepare(g);
				break;
			case 33:
				TankGameScreens.paintGift(g);
				break;
			case 34:
				GameUtils.setTextColors(358557, -1);
				GameUtils.drawText(g, "读取中......" + loadPercent + "%", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 40, 17);
		}
	}

	private static void drawSoundMenu(Graphics g) {
		TankGameScreens.drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		GameUtils.setTextColors(2474941, -1);
		GameUtils.drawText(g, "声音设置", GameUtils.screenWidth >> 1, (GameUtils.screenHeight >> 1) - 60, 17);
		GameUtils.drawText(g, "开启", 80, GameUtils.screenHeight >> 1, 0);
		GameUtils.drawText(g, "关闭", GameUtils.screenWidth - 12 - 90, GameUtils.screenHeight >> 1, 0);
		// The border follows selectedIndex: for index 0 it sits at x = 73, around 开启 drawn at 80.
		// For index 1 it sits at 73 + 60 = 133, around 关闭 drawn at 240 - 12 - 90 = 138.
		TankGameScreens.drawPulseBorder(g, 73 + TankGameScreens.selectedIndex * 60, 156, 36, 25);
	}

	/**
	 * Restores new-game values: firstGame true, score 0, gold 80000, and every buy state and score
	 * record 0. resetMissionState then runs because firstGame is true, and skill cards and the
	 * tutorial are reset. Nothing is written to the record store here.
	 */
	public static void resetGame() {
		firstGame = true;
		score = 0;
		gold = 80000;
		int len = tankBuyState.length;
		for (int i = 0; i < len; i++) {
			tankBuyState[i][1] = 0;
		}
		len = scoreRecords.length;
		for (int i = 0; i < len; i++) {
			scoreRecords[i] = 0;
		}
		bonusCount = 0;
		resetMissionState();
		SkillCardManager.resetTables();
		Tutorial.reset();
	}

	/**
	 * Serializes progress into one byte array stored as the single record of save.dat, creating
	 * the store if needed. The order is firstGame, score, gold and moneySpent as ints, then max
	 * level and hero index as bytes. Ten 2-byte tank rows, 5 scene bytes and 90 mission bytes
	 * follow, then the skill card data, tutorial data and 90 score shorts. loadGame must read in
	 * exactly this order.
	 */
	public static void saveGame() {
		RecordStore rs = null;
		DataOutputStream dataOutputStream = null;
		ByteArrayOutputStream outputStream = null;
		/*字节流*/
		byte[] buf;
		try {
			rs = RecordStore.openRecordStore("save.dat", true);
			outputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.writeBoolean(firstGame);
			dataOutputStream.writeInt(score);
			dataOutputStream.writeInt(gold);
			dataOutputStream.writeInt(GameState.moneySpent);
			dataOutputStream.writeByte(HeroTank.getMaxLevel());
			dataOutputStream.writeByte(HeroTank.getHeroIndex());
			int len = tankBuyState.length;
			for (int i = 0; i < len; i++) {
				dataOutputStream.write(tankBuyState[i]);
			}
			dataOutputStream.write(sceneState);
			dataOutputStream.write(missionState);
			SkillCardManager.getInstance().save(dataOutputStream);
			SkillCardManager.getInstance().saveLevels(dataOutputStream);
			Tutorial.save(dataOutputStream);
			len = scoreRecords.length;
			for (int i = 0; i < len; i++) {
				dataOutputStream.writeShort(scoreRecords[i]);
			}
			buf = outputStream.toByteArray();
			// The first save adds a record, which a new store numbers 1. Later saves overwrite
			// record 1 in place, so the store keeps one record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(buf, 0, buf.length);
				System.out.println("rs.getNumRecords()==" + rs.getNumRecords());
			} else {
				rs.setRecord(1, buf, 0, buf.length);
				System.out.println("存档替换,rs.getNumRecords()==" + rs.getNumRecords());
			}
			outputStream.close();
			dataOutputStream.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached whether or not the save succeeded; the prints below dump the values in memory
		// rather than what was stored.
		System.out.println("==save done!==");

		/*查看存储内容*/
		System.out.println("isFirstGame==" + firstGame);
		System.out.println("score==" + score);
		System.out.println("Gold==" + gold);
		System.out.println("玩家消费金额==" + GameState.moneySpent);
		System.out.println("坦克的生命上限==" + HeroTank.getMaxLevel());
		System.out.println("当前使用的坦克ID==" + HeroTank.getHeroIndex());
		System.out.println("--tankBuyState--");
		int len = tankBuyState.length;
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < tankBuyState[i].length; j++) {
				System.out.print("**" + tankBuyState[i][j]);
			}
			System.out.println();
		}
		System.out.println("--sceneState--");
		len = sceneState.length;
		for (int i = 0; i < len; i++) {
			System.out.print("**" + sceneState[i]);
		}
		System.out.println();
		System.out.println("--missionState--");
		len = missionState.length;
		for (int i = 0; i < len; i++) {
			System.out.print("**" + missionState[i]);
		}
		System.out.println();
		System.out.println("--MaxMission--");
		len = SkillCardManager.slotOrder.length;
		for (int i = 0; i < len; i++) {
			System.out.print("**" + SkillCardManager.slotOrder[i]);
		}
		System.out.println();
		System.out.println("--passiveCardList--");
		len = SkillCardManager.cardLevels.length;
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < SkillCardManager.cardLevels[i].length; j++) {
				System.out.print("**" + SkillCardManager.cardLevels[i][j]);
			}
			System.out.println();
		}
	}

	/**
	 * Reads the record written by saveGame back into the statics in the same order. Opening with
	 * create set to false throws when save.dat does not exist; the exception is printed and every
	 * field keeps its default, as on a first run. An empty store is closed and left the same way.
	 */
	private static void loadGame() {
		RecordStore rs = null;
		DataInputStream inputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			rs = RecordStore.openRecordStore("save.dat", false);
			System.out.println("rs.getNumRecords()==" + rs.getNumRecords());

			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				System.out.println("==no save!==");
				return;
			}
			/*读取游戏进度*/
			byteArrayInputStream = new ByteArrayInputStream(rs.getRecord(1));
			inputStream = new DataInputStream(byteArrayInputStream);
			firstGame = inputStream.readBoolean();
			score = inputStream.readInt();
			gold = inputStream.readInt();
			GameState.moneySpent = inputStream.readInt();
			HeroTank.setMaxLevel(inputStream.readByte());
			HeroTank.setHeroIndex(inputStream.readByte());
			int len = tankBuyState.length;
			for (int i = 0; i < len; i++) {
				inputStream.read(tankBuyState[i]);
			}
			inputStream.read(sceneState);
			inputStream.read(missionState);
			// Skill card data is read straight into SkillCardManager.slotOrder, one byte per
			// entry, then into each cardLevels row as raw bytes. This layout must match what
			// SkillCardManager.save and saveLevels write.
			len = SkillCardManager.slotOrder.length;
			for (int i = 0; i < len; i++) {
				SkillCardManager.slotOrder[i] = inputStream.readByte();
			}
			len = SkillCardManager.cardLevels.length;
			for (int i = 0; i < len; i++) {
				inputStream.read(SkillCardManager.cardLevels[i]);
			}
			Tutorial.load(inputStream);
			len = scoreRecords.length;
			for (int i = 0; i < len; i++) {
				scoreRecords[i] = inputStream.readShort();
			}
			inputStream.close();
			byteArrayInputStream.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached whether or not a save was read; the prints dump the current values.
		System.out.println("==load done!==");

		/*查看读入内容*/
		System.out.println("isFirstGame==" + firstGame);
		System.out.println("score==" + score);
		System.out.println("Gold==" + gold);
		System.out.println("玩家消费金额==" + GameState.moneySpent);
		System.out.println("坦克的生命上限==" + HeroTank.getMaxLevel());
		System.out.println("当前使用的坦克ID==" + HeroTank.getHeroIndex());
		System.out.println("--tankBuyState--");
		int len = tankBuyState.length;
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < tankBuyState[i].length; j++) {
				System.out.print("**" + tankBuyState[i][j]);
			}
			System.out.println();
		}
		System.out.println("--sceneState--");
		len = sceneState.length;
		for (int i = 0; i < len; i++) {
			System.out.print("**" + sceneState[i]);
		}
		System.out.println();
		System.out.println("--missionState--");
		len = missionState.length;
		for (int i = 0; i < len; i++) {
			System.out.print("**" + missionState[i]);
		}
		System.out.println();
		System.out.println("--activeCardList--");
		len = SkillCardManager.slotOrder.length;
		for (int i = 0; i < len; i++) {
			System.out.print("**" + SkillCardManager.slotOrder[i]);
		}
		System.out.println();
		System.out.println("--passiveCardList--");
		len = SkillCardManager.cardLevels.length;
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < SkillCardManager.cardLevels[i].length; j++) {
				System.out.print("**" + SkillCardManager.cardLevels[i][j]);
			}
			System.out.println();
		}
	}

	/**
	 * Searches missionInfo row by row for the numeric id in column 0 and returns the row index, or
	 * -1 if none matches. missionInfo must be loaded at step 92 of the initial load before any
	 * call, and a non-numeric id cell makes Integer.parseInt throw NumberFormatException.
	 */
	public static short findMissionIndex(short missionId) {
		for (short i = 0; i < missionInfo.length; i++) {
			if (Integer.parseInt(missionInfo[i][0]) == missionId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Uses the same search as findMissionIndex but returns the name column, or an empty string
	 * when no row matches.
	 */
	public static String getMissionName(short missionId) {
		String name = "";
		for (short i = 0; i < missionInfo.length; i++) {
			if (Integer.parseInt(missionInfo[i][0]) == missionId) {
				name = missionInfo[i][1];
				break;
			}
		}
		return name;
	}

	/**
	 * Creates a thread on this canvas only when the field is null, otherwise reuses the stored
	 * one.
	 */
	public final void startGameLoop() {
		if (thread == null) {
			thread = new Thread(this);
		}
		thread.start();
	}

	public final void run() {
		// The loop runs while this thread is the registered one, so stopGameLoop takes effect at
		// the next frame check.
		while (Thread.currentThread() == thread) {
			frameStart = System.currentTimeMillis();
			lastFrameStart = frameStart;
			KeyFlags.commitKeys();
			switch (state) {
				case -1:
					if (KeyFlags.isPressed(KeyFlags.keyBit5)) {
						soundPlayer.disabled = false;
						changeState((byte) 2);
					} else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
						soundPlayer.disabled = true;
						changeState((byte) 2);
					}
					break;
				case 1:
					break;
				case 2:
					// Each logo stays up for the delay chosen by the next logo's index. logoTimer
					// starts at 0, so logo_0 loads on the first frame and logoIndex becomes 1.
					// After 1000 ms logo_1 loads and logoIndex becomes 2. After 3000 ms more the
					// logo is dropped and loading state 3 begins.
					int delay = logoIndex == 0 ? 1000 : logoIndex == 1 ? 1000 : 3000;
					int cur = 0;
					if (logoTimer[cur] + delay <= System.currentTimeMillis()) {
						logoTimer[cur] = 0;
						cur = 1;
					} else {
						cur = 0;
					}
					if (cur != 0) {
						if (logoIndex < 2) {
							logoTimer[0] = System.currentTimeMillis();
							logoImage = GameUtils.loadImage("/ui/logo_" + logoIndex + ".png");
							logoIndex++;
						} else {
							logoImage = null;
							logoIndex = 0;
							changeState((byte) 3);
						}
					}
					break;
				case 3:
					// The load sequence depends on the state that entered 3. Each frame does at
					// most one step and raises loadStep, so the on-screen percentage moves between
					// heavy steps; steps with no work only advance the count.
					switch (previousState) {
						// The initial load, entered after the logos (2) or through state 34, reads
						// skill card data and the save, then loads common images, role data,
						// mission state initialisation and the mission table. It ends in the main
						// menu 4.
						case 2:
						case 34:
							switch (loadStep) {
								case 0:
									// loadGame runs after loadData, so the saved slotOrder and
									// cardLevels values are the ones left in SkillCardManager.
									SkillCardManager.getInstance().loadData();
									loadGame();
									loadStep = 10;
									break;
								case 10:
									loadStep = 20;
									break;
								case 20:
									loadStep = 30;
									break;
								case 30:
									loadStep = 40;
									break;
								case 40:
									loadStep = 50;
									break;
								case 50:
									loadStep = 65;
									break;
								case 65:
									loadStep = 70;
									break;
								case 70:
									TankGameScreens.loadCommonImages();
									loadStep = 80;
									break;
								case 80:
									BattleScreen.getInstance().loadRoleData();
									loadStep = 90;
									break;
								case 90:
									resetMissionState();
									loadStep = 92;
									break;
								case 92:
									missionInfo = GameUtils.loadStringTable("/systemData/missionInfo.dat");
									loadStep = 94;
									break;
								case 94:
									loadStep = 96;
									break;
								case 96:
									loadStep = 98;
									break;
								case 98:
									loadStep = 100;
									break;
								case 100:
									changeState((byte) 4);
									loadStep = 0;
									break;
							}
							break;
						// Leaving a battle, settlement, credits, pause or bonus screen clears
						// battle effects, caches and skill cards, releases battle images and
						// reloads common images. The sequence then opens mission select 19.
						case 13:
						case 15:
						case 16:
						case 24:
						case 28:
							switch (loadStep) {
								case 0:
									BattleEffects.timeEffectShowing = false;
									BattleEffects.bombing = false;
									BattleScreen.messageIndex = -1;
									BattleScreen.objectCache.clear();
									BattleScreen.spriteCache.clear();
									BattleEffects.reset();
									loadStep = 10;
									break;
								case 10:
									loadStep = 20;
									break;
								case 20:
									loadStep = 30;
									break;
								case 30:
									SkillCardManager.getInstance().reset();
									loadStep = 40;
									break;
								case 40:
									selectedMission = 0;
									BattleScreen.getInstance().reset();
									loadStep = 50;
									break;
								case 50:
									BattleScreen.showMenu = false;
									paused = false;
									BattleScreen.releaseImages();
									loadStep = 60;
									break;
								case 60:
									TankGameScreens.loadCommonImages();
									loadStep = 70;
									break;
								case 70:
									loadStep = 80;
									break;
								case 80:
									loadStep = 90;
									break;
								case 90:
									loadStep = 92;
									break;
								case 92:
									loadStep = 94;
									break;
								case 94:
									loadStep = 96;
									break;
								case 96:
									loadStep = 98;
									break;
								case 98:
									loadStep = 100;
									break;
								case 100:
									System.gc();
									changeState((byte) 19);
									if (Tutorial.getPhase() != 5) {
										TankGameScreens.pageOffset = 0;
										TankGameScreens.scrollPage = 0;
										selectedMission = 0;
										TankGameScreens.selectedIndex = 0;
									}
									loadStep = 0;
									break;
							}
							break;
						// Entering a battle from the skill shop 21 or the prepare screen 32
						// empties the image and sound caches and loads the level at step 90. Card
						// lists are built and deck effects applied at step 92, then battle state 5
						// starts.
						case 21:
						case 32:
							switch (loadStep) {
								case 0:
									imageCache.clear();
									soundCache.clear();
									loadStep = 10;
									break;
								case 10:
									loadStep = 20;
									break;
								case 20:
									loadStep = 30;
									break;
								case 30:
									loadStep = 40;
									break;
								case 40:
									loadStep = 50;
									break;
								case 50:
									loadStep = 60;
									break;
								case 60:
									loadStep = 70;
									break;
								case 70:
									loadStep = 80;
									break;
								case 80:
									loadStep = 90;
									break;
								case 90:
									// Tutorial phase 9 loads a preset level instead of
									// selectedMission. paint and update also switch to the overlay
									// path in that phase.
									if (Tutorial.getPhase() == 9) {
										BattleScreen.getInstance().loadPresetLevel();
									} else {
										BattleScreen.getInstance().loadLevel(selectedMission);
									}
									loadStep = 92;
									break;
								case 92:
									SkillCardManager.getInstance().buildCardLists();
									SkillCardManager.getInstance().applyDeckEffects();
									loadStep = 94;
									break;
								case 94:
									loadStep = 96;
									break;
								case 96:
									loadStep = 98;
									break;
								case 98:
									loadStep = 100;
									break;
								case 100:
									System.gc();
									changeState((byte) 5);
									loadStep = 0;
									break;
							}
							break;
					}
					break;
				case 4:
					TankGameScreens.updateMainMenu();
					break;
				case 5:
				case 13:
				case 14:
					if (Tutorial.getPhase() == 9) {
						BattleScreen.getInstance().updateOverlay();
					} else {
						BattleScreen.getInstance().update();
					}
					break;
				case 6:
				case 7:
				case 23:
				case 25:
				case 26:
				case 27:
				case 29:
				default:
					break;
				case 8:
					TankGameScreens.updateRanking();
					break;
				case 9:
					// Either key of a pair picks an option. The first pair turns sound on and
					// restarts the current music with its loop count. The second turns sound off
					// and releases the player, printing any MediaException.
					if (KeyFlags.isPressed(KeyFlags.keyBit2 | KeyFlags.keyBit11)) {
						TankGameScreens.selectedIndex = 0;
						soundPlayer.disabled = false;
						soundPlayer.play(soundPlayer.musicId, soundPlayer.loopCount);
					}
					if (KeyFlags.isPressed(KeyFlags.keyBit3 | KeyFlags.keyBit13)) {
						TankGameScreens.selectedIndex = 1;
						soundPlayer.disabled = true;
						try {
							soundPlayer.release();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}
					// keyBit6 leaves the menu. If the menu was opened from pause (previousState
					// 24), it returns to the pause screen and sets paused again; otherwise it goes
					// to the main menu.
					if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
						if (previousState == 24) {
							changeState((byte) 24);
							paused = true;
						} else {
							changeState((byte) 4);
						}
					}
					break;
				case 10:
					TankGameScreens.updateHelp();
					break;
				case 11:
					if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
						changeState((byte) 4);
					}
					break;
				case 12:
					// State 12 ends the application through the MIDlet.
					midlet.destroyApp(true);
					break;
				case 15:
					TankGameScreens.updateSettlement();
					break;
				case 16:
					TankGameScreens.updateCredits();
					break;
				case 17:
					TankGameScreens.updateTankSelect();
					break;
				case 18:
					TankGameScreens.updateSceneSelect();
					break;
				case 19:
					TankGameScreens.updateMissionSelect();
					break;
				case 20:
					TankGameScreens.updateTankShop();
					break;
				case 21:
					TankGameScreens.updateSkillShop();
					break;
				case 22:
					TankGameScreens.updateMissionInfo();
					break;
				case 24:
					TankGameScreens.updatePause();
					break;
				case 28:
					TankGameScreens.updateBonusRoll();
					break;
				case 31:
					TankGameScreens.updateCommentary();
					break;
				case 32:
					TankGameScreens.updatePrepare();
					break;
				case 33:
					TankGameScreens.updateGift();
					break;
				case 34:
					// State 34 moves straight to 3, so previousState becomes 34 and the initial
					// load sequence runs again.
					changeState((byte) 3);
					break;
			}
			// serviceRepaints blocks until paint has finished, so the measured frame time covers
			// drawing as well as logic.
			repaint();
			serviceRepaints();
			// animationFrame++ yields the old value v and stores v + 1, and the assignment keeps v
			// + 1 unless v was above 360. The counter therefore runs from 0 to 361, and is set to
			// 0 when v is 361.
			animationFrame = animationFrame++ > 360 ? 0 : animationFrame;
			// frameStart now holds how long update and paint took, and the thread sleeps the rest
			// of an 80 ms frame. For example, 30 ms of work gives a 50 ms sleep, and a frame of 80
			// ms or more gets no sleep.
			frameStart = System.currentTimeMillis() - frameStart;
			if (80L > frameStart) {
				try {
					Thread.sleep(80L - frameStart);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clearing the field makes run's loop condition false, so the loop exits after the frame in
	 * progress; a later startGameLoop then creates a new thread.
	 */
	public final synchronized void stopGameLoop() {
		thread = null;
	}
}
