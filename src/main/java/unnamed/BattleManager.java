/*
 * Holds the battle's sprites in static lists and drives them each frame. load reads a count of
 * sprite records from a stream, builds one actor per type code and files it by type in
 * activeSprites, updateSprites, overlaySprites or the boxes array. It then paints the boxes and
 * obstacles once into the back buffer. update advances the actors and re-sorts activeSprites by Y,
 * and paint draws the layers in a fixed order. reset disposes everything and nulls boxes, so load
 * has to run again before update or reset is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleManager extends Layer {
	/**
	 * Created on the first getInstance call and kept afterwards.
	 */
	private static BattleManager instance = null;

	// 活动精灵列表
	public static Vector activeSprites = new Vector();
	public static Vector updateSprites = new Vector();
	/**
	 * Advanced and drawn before activeSprites; load never adds to it.
	 */
	public static Vector topSprites = new Vector();
	public static Vector effectSprites = new Vector();
	/**
	 * Type 104 records: painted once into the back buffer, not on every frame.
	 */
	private static Vector overlaySprites = new Vector(); // 绘制到背景缓冲中的障碍物

	// 全屏特效
	public static BaseEffectSprite specialSprite = null;

	// 槽位图片：前三个槽位用 frontImage，其余用 backImage
	public static Image frontImage = null;
	public static Image backImage = null;
	// 槽位坐标，-1 表示空
	public static int[][] slotPositions = new int[6][2];

	public static BattleManager getInstance() {
		if (instance == null) {
			instance = new BattleManager();
		}
		return instance;
	}

	/**
	 * Sized to the grid width in load and indexed by a map cell value modulo 100; reset sets it
	 * back to null.
	 */
	public static BoxSprite[] boxes = null;

	/**
	 * 从数据流中读取精灵数据，生成精灵
	 */
	public final void load(DataInputStream dis) {

		// Every box index taken from the map later must be below this length, or that box is not
		// stored.
		boxes = new BoxSprite[SpawnLayer.getGridWidth()];
		int len = slotPositions.length;

		for (int kk = 0; kk < len; kk++) {
			for (int ii = 0; ii < 2; ii++) {
				slotPositions[kk][ii] = -1;
			}
		}
		String aniName;
		short spriteID;
		byte spriteType;
		int action;
		short anchorX;
		short anchorY;

		Actor sprite;
		String data;
		byte status;
		try {
			int count = dis.readShort();
			for (int ii = 0; ii < count; ii++) {

				aniName = dis.readUTF();// 精灵动画名称（.ani）
				spriteID = dis.readShort(); // 精灵ID
				spriteType = dis.readByte(); // 精灵类型值

				status = dis.readByte(); // 初始状态
				// This short is read only to keep the stream aligned; its value is discarded.
				dis.readShort();
				anchorX = dis.readShort();
				anchorY = dis.readShort();

				System.out.println("锚点x: " + anchorX + " 锚点Y: " + anchorY
						+ " aniName: " + aniName + " spriteID: " + spriteID
						+ " 精灵战斗类型: " + spriteType);
				// Codes 102 to 110 except 107 and 108 map to actor classes. An unknown code throws
				// an IOException that the catch below handles, which ends the loop and skips
				// drawBoxesAndOverlay; sprites already filed stay in their lists.
				switch (spriteType) {
				case 103:
					sprite = new BombFlameEffect(spriteType, spriteID);
					break;
				case 104:
					sprite = new Obstacle(spriteType, spriteID);
					break;
				case 105:
					sprite = new BombSprite(spriteType, spriteID);
					break;
				case 106:
					sprite = new Hero(spriteType, spriteID);
					break;
				case 109:
					sprite = new PickupSprite(spriteType, spriteID);
					break;
				case 110:
					sprite = new DecorSprite(spriteType, spriteID);
					break;
				case 102:
					sprite = new BoxSprite(spriteType, spriteID);
					break;
				default:
					System.err.println("未知类型精灵: " + spriteType);
					throw new IOException("未知类型精灵: " + spriteType);
				}
				sprite.setState(status);
				// Action and flip are always read so the following fields stay aligned, but they
				// are applied only to types other than 106, 109 and 110.
				action = dis.readByte();
				byte flip = dis.readByte();
				if (spriteType != 106
						&& spriteType != 109
						&& spriteType != 110) {
					sprite.setAnimation(aniName);
					sprite.setAction((byte) action, flip);

				}
				dis.readInt();
				dis.readBoolean();
				dis.readBoolean();
				dis.readBoolean();
				dis.readBoolean();
				// Stored as health; update adds it to Y as the depth-sort offset.
				short healthVal = dis.readShort();
				dis.readShort();
				dis.readShort();
				dis.readBoolean();
				data = dis.readUTF();
				sprite.health = healthVal;
				sprite.name = aniName;
				sprite.text = data;
				if (sprite.animator != null) {
					sprite.animator.name = aniName;
				}
				// skipData consumes the record's variable-length tail, so the next readUTF starts
				// at the next record.
				skipData(dis);
				if (sprite.animator != null) {
					sprite.setPosX(anchorX, false);
					sprite.setPosY(anchorY, false);
				}

				// Types 103 and 105 go to updateSprites, and a 105 also picks the enemy pattern
				// from its initial state.
				if (spriteType == 103
						|| spriteType == 105) {
					sprite.updateBounds();
					updateSprites.addElement(sprite);

					// 生成敌机
					if (spriteType == 105) {
						EnemyTank.selectPattern(sprite.getState());
					}
				}

				// 箱子按所在格子放入数组
				if (spriteType == 102) {
					// The row uses Y-1, so a Y on an exact multiple of cellHeight falls in the row
					// above. For example, with a cellHeight of 16, Y 32 gives row 1 and Y 33 gives
					// row 2.
					int column = sprite.getX() / unnamed.GameUtils.cellWidth;
					int row = (sprite.getY() - 1) / unnamed.GameUtils.cellHeight;
					int cellValue = SpawnLayer.getCell(row, column);
					// The cell value's last two digits are the box slot; for example, cell value
					// 305 gives slot 5.
					int index = cellValue % 100;

					if (index >= boxes.length) {
						System.err.println("索引越界");
						new Exception("索引越界");
					} else {
						boxes[index] = (BoxSprite) sprite;
					}
				} else {
					// Types 106, 109 and 110 are disposed as soon as they are built and kept in no
					// list; every other non-box type ends up in activeSprites.
					if (spriteType == 104) { // 障碍物单独绘制到背景中
						overlaySprites.addElement(sprite);
					} else if (spriteType == 106) {
						sprite.dispose(); // 战斗主角对象不使用，直接释放
					} else {
						// 拾取物和装饰物不放在活动精灵列表中
						if (spriteType == 109
								|| spriteType == 110) {
							sprite.dispose();
						} else {
							activeSprites.addElement(sprite);
						}
					}
				}
				sprite.screenX = anchorX;
				sprite.screenY = anchorY;
			}
			// Runs once, after all records are read, so boxes and obstacles are baked into the
			// background.
			drawBoxesAndOverlay();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Slots that hold no box are skipped, as update skips them.
	 */
	public static void drawBoxesAndOverlay() {
		// 已经完全加载，开始在背景中绘制精灵
		Graphics g = TankGameScreens.backBuffer.getGraphics();
		// Rendering goes into the back buffer's Graphics rather than the frame's, and paint never
		// draws boxes or obstacles itself.
		int len = boxes.length;

		for (int ii = 0; ii < len; ii++) {
			if (boxes[ii] != null && boxes[ii].isActive()) {
				boxes[ii].render(g);

			}
		}

		// 绘制地形阻挡
		Actor actor = null;
		int size = overlaySprites.size();

		for (int ii = 0; ii < size; ii++) {

			actor = (Actor) overlaySprites.elementAt(ii);

			actor.render(g);
		}

		actor = null;

	}

	/**
	 * Called by BoxSprite on every phase change. The tile under the box is redrawn first to erase
	 * the old image, then the box is drawn over it only while active, so an inactive box leaves
	 * just the tile.
	 */
	public static void drawBox(BoxSprite box) {
		// 在背景中重绘箱子所在的格子
		Graphics g = TankGameScreens.backBuffer.getGraphics();
		int row = box.getRow() - 1;
		int col = box.getCol();
		TileLayer.getInstance().drawTile(g, row, col);
		if (box.isActive()) {
			box.render(g);
		}
	}

	public final void paint(Graphics g) {

		Actor actor = null;
		int ii, size;
		// The player's own effect is drawn first, so every sprite appears above it.
		if (BattleScreen.player.isActive()) {
			BattleScreen.player.selfEffect.draw(g, BattleScreen.player.getX(),
					BattleScreen.player.getY());
		}
		size = topSprites.size();

		for (ii = 0; ii < size; ii++) {
			actor = (Actor) topSprites.elementAt(ii);
			actor.render(g);
		}

		// 全屏特效
		if (specialSprite != null) {
			specialSprite.render(g);
		}

		// 先绘制非子弹精灵，再绘制子弹
		size = activeSprites.size();
		for (ii = 0; ii < size; ii++) {
			actor = (Actor) activeSprites.elementAt(ii);
			if (!actor.animator.name.equals("tank-effect-c-bullet.ani")) {
				actor.render(g);
			}
		}
		size = activeSprites.size();
		for (int i = 0; i < size; ++i) {
			actor = (Actor) activeSprites.elementAt(i);
			if (actor.animator.name.equals("tank-effect-c-bullet.ani")) {
				if (actor.getY() < unnamed.GameUtils.screenHeight)
					actor.render(g);
			}
		}
		// 绘制槽位图片
		int length = slotPositions.length;
		// Slot images are drawn above the actors but under effectSprites.
		for (int i = 0; i < length; i++) {

			if (slotPositions[i][0] != -1) {

				if (i < 3) {
					if (BattleManager.frontImage != null) {
						g.drawImage(BattleManager.frontImage,
								slotPositions[i][0], slotPositions[i][1],
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					if (BattleManager.backImage != null) {
						g.drawImage(BattleManager.backImage,
								slotPositions[i][0], slotPositions[i][1],
								Graphics.TOP | Graphics.LEFT);
					}
				}

			}
		}

		// 绘制特效
		size = effectSprites.size();
		for (ii = 0; ii < size; ii++) {
			actor = (Actor) effectSprites.elementAt(ii);

			// Effects at or below screenHeight are not drawn, though update still advances them.
			if (actor.getY() < unnamed.GameUtils.screenHeight) {
				actor.render(g);
			}

		}

		actor = null;
	}

	public final void update() {

		int ii, jj;
		int size;
		// The size is taken before advancing, so elements appended during this pass are not
		// advanced or sorted this frame.
		size = activeSprites.size();
		Actor actor = null;
		if (BattleScreen.player.isActive()) {
			BattleScreen.player.selfEffect.nextFrame();
		}
		for (ii = 0; ii < size; ii++) {
			actor = (Actor) activeSprites.elementAt(ii);
			actor.advance();
		}

		// 按Y坐标排序（子弹不参与）
		for (jj = 0; jj < size; jj++) {

			for (ii = jj + 1; ii < size; ii++) {

				// Both elements are fetched again on each inner step, because a swap can change
				// what sits at jj.
				Actor sprite = (Actor) activeSprites.elementAt(jj);
				Actor nextSprite = (Actor) activeSprites.elementAt(ii);

				if (sprite.isActive() && nextSprite.isActive()
						&& !sprite.animator.name.equals("tank-effect-c-bullet.ani")
						&& !nextSprite.animator.name.equals("tank-effect-c-bullet.ani")) {

					short offset = sprite.health;
					short nextOffset = nextSprite.health;

					if (sprite.savedState == -100) {
						offset = 0;
					}

					if (nextSprite.savedState == -100) {
						nextOffset = 0;
					}

					if (sprite.getY() + offset > nextSprite.getY() + nextOffset) {
						activeSprites.setElementAt(sprite, ii);
						activeSprites.setElementAt(nextSprite, jj);
					}
				}
			}
		}

		int length = boxes.length;
		// boxes must be non-null here, so update needs a prior load; empty slots only log a
		// message.
		for (int i = 0; i < length; i++) {

			if (null == boxes[i]) {
				System.out.println("当前箱子[" + i + "]为空");
			} else
				boxes[i].advance();

		}

		size = topSprites.size();
		for (ii = 0; ii < size; ii++) {
			actor = (Actor) topSprites.elementAt(ii);
			actor.advance();
		}

		size = effectSprites.size();
		for (ii = 0; ii < size; ii++) {
			actor = (Actor) effectSprites.elementAt(ii);
			actor.advance();
		}

		// 全屏特效
		if (specialSprite != null) {
			specialSprite.advance();
		}

		actor = null;
	}

	/**
	 * Box slots that load never filled, and a specialSprite that no map cell set, are skipped.
	 */
	public final void reset() {
		int ii;
		int size;
		Actor sprite = null;
		size = activeSprites.size();
		for (ii = 0; ii < size; ii++) {
			sprite = (Actor) activeSprites.elementAt(ii);
			sprite.dispose();
		}
		activeSprites.removeAllElements();

		size = updateSprites.size();
		for (ii = 0; ii < size; ii++) {
			sprite = (Actor) updateSprites.elementAt(ii);
			sprite.dispose();
		}
		updateSprites.removeAllElements();

		size = topSprites.size();
		for (ii = 0; ii < size; ii++) {
			sprite = (Actor) topSprites.elementAt(ii);
			sprite.dispose();
		}
		topSprites.removeAllElements();

		size = effectSprites.size();
		for (ii = 0; ii < size; ii++) {
			sprite = (Actor) effectSprites.elementAt(ii);
			sprite.dispose();
		}
		effectSprites.removeAllElements();

		size = overlaySprites.size();
		for (ii = 0; ii < size; ii++) {
			sprite = (Actor) overlaySprites.elementAt(ii);
			sprite.dispose();
		}
		overlaySprites.removeAllElements();

		// boxes must be non-null here as well, so calling reset twice without a load in between
		// fails.
		int length = boxes.length;
		for (int i = 0; i < length; i++) {

			if (boxes[i] != null) {
				boxes[i].dispose();
			}
		}
		boxes = null;

		if (specialSprite != null) {
			specialSprite.dispose();
		}

		specialSprite = null;
		frontImage = null;
		backImage = null;
		// Clearing the slots keeps paint from drawing stale images after a reset.
		int len = slotPositions.length;
		for (int kk = 0; kk < len; kk++) {
			for (int ii2 = 0; ii2 < 2; ii2++) {
				slotPositions[kk][ii2] = -1;
			}
		}
		sprite = null;
	}

	// 跳过精灵的附加数据
	private static void skipData(DataInputStream dis) {
		try {
			dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.readByte();
			dis.readByte();

			short groupCount = dis.readShort();
			for (int ii = 0; ii < groupCount; ii++) {
				dis.readShort();
			}

			short ptrNumber = dis.readShort();
			for (int ii = 0; ii < ptrNumber; ii++) {
				short actionID = dis.readShort();
				if (actionID < 0) {
					continue;
				}
				dis.readShort();
				byte actionCount = dis.readByte();
				for (int jj = 0; jj < actionCount; jj++) {
					dis.readUTF();
					dis.readUTF();
					dis.readUTF();
					byte flags = dis.readByte();
					if (actionID == 1000 && flags == 2) {
						System.err.println("到这就要出问题!");
					}
				}
			}
		} catch (Exception e) {
		}

	}
}
