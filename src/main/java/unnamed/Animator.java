/*
 * Plays frame animations for one sprite from SpriteData shared through BattleScreen.spriteCache:
 * groupIndex gives each action its first and past-last absolute frame, anchors holds three shorts
 * per frame whose third is the hold time, and partIndex and boxData list each frame's image
 * pieces. The owner calls nextFrame once per tick, which holds each frame for its hold plus one
 * ticks and wraps at the end of the action; play totals those ticks into actionDuration for
 * Actor.advance to count down. posX and posY are the draw anchor.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Animator {

	public SpriteData data;
	// 当前动作
	public int actionIndex;
	// 当前动作的动作帧
	public int frameIndex;
	// 一个动作是否循环了
	public boolean cycled;
	// 当前帧的播放时间是否已播完
	private boolean exhausted;
	// 动画延迟计数器
	private short tickCounter;
	// 当前动作的帧数量
	private int frameCount;
	private int loopCount;
	// 当前帧已经经过的时间
	private int tickInFrame;
	// 方向
	public int flip;
	public String name;
	public int absoluteFrame;
	public int posX;
	public int posY;
	/**
	 * Reused by every findFrame call, so callers holding the returned array see it change.
	 */
	private short[] frameCache;
	public int actionDuration;
	public int nextAction;
	public int nextFlip;

	public Animator() {
		this.data = null;
		this.actionIndex = 0;
		this.frameIndex = 0;
		this.cycled = false;
		this.exhausted = false;
		this.tickCounter = 0;
		this.frameCount = 0;
		this.loopCount = 0;
		this.tickInFrame = 0;
		this.flip = 0;
		this.name = null;
		this.absoluteFrame = 0;
		this.posX = 0;
		this.posY = 0;
		this.frameCache = new short[6];
		this.actionDuration = 0;
		this.nextAction = 0;
		this.nextFlip = 0;
	}

	private void setData(SpriteData data) {

		this.data = null;

		// 直接替换数据
		this.data = data;

		// 先调用setAction,设置第一个动作
		this.setAction(0, 0);

		this.loopCount = 0;

	}

	/**
	 * Action a owns groupIndex[2a] and groupIndex[2a+1]; with groupIndex {0,4,4,10}, action 1 has
	 * 6 frames starting at absolute frame 4. An out-of-range action only logs and keeps the
	 * previous action, direction and frame.
	 */
	public final void setAction(int action, int direction) {

		if ((action >= this.getActionCount()) || (action < 0)) {

			System.err.println("[" + this.name + "] 这个精灵   动作  设置  的状态  超出精灵  状态个数   [" + action + "大于动作总数"
					+ this.getActionCount() + "]");

			return;
		}

		// 设置动作ID
		this.actionIndex = action;

		// 设置方向
		this.flip = direction;

		// 设置这个动作帧数量
		int index = this.actionIndex << 1;

		// 计算这个精灵当前动作的动作帧数量
		this.frameCount = this.data.groupIndex[index + 1] - this.data.groupIndex[index];

		// 设置帧经过时间
		this.setFrame(0);

	}

	// 设置当前帧为这一帧,不需要循环了
	private void setFrame(int frame) {

		// 设置第几帧
		this.frameIndex = frame;

		// 这帧经过了多少时间
		this.tickInFrame = 0;

		// 计算绝对帧索引
		this.absoluteFrame = this.data.groupIndex[this.actionIndex << 1] + this.frameIndex;

	}

	// 返回动作数量（每个动作在索引表中占两项）
	private int getActionCount() {
		// Two entries per action, so an odd trailing entry is ignored.
		return (this.data.groupIndex.length >> 1);
	}

	// 增加一个游戏时间,动画延迟计时
	public final boolean advanceTick() {

		//如果帧还没播完
		if (this.tickInFrame < this.data.anchors[(this.absoluteFrame) * 3 + 2])
		{
			//需要播放下面
			this.tickInFrame++;//帧播放时间一直累加
			// With a hold of 2, tickInFrame goes 0 to 1 to 2 over two calls returning true, and
			// the third returns false, so the frame shows for hold plus one ticks.
			this.exhausted = false;//当前帧的动作帧时间还没播完
			return true;//需要模型不播放帧
		}
		
		//如果帧播放时间已经播完了
		this.exhausted = true;//当前帧的动作帧时间已经播完
		return false;//需要模型播放帧
	}


	/**
	 * Does nothing until advanceTick reports the current frame's hold used up; cycled is then true
	 * only on the tick that wraps back to frame 0.
	 */
	public final void nextFrame()
	{
		//需要播放帧则不播放帧
		if (this.advanceTick())
		{
			return;
		}
		
		//设置循环标记
		this.cycled = false;

		//如果帧已经播完
		if (this.frameIndex >= (this.frameCount - 1))
		{
			this.cycled = true;//动作已循环一次
			// -1 makes the following setFrame(frameIndex + 1) land on frame 0.
			this.frameIndex = -1;
		}

		//然后逻辑强制切换到下一帧再执行
		this.setFrame(this.frameIndex + 1);
	}

	/**
	 * Counts only calls made while the last advanceTick found the hold used up, returns true each
	 * time that count reaches interval and restarts from 0; an interval of 0 or less returns true
	 * on every call.
	 */
	public final boolean hasElapsed(int interval)
	{
		if (this.exhausted){this.tickCounter++;}
        if (tickCounter >= interval) {
            tickCounter = 0;
            return true;
        }
        return false;
	}


	public final short[] findFrame(int index)
	{
		// pointData holds six-short records; the first whose fifth short equals index is copied
		// into frameCache, else null is returned.
		int length = this.data.pointData.length/6;
		for (int i = 0; i < length; i++)
		{
			if ((this.data.pointData[i*6 + 4]) == index)
			{
				this.frameCache[0] = this.data.pointData[i*6 + 0];
				this.frameCache[1] = this.data.pointData[i*6 + 1];
				this.frameCache[2] = this.data.pointData[i*6 + 2];
				this.frameCache[3] = this.data.pointData[i*6 + 3];
				this.frameCache[4] = this.data.pointData[i*6 + 4];
				this.frameCache[5] = this.data.pointData[i*6 + 5];
				return this.frameCache;
			}
		}

		return null;
	}


	public final void draw(Graphics g, int x, int y)
	{
		// Four partIndex entries per frame, the first two giving the range of nine-short boxData
		// records for its parts.
		short partStart = data.partIndex[(this.absoluteFrame) << 2];
        short partEnd = data.partIndex[((this.absoluteFrame) << 2) + 1];

        // Parts are drawn from last to first, so earlier parts end up on top.
        for (int i = partEnd - 1; i >= partStart; --i) {
            int base = i * 9;
            short srcX = data.boxData[base];
            short srcY = data.boxData[base + 1];
            short width = data.boxData[base + 2];
            short height = data.boxData[base + 3];
            int offsetX = data.boxData[base + 4];
            int offsetY = data.boxData[base + 5];
            short imageIdx = data.boxData[base + 6];
            short flipFlags = data.boxData[base + 7];
            short type = data.boxData[base + 8];

            // Values are MIDP Sprite transforms: 0 none, 2 mirror, 1 mirror with 180 rotation (a
            // vertical flip), 3 rotation by 180.
            int direction = 0;
            if (flipFlags == 1) {
                direction = 2;
            } else if (flipFlags == 2) {
                direction = 1;
            }

            // A whole-sprite horizontal flip swaps none and mirror, turns a vertical flip into a
            // 180 rotation and mirrors the offset about the anchor: offsetX 3 with width 10
            // becomes -13, covering -13 to -3.
            if (flip == 1) {
                if (direction == 0) {
                    direction = 2;
                } else if (direction == 2) {
                    direction = 0;
                } else if (direction == 1) {
                    direction = 3;
                }
                offsetX = -offsetX - width;
            } else if (flip == 2) {
                if (direction == 0) {
                    direction = 1;
                } else if (direction == 1) {
                    direction = 0;
                } else if (direction == 2) {
                    direction = 3;
                }
                offsetY = -offsetY - height;
            }

            // Only parts with a negative type are drawn; anchor 0 places the region's top-left
            // corner at the offset point.
            if (type < 0) {
                g.drawRegion(data.images[imageIdx], srcX, srcY, width, height, direction, offsetX + x, offsetY + y, 0);
            }
        }
	}


	/**
	 * Loads sprite data once per name into the shared cache and wraps it in a new animator at
	 * action 0, direction 0 and position 0,0; the byte argument is not read, and a failed load
	 * returns null without caching.
	 */
	public static Animator load(String name, byte unused)
	{
		Hashtable table = BattleScreen.spriteCache;
		SpriteData data = (SpriteData)table.get(name);
		if (data == null)
		{
			data = SpriteData.load(name, (byte)0);
			if (data == null)
			{
				System.err.println("创建ani数据加载出错");
				return null;
			}

			table.put(name, data);
		}

		// 创建一个Animator数据,参考下上面的setData
		Animator animator = new Animator();
		animator.setData(data);

		return animator;
	}


	/**
	 * Same cache path as load, but resets the given animator in place and keeps its position; anim
	 * must not be null.
	 */
	public static Animator loadInto(String name, byte unused, Animator anim)
	{
		// 载入一个新动画文件，覆盖-修改原动画
		Hashtable table = BattleScreen.spriteCache;
		SpriteData data = (SpriteData)table.get(name);
		if (data == null)
		{
			data = SpriteData.load(name, (byte)0);
			if (data == null)
			{
				System.err.println("更改动画形象ani数据加载出错");
				return null;
			}

			table.put(name, data);
		}

		anim.setData(data);
		return anim;
	}


	/**
	 * Sums hold plus one over the action's frames, then multiplies by repeat: holds {0,2,1} give
	 * 1+3+2 = 6 ticks. nextFlip keeps the flip from before this call.
	 */
	public final void play(int action, int repeat, int nextAction, int direction)
	{
		// 播放指定动作，播完 actionDuration 后切换到 nextAction
		this.nextAction = nextAction;
		this.nextFlip = this.flip;

		this.setAction(action, direction);

		this.actionDuration = 0;
		int index = this.actionIndex << 1;
		for (int i = this.data.groupIndex[index]; i < this.data.groupIndex[index + 1]; i++)
		{
			int hold = this.data.anchors[i*3 + 2];
			this.actionDuration += ((hold == 0) ? 1 : (hold+1));
		}

		this.actionDuration *= repeat;
	}

	/**
	 * Only this Animator's reference is dropped: the SpriteData is cached and shared by every
	 * Animator loaded under the same name.
	 */
	public final void release()
	{
		this.data = null;
	}
}
