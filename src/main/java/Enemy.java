/**
 * A map hazard built from one row of level data by loadAttributes. Each update refreshes the hit
 * box from the current frame, steps the frame script, and then runs the behaviour of its kind.
 * Kinds 8, 9, 13 and 14 wait for the player to touch them and then drop. Kind 10 swings along both
 * axes, kind 12 swings vertically, and kind 11 drains the player's health while touched.
 */
public final class Enemy {

	/**
	 * Copied from entries 2 and 3 of the current frame data, and passed to rectsOverlap where the
	 * player's width and height go.
	 */
	public short hitX;
	public short hitY;

	public byte kind;
	public byte mode;
	public short x;
	public short y;
	public byte frame;
	public byte velocityX;
	public byte velocityY;
	public byte direction;
	public byte frameLimit;
	public int drawState;
	public int subState;
	public int frameValue;
	/**
	 * The fall delay for kinds 8, 9, 13 and 14 and the damage interval for kind 11; setState does
	 * not reset it.
	 */
	public int moveCount = 0;
	public int scriptIndex;

	/**
	 * Entry 1 is not read. An ss[2] of 3 gives x = 3*24+12 = 84, and an ss[3] of 5 gives y = 120.
	 */
	public final void loadAttributes(short[] ss) {
		kind = (byte) ss[0];
		x = (short) (ss[2] * 24 + 12);
		// 怪物类型，X坐标，Y坐标，帧数索引，移动距离dx，移动距离dy，移动方向，移动参考帧。
		y = (short) (ss[3] * 24);
		frame = (byte) ss[4];
		velocityX = (byte) ss[5];
		velocityY = (byte) ss[6];
		direction = (byte) ss[7];
		frameLimit = (byte) ss[8];
	}

	public final void render() {
		GameGraphics.drawFrames(this.drawState, this.subState, x, y, (byte) this.frameValue, true, GameData.images[5]);
	}

	/**
	 * refreshBounds and advanceScript run before drawState is set below, so they use the value
	 * from the previous tick, which is 0 on the first.
	 */
	public final void update() {
		this.refreshBounds();
		this.advanceScript();
		switch (kind) {
		case 8:
		case 9:
		case 13:
		case 14:
			this.drawState = kind;
			this.subState = 0;
			switch (mode) {
			case 0:
				if (GameGraphics.rectsOverlap(this.x, this.y, hitX, hitY, Game.player.x, Game.player.y,
						Game.player.width, Game.player.height)) {
					this.setState(1, 0);
				}
				break;
			case 1:
				// starts falling a few ticks after being triggered
				if (++moveCount > 7) {
					this.y += this.velocityY;
				}
				break;
			}
			break;
		case 10:
			this.drawState = this.kind;
			this.subState = 0;
			switch (this.mode) {
			case 0:
				if (GameGraphics.rectsOverlap(x, y, hitX, hitY, Game.player.x, Game.player.y, Game.player.width,
						Game.player.height)) {
					this.setState(1, 0);
				}
				break;
			case 1:
				// moves back and forth, reversing every frameLimit steps
				if (this.frame == this.frameLimit) {
					this.direction *= -1;
					this.frame = 0;
				}
				this.x += (this.velocityX * this.direction);
				this.y += (this.velocityY * this.direction);
				this.frame++;
				break;
			default:
				break;
			}
			break;
		case 11:
			this.drawState = this.kind;
			this.subState = 0;
			// hurts the player every few ticks while touching
			if (GameGraphics.rectsOverlap(x, y, hitX, hitY, Game.player.x, Game.player.y, Game.player.width,
					Game.player.height)) {
				// Two health points go on every seventh tick of overlap; the count is kept, not
				// cleared, while apart.
				if (++moveCount > 6) {
					moveCount = 0;
					Game.player.state = 16;
					Game.player.health -= 2;
				}
			}
			break;
		case 12:
			this.drawState = this.kind;
			this.subState = 0;
			switch (this.mode) {
			case 0:
				if (GameGraphics.rectsOverlap(x, y, hitX, hitY, Game.player.x, Game.player.y, Game.player.width,
						Game.player.height)) {

					this.setState(1, 0);
				}
				break;
			case 1:
				if (this.frame == this.frameLimit) {
					this.direction *= -1;
					this.frame = 0;
				}
				this.y += this.velocityY * this.direction;
				this.frame++;
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private final void refreshBounds() {
		short[] ss = GameGraphics.getFrameData(this.drawState, this.subState, this.frameValue);
		this.hitX = ss[2];
		this.hitY = ss[3];
	}

	private void setState(int newMode, int newSub) {
		this.scriptIndex = 0;
		this.frameValue = 0;
		this.mode = (byte) newMode;
		this.subState = (byte) newSub;
	}

	private void advanceScript() {

		// Reaching the end sets frameValue to 0 and leaves the index at 1, so a length-3 sequence
		// plays entries 0, 1, 2, then 0, 1, 2 by index, skipping entry 0 after the first pass.
		if (this.scriptIndex == GameData.frameSequences[this.drawState][this.subState].length) {
			this.scriptIndex = 0;
			this.frameValue = 0;
		} else {
			this.frameValue = GameData.frameSequences[this.drawState][this.subState][this.scriptIndex];
		}
		this.scriptIndex++;
	}
}
