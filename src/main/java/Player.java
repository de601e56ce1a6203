/**
 * The player character: key presses set flags and move the idle state 0 into walking, rising,
 * attacking or other states. Each tick picks an animation row (startY) and a per-frame offset for
 * the current state. It then calls moveBy, which settles the move against tile passability in
 * Game.mapView and item collisions in stage. Last, it steps the animation with advanceFrame or
 * advanceSequence, and these may chain into a follow-up state when the row's sequence ends. In
 * states 9, 10 and 18, checkHit damages a target. onGround serves as the facing flag: left and key
 * 49 set it true, and moves then use negative x.
 */
public final class Player extends GameObject {

	/**
	 * Static, so constructing another Player replaces the stage every instance uses.
	 */
	public static Game stage;
	public short groundY;
	public static byte charType;
	/**
	 * Written only when idle movement lands on a surface.
	 */
	public static short checkpointX;
	public static short checkpointY;
	public static long lastHitTime;
	public short drawX;
	public short drawY;
	public byte attackTimer;
	public byte attackOffset;
	public byte attackRange;
	private byte climbTicks = 0;
	public int jumpCount = 0;
	public static boolean ready = false;
	/**
	 * One slot per logical key; each press sets one or two slots and the matching release clears
	 * them.
	 */
	public byte[] keyFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public boolean landed = false;

	public Player(Game game, int type) {
		stage = game;
		this.type = (byte) type;
		this.startX = 0;
	}
	 /**
	  * Coordinates come in pairs, so spawnType 2 reads spawnCoords[4] and [5], each scaled by 24.
	  * State 12 makes tick drop the player 10 per tick until y reaches groundY. onGround is true
	  * only for type 9.
	  */
	 public final void spawn(int spawnType) {
	         this.health = 100;
	         Game.bonusEnabled = false;
	         this.onGround= spawnType == 9;
                this.active= false;
                this.state= 12;
                this.x= (short) (GameData.spawnCoords[spawnType *2] * 24);
                this.y= (short) (GameData.spawnCoords[spawnType * 2 + 1] * 24);
                this.groundY= (short) (GameData.landingCoords[spawnType * 2 + 1] * 24);
	 }

	/**
	 * Only states 12, 3, 5 and 1 return to idle here; every other state is left unchanged.
	 */
	private void resetToIdle() {
		if (state == 12 || state == 3 || state == 5 || state == 1) {
			this.changeState(0, 0);
		}
	}

	/**
	 * In canvas state 12 while walking, x shifts with no collision test. Otherwise each state
	 * settles the move its own way, and then x is capped at cameraX+208-width/2 (cameraX 100 and
	 * width 20 give 298). Branches that return early skip that cap.
	 */
	private void moveBy(int dx, int dy) {

		if (MainCanvas.state == 12 && (this.state == 1)) {
			this.x += dx;
		} else {
			this.updateBounds();
			this.lookupFrame();

			switch (state) {
			case 0:
				if (stage.collidesWithItem((x + stage.knockX), (y + stage.reserved), width, height)) {
					y = (short) (stage.knockback + stage.reserved);
					x += dx + stage.knockX;
					resetToIdle();
				} else {
					// isPassable1 false means the spot below is solid: y is truncated to a
					// multiple of 24, so 100+10 = 110 becomes 96. A passable spot starts the fall
					// of state 12.
					if (!Game.mapView.isPassable1(x, y + dy)) {
						this.y = (short) (y + dy);
						this.x = this.x;
						this.y = (short) ((this.y / 24) * 24);
						checkpointX = x;// 记录落地位置
						checkpointY = y;

					} else {
						this.changeState(12, 6);
					}

				}
				break;
			case 3: // jump起跳时

				if (stage.collidesWithItem(this.x + dx, this.y + dy, this.width, this.height)) {
					this.y = stage.knockback;
					this.x += dx;
					this.resetToIdle();

				} else {
					if (!Game.mapView.isPassable1(this.x + dx, this.y + dy)) {
						this.y = (short) ((this.y + dy) / 24 * 24);
						// hitCooldown is the sequence index, so landing ends the rise only after
						// more than five frames have played.
						if (hitCooldown > 5) {
							resetToIdle();
						}
					} else {
						this.y = (short) (this.y + dy);
						this.landed = true;
					}
				}
				break;
			case 6:
				if (!Game.mapView.isPassable1(this.x, this.y + dy)) {
					this.y = (short) (this.y + dy);
				}
				break;

			case 5:
				if (stage.collidesWithItem(x + dx, y + dy, width, height)) {
					this.y = stage.knockback;
					this.x += dx;
					this.resetToIdle();

				} else {
					if (!Game.mapView.isPassable1(x + dx, y + dy)) {
						this.y = (short) (((y + dy) / 24) * 24);
						this.resetToIdle();
					} else {
						// Both probes sit 10 pixels ahead in the facing direction, one just above
						// the feet and one at head height; a blocked wall pushes x back by 10.
						if (Game.mapView.isPassable0(x + (onGround ? -10 : 10), y - 5)
								&& Game.mapView.isPassable0(x + (onGround ? -10 : 10), y - height)) {
							this.x += dx;
							this.y += dy;
							this.landed = true;
						} else {
							this.x -= 10;
							this.resetToIdle();
							return;
						}
					}
				}
				// The early return above skips this ground test.
				if (this.y >= this.groundY) {
					this.active = true;
					MainCanvas.state = 8;
				}
				break;
			case 2:
				if (Game.mapView.isPassable2(this.x, this.y + dy - this.height)) {
					this.y = (short) (this.y + dy);
				}
				break;
			case 4:
				if (Game.mapView.isPassable2(this.x, this.y + dy - this.height)) {
					// At sequence index 0 the position stays put; later frames move along both
					// axes.
					if (this.hitCooldown < 1) {
						this.y = (short) y;
					} else {
						this.x += dx;
						this.y = (short) (this.y + dy);

					}
				}
				break;
			case 16:
				if (Game.mapView.isPassable1(this.x + dx, this.y + dy)) {
					this.changeState(0, 0);
				} else if (stage.collidesWithItem((x + dx), (y + dy), width, height)) {
					y = stage.knockback;
					this.x += dx;
					this.resetToIdle();
				}

				// Probes half a width ahead; if blocked, x snaps to a 24 column, plus 12 when
				// facing right.
				if (!Game.mapView.isPassable0(x + (onGround ? -width : width) / 2, y - 5)) {
					this.x = (short) (((this.x / 24) * 24) + (onGround ? 0 : 12));
					this.changeState(0, 0);
					return;
				} else {
					this.x += dx;
				}
				break;
			case 1:

				if (stage.collidesWithItem(x + dx, y + dy, width, height)) {
					this.y = stage.knockback;
					this.x += dx;
					return;
				} else {
					if (Game.mapView.isPassable1(x + dx, y + dy)) {
						this.x += dx;
						this.changeState(12, 6);
						return;
					} else {
						this.y = (short) (((y + dy) / 24) * 24);

						if (Game.mapView.isPassable0(x + (onGround ? -10 : 10), y - 5)
								&& Game.mapView.isPassable0(x + (onGround ? -10 : 10), y - height)) {
							// With the bonus on, x is held between cameraLimit+width/2 and
							// cameraLimit+viewWidth before dx is added: cameraLimit 60, width 20
							// and x 65 give 70.
							if (Game.bonusEnabled) {
								this.x = (short) Math.max(this.x - (width >> 1), TileMap.cameraLimit);
								this.x = (short) Math.min(this.x + (width >> 1), TileMap.cameraLimit + TileMap.viewWidth);
								this.x += dx;
							} else {
								this.x += dx;
							}
						} else {
							this.changeState(0, 0);
							return;
						}
					}
				}
				break;
			case 12:
				// The tile test below still runs after an item hit, so the y set here can be
				// replaced.
				if (stage.collidesWithItem(x + dx, y + dy, width, height)) {
					this.y = stage.knockback;
					this.resetToIdle();
				}
				if (!Game.mapView.isPassable1(x + dx, y + dy)) {
					this.y = (short) (((y + dy) / 24) * 24);
					this.resetToIdle();
				} else {
					this.x += dx;
					this.y = (short) (this.y + dy);
				}
				break;

			}

			if (MainCanvas.state == 6) {
				this.x = (short) Math.max(this.width / 3, x);
			}

			if (this.x >= TileMap.cameraX + 208 - (this.width / 2)) {
				this.x = (short) (TileMap.cameraX + 208 - (this.width / 2));
			}

		}
	}

	/**
	 * drawX and drawY are zeroed first, so a state not listed draws at 0,0. States 6, 12 once
	 * grounded, and 16 once health drops below 0 break out and set MainCanvas.state to 8.
	 */
	public final void tick() {

		this.updateBounds();
		this.drawY = 0;
		this.drawX = 0;
		switch (this.state) {
		case 0:

			this.startY = 0;
			moveBy(0, 10);
			this.drawX = this.x;
			this.drawY = this.y;

			// Idle frames change only on every eleventh tick.
			if (++this.animIndex > 10) {
				this.animIndex = 0;
				this.advanceFrame(-1, 0);
			}
			return;
		case 1:
			this.startY = 1;
			moveBy(onGround ? -6 : 6, 10);
			this.drawX = this.x;
			this.drawY = this.y;

			this.advanceFrame(-1, -1);

			return;
		case 2:
			this.startY = 4;

			// The offset is keyed by the current frame value; frames beyond 5 keep the last
			// offset. When the row ends, state 3 on row 5 follows.
			switch (this.frameTimer) {
			case 0:
				this.attackOffset = 0;
				break;
			case 1:
				this.attackOffset = 0;
				break;
			case 2:
				this.attackOffset = 15;
				break;
			case 3:
				this.attackOffset = 10;
				break;
			case 4:
				this.attackOffset = 10;
				break;
			case 5:
				this.attackOffset = 5;
				break;
			}
			moveBy(0, 0 - this.attackOffset);
			this.drawX = this.x;
			this.drawY = this.y;
			this.advanceFrame(3, 5);

			return;
		case 3:
			this.startY = 5;

			switch (this.frameTimer) {
			case 0:
				this.attackOffset = 5;
				break;
			case 1:
				this.attackOffset = 10;
				break;
			case 2:
				this.attackOffset = 15;
				break;
			case 3:
				this.attackOffset = 0;
				break;
			case 4:
				this.attackOffset = 0;
				break;
			case 5:
				this.attackOffset = 0;
				break;
			}
			moveBy(0, this.attackOffset);
			this.drawX = this.x;
			this.drawY = this.y;

			// No state is chained here; landing in moveBy returns to idle, and while airborne the
			// index is capped at 2.
			this.advanceSequence(-1, 0, (byte) 2);
			return;
		case 4:
			this.startY = 7;

			switch (this.frameTimer) {
			case 0:
				this.attackRange = 0;
				this.attackOffset = 0;
				break;
			case 1:
				this.attackRange = 15;
				this.attackOffset = 20;
				break;
			case 2:
				this.attackRange = 12;
				this.attackOffset = 18;
				break;
			case 3:
				this.attackRange = 7;
				this.attackOffset = 14;
				break;
			case 4:
				this.attackRange = 7;
				this.attackOffset = 10;
				break;
			case 5:
				this.attackRange = 7;
				this.attackOffset = 10;
				break;
			}
			// Pushes along the facing direction while rising; when the row ends, state 5 on row 8
			// follows.
			moveBy(onGround ? -this.attackRange : this.attackRange, -this.attackOffset);
			this.drawX = this.x;
			this.drawY = this.y;
			this.advanceFrame(5, 8);

			return;
		case 5:
			this.startY = 8;

			switch (this.frameTimer) {
			case 0:
				this.attackRange = 10;
				this.attackOffset = 13;
				break;
			case 1:
				this.attackRange = 8;
				this.attackOffset = 20;
				break;
			case 2:
				this.attackRange = 0;
				this.attackOffset = 0;
				break;
			case 3:
				this.attackRange = 0;
				this.attackOffset = 0;
				break;
			}
			moveBy(onGround ? -this.attackRange : this.attackRange, this.attackOffset);
			this.drawX = this.x;
			this.drawY = this.y;
			// A hold of 0 keeps the index at 0 while airborne, so the first frame repeats until
			// landing.
			this.advanceSequence(-1, 8, (byte) 0);
			return;
		case 6:
			this.startY = 11;
			this.drawX = this.x;
			this.drawY = this.y;
			this.advanceFrame(-1, 11);
			this.animIndex++;
			this.active = true;
			break;

		case 7:
			this.startY = 12;
			this.drawX = this.x;
			this.drawY = this.y;
			this.advanceFrame(3, 5);
			return;
		case 8:
			this.startY = 13;
			this.drawX = this.x;
			this.drawY = this.y;
			// A shield of 45 or more selects the stronger row.
			if (Game.shieldLevel >= 45) {
				this.advanceFrame(10, 15);
			} else {
				this.advanceFrame(9, 14);
			}

			return;
		case 9:
			this.startY = 14;
			this.drawX = this.x;
			this.drawY = this.y;
			this.advanceFrame(0, 0);
			return;
		case 10:
			this.startY = 15;
			this.drawX = this.x;
			this.drawY = this.y;
			this.advanceFrame(0, 15);
			return;
		case 12:
			this.startY = 6;
			this.drawX = this.x;
			this.drawY = this.y;
			moveBy(0, 10);
			this.animIndex++;
			this.advanceFrame(-1, 6);
			if (this.y >= this.groundY) {
				this.active = true;
				break;
			}
			return;
		case 16:
			this.startY = 9;
			this.drawX = this.x;
			this.drawY = this.y;
			moveBy((this.onGround ? 3 : -3), 0);
			this.advanceFrame(0, 0);
			if (this.health < 0) {
				this.active = true;
				Game.companion = null;
				break;
			}
			return;
		case 18:
			this.startY = 2;
			this.drawX = this.x;
			this.drawY = this.y;

			// handleKey resets the counter on each fire press, so idle returns on the fourth tick
			// after the last press.
			if (++this.climbTicks > 3) {
				this.changeState(0, 0);
			}
			this.advanceFrame(-1, 2);
			return;
		default:
			return;
		}

		MainCanvas.state = 8;

	}

	public final void draw() {
		// onGround is passed as the facing flag for drawing.
		GameGraphics.drawFrames(startX, startY, drawX, drawY, this.frameTimer, onGround, GameData.images[5]);
	}

	public final void handleKey(int keycode) {

		switch (keycode) {
		case -5:
		case 53:
			setFlag(4);
			setFlag(9);
			// The checks run in sequence on the updated state: an idle press enters 18, and the
			// state 2 check then fails.
			if (state == 18) {
				climbTicks = 0;
			}
			if (state == 0) {
				changeState(18, 2);
				climbTicks = 0;
			}
			if (state == 2) {
				changeState(7, 12);

				// The shot starts 16 pixels ahead in the facing direction, at half the player's
				// height.
				Game.addProjectile(  this.x + (this.onGround ? -16: 16), this.y
						- this.height / 2, 16, this.onGround ? true : false, 16, 0, 33, 13,
						0, 0, 0, Game.projectiles);
							System.out.println("1111111111111111");
			}
			break;
		case -4: // right
		case 54:
			setFlag(3);
			setFlag(10);
			onGround = false;
			if (state == 0) {
				changeState(1, 1);
			}
			break;
		case -3: // left
		case 52:
			setFlag(2);
			setFlag(8);
			onGround = true;

			if (state == 0) {
				changeState(1, 1);
			}

			break;
		case -2: // down
		case 56:
			setFlag(1);
			setFlag(12);
			break;
		case -1: // up
		case 50:

			setFlag(0);
			setFlag(7);
			if (state == 0) {
				changeState(2, 4);
			}
			break;
		case 49:
			setFlag(5);
			onGround = true;
			if (state == 0) {
				changeState(4, 4);
			}
			break;
		case 51:
			setFlag(7);
			onGround = false;
			if (state == 0) {
				changeState(4, 7);
			}
			break;
		case 55:
			setFlag(11);
			// jumpCount climbs to 3 over three presses; the fourth resets it and sets ready, after
			// which no state change happens while ready stays true.
			if (jumpCount >= 3) {
				jumpCount = 0;
				ready = true;
			} else {
				jumpCount++;
			}
			if (!ready) {
				if (Game.shieldLevel >= 45) {
					if (state == 0) {
						changeState(10, 15);
					}
				} else {
					if (state == 0) {
						changeState(9, 14);
					}
				}
			}

			break;

		}

	}

	public final void checkHit(GameObject attacker, GameObject target) {

		try {
			if (target == null) {
				return;
			}

			// Each box spans center ± width/2. The time is stored for every non-null target,
			// whatever the state.
			int myAttackZoneLeft = attacker.x - (attacker.width / 2);
			int myAttackZoneRight = attacker.x + (attacker.width / 2);

			int enemyAttackZoneLeft = target.x - (target.width / 2);
			int enemyAttackZoneRight = target.x + (target.width / 2);
			lastHitTime = System.currentTimeMillis();
			switch (state) {

			case 10:
			case 9:
				// The test reads as facing left and near the target's right edge, or centres
				// within half the target width, or facing right and near its left edge. Attacker
				// at 100 and target at 85, both 20 wide: |90-(95-10)| = 5 < 10, so it hits if the
				// vertical gap is within 20.
				if ((onGround && (Math.abs(myAttackZoneLeft - (enemyAttackZoneRight - 10)) < (target.width / 2))
						|| (Math.abs(attacker.x - target.x) <= (target.width / 2)
								|| (((!onGround && (Math
										.abs(myAttackZoneRight - (enemyAttackZoneLeft + 10)) < (target.width / 2)))))))

						&& Math.abs(target.y - attacker.y) <= 20
						&& ((target.type != 19) && (target.type != 15))) {

					// A target at zero or below is never damaged again; a survivor goes to state
					// 16 and a defeated one to 6.
					if (target.health > 0) {
						target.health -= 15;
						target.state = (byte) (target.health > 0 ? 16 : 6);
					}
					break;
				}
				break;
			case 18:

				if (onGround) {
					if (Math.abs(myAttackZoneLeft - (enemyAttackZoneRight - 10)) < (target.width / 2)
							|| Math.abs(attacker.x - target.x) <= (target.width / 2)) {
						if (Math.abs(attacker.y - target.y) <= 23) { 
							// the stronger hit wears off after ten seconds
							if (lastHitTime - Game.powerupStart >= 10000) {
								Game.freezeActive = false;
							}
							if (target.type != 19 && target.type != 15) {
								this.applyHit(target);
							}
						}
					}

				} else {
					if ((Math.abs(myAttackZoneRight - (enemyAttackZoneLeft + 10)) < (target.width / 2))
							|| Math.abs(attacker.x - target.x) <= (target.width / 2)) {
						if (Math.abs(attacker.y - target.y) <= 23) {
							if (lastHitTime - Game.powerupStart >= 10000) {
								Game.freezeActive = false;
							}
							if (target.type != 19 && target.type != 15) {
								this.applyHit(target);
							}
						}
					}
				}
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void applyHit(GameObject target) {
		// Damage is 6 while the freeze flag is on, and 3 otherwise.
		if (Game.freezeActive) {
			if (target.health > 0) {
				target.health -= 6;
				target.state = (byte) (target.health > 0 ? 16 : 6);
			}
		} else {
			if (target.health > 0) {
				target.health -= 3;
				target.state = (byte) (target.health > 0 ? 16 : 6);
			}
		}

	}

	private void setFlag(int keyId) {
		this.keyFlags[keyId] = 1;
	}

	private void clearFlag(int keyId) {
		this.keyFlags[keyId] = 0;
	}

	public final void releaseKey(int keycode) {

		switch (keycode) {
		case -5:
		case 53:
			clearFlag(4);
			clearFlag(9);
			break;
		case -4:
		case 54:
			clearFlag(3);
			clearFlag(10);
			break;
		case -3:
		case 52:
			clearFlag(2);
			clearFlag(8);
			break;
		case -2:
		case 56:
			clearFlag(1);
			clearFlag(12);
			break;
		case -1:
		case 50:
			clearFlag(0);
			clearFlag(7);
			break;

		case 49:
			clearFlag(5);
			break;
		case 51:
			clearFlag(7);
			break;
		case 55:
			clearFlag(11);
			break;

		case 57:
			clearFlag(13);
			break;

		default:
			break;
		}
		// Releasing any key ends walking.
		switch (state) {

		case 1:
			this.changeState(0, 0);
			break;
		}
	}

	public final void changeState(int newState, int newStartY) {
		this.animIndex = 0;
		this.hitCooldown = 0;
		this.frameTimer = 0;
		// A negative row keeps the current startY.
		if (newStartY >= 0) {
			this.startY = newStartY;
		}
		this.state = (byte) newState;

	}

	private void updateBounds() {

		short[] w = GameGraphics.getFrameData(this.startX, this.startY, this.frameTimer);
		speedX = w[0];
		this.width = w[2];
		this.height = w[3];
		// Frame entries 0, 2, 3 and 4 feed speed and size. Facing left fills all three timers with
		// speedX; facing right gives speedY plus half width, plus full width, and speedY alone.
		this.speedY = (short) -w[4];

		timers[0] = (short) (onGround ? speedX : speedY + (width / 2));
		timers[1] = (short) (onGround ? speedX : speedY + width);
		timers[2] = onGround ? speedX : speedY;
	}

	private void lookupFrame() {
		GameGraphics.getFrameData(this.startX, this.startY, this.frameTimer);
	}

	private void advanceSequence(int targetState, int targetY, byte framesToHold) {
		if (this.hitCooldown > GameData.frameSequences[this.startX][this.startY].length) {
			this.hitCooldown = 0;
			this.frameTimer = 0;
		}
		// At the end, entry 0 is read and the state may chain. changeState zeroes the index, and
		// the increment below makes it 1, so the next tick starts the new row at entry 1.
		if (this.hitCooldown >= GameData.frameSequences[this.startX][this.startY].length) {
			this.hitCooldown = 0;
			this.frameTimer = GameData.frameSequences[this.startX][this.startY][this.hitCooldown];
			if (targetState != -1) {
				this.changeState(targetState, targetY);
			}
		} else {
			this.frameTimer = GameData.frameSequences[this.startX][this.startY][this.hitCooldown];
		}
		if (this.landed) {
			// While landed, the index becomes min(index+1, hold): with a hold of 2, index 1 gives
			// 2 and index 5 gives 2.
			this.hitCooldown = (byte) ((this.hitCooldown < framesToHold) ? (this.hitCooldown + 1) : framesToHold);
			this.landed = false;
			return;
		}
		this.hitCooldown++;
	}

	private void advanceFrame(int targetState, int targetY) {
		if (this.hitCooldown > GameData.frameSequences[this.startX][this.startY].length) {
			this.hitCooldown = 0;
			this.frameTimer = 0;
		}
		if (this.frameTimer > GameData.frameSequences[this.startX][this.startY].length) {
			this.frameTimer = 0;
		}
		// A nonzero attackTimer ends the row at once and chains to the target state without
		// reading the sequence.
		if (this.attackTimer != 0) {
			this.attackTimer = 0;
			this.hitCooldown = 0;
			this.frameTimer = 0;
			if (targetState != -1) {
				this.changeState(targetState, targetY);
			}
			return;
		}
		if (this.hitCooldown >= GameData.frameSequences[this.startX][this.startY].length) {
			this.hitCooldown = 0;
			this.frameTimer = GameData.frameSequences[this.startX][this.startY][this.hitCooldown];
			if (targetState != -1) {
				this.changeState(targetState, targetY);
			}
		} else {
			this.frameTimer = GameData.frameSequences[this.startX][this.startY][this.hitCooldown];
		}
		this.hitCooldown++;
	}
}
