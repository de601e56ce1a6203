/*
 * Runs the actors placed by spawn records. spawn reads a record and a stats row and picks an
 * opening state. Each updateLogic call then refreshes the frame box and runs the step method
 * chosen by kind, which reacts to LevelScreen.player. A per-kind switch then sets the animation
 * row, applies motion through move and steps frames through advanceFrame, which can hand over to a
 * next state when a row ends. State 15 marks a finished actor that updateLogic and render skip,
 * and state 14 holds the death sequence for kinds that track health. Static fields share flags
 * with LevelScreen and between instances, and the stored LevelScreen receives spawn records for
 * puffs, summons and the type 22 actor.
 */
import java.util.Random;

public final class Player3 extends Actor {

    /**
     * Set only by the first constructor call. Because it is static, every instance sends its puff,
     * summon and type 22 spawn records through the same LevelScreen.
     */
    public static LevelScreen game;
    /**
     * Cleared when a type 8 or 9 actor spawns, and set again on every tick that such an actor
     * holds its last death frame.
     */
    public static boolean bossDefeated = false;
    /**
     * Overwritten with the wall-clock time at the start of each updateLogic call that is not
     * skipped, then compared with LevelScreen.effectStartTime to end the freeze after 10 seconds.
     */
    public static long startTime;
    /**
     * Types 21 and 23 set this on every tick of their state 14 and reset hintIndex to 0 at the
     * same time.
     */
    public static boolean showHint = false;
    public static int hintIndex = 0;
    /**
     * Used only by type 3. stepRunner recomputes it while the player is within 100 px, and while
     * it is true each tick of state 8 also subtracts 5 from y.
     */
    private boolean nearGround = false;
    /**
     * stepTrapper sets this when its box meets the player's raised box and freezeActive is off.
     * This class only ever sets it to true.
     */
    public static boolean playerStunned = false;
    public static int stunTicks = 0;
    /**
     * Per-instance flag for types 8 and 9. When set, the next decision in hover state 46 goes to
     * state 50 for type 8 and to state 48 for type 9. Type 8 tests retreating before this flag,
     * and type 9 tests this flag first.
     */
    private boolean inHitRange = false;
    /**
     * Per-instance flag for types 8 and 9. When set, hover state 46 leads into attack state 24 and
     * volleyCount is raised.
     */
    private boolean retreating = false;
    /**
     * Used only by type 9. Set when a volley ends outside stage 3, so the next decision in state
     * 46 enters counterattack state 49, and state 49 clears it again.
     */
    private boolean didFlip = false;
    /**
     * Type 8 adds one per attack it starts. Type 9 adds one per tick it waits in state 46 with
     * retreating set. State 24 resets it once it exceeds 1, and for type 9 only outside stage 3.
     */
    private int volleyCount = 0;
    /**
     * stepFlyer reads this to choose between arming volleys and arming a summon, and to stop
     * resending the summon record. A type 1 actor clears it when its death finishes.
     */
    public static boolean summonedActive = false;
    /**
     * stepFlyer checks this before each attempt to send the type 22 spawn record. It is only read
     * in this class.
     */
    public static boolean villagerSpawned = false;

    /**
     * Only the first LevelScreen passed in is kept. Because game is static, later instances keep
     * using it even if they are built with a different level.
     */
    public Player3(LevelScreen level) {
        if (game == null) {
            game = level;
        }

    }

    /**
     * Reads a spawn record: [0] is the type, [2] and [3] are the tile column and row, and [4] is
     * the range in pixels. Tiles are 24 px, so column 5 gives x = 120. The short cast wraps
     * columns above 1365. homeX/homeY keep the start as the home the actor snaps back to. animSet
     * reuses the type as the animation set index.
     */
    private final void readSpawnRow(short[] data) {
        this.kind = (byte) data[0];
        this.x = (short) (data[2] * 24);
        this.y = (short) (data[3] * 24);
        // patrolRange also scales the wake and strike distances of type 17 in stepTurtle, not only
        // the patrol edges.
        this.patrolRange = data[4];
        this.homeX = this.x;
        this.homeY = this.y;
        this.animSet = (byte) data[0];
    }

    /**
     * Copies facingLeft, health and walkStep from the row whose column 0 matches the type. With no
     * break, the last matching row wins. With no match, the fields are left as they were. A 0 in
     * column 1 sets facingLeft, which makes the actor face toward smaller x.
     */
    private final void applyStats(short[][] stats) {
        int rows = stats.length;

        // Example: with rows {3, 0, 40, 4} and {3, 1, 60, 2}, a type 3 actor ends facing right
        // with health 60 and walkStep 2, taken from the second row.
        for (int row = 0; row < rows; ++row) {
            if (this.kind == stats[row][0]) {
                this.facingLeft = stats[row][1] == 0;
                this.health = stats[row][2];
                this.walkStep = (byte) stats[row][3];
            }
        }

    }

    /**
     * readSpawnRow must run first, because the stats lookup keys on the kind it sets. The
     * switch then picks the opening state per type. Unlisted types keep their current state.
     */
    public final void spawn(short[] data) {
        this.readSpawnRow(data);
        this.applyStats(Config.enemyStats);
        // Types 1 and 2 open in waiting state 37 and type 5 opens in waiting state 36. The other
        // listed types open idle in state 0.
        switch (this.kind) {
            case 1:
                this.state = 37;
                // Frame value 6 is the frame that updateLogic forces in state 37 for type 1, so
                // the very first draw already shows that pose.
                this.frameValue = 6;
                return;
            case 2:
                this.state = 37;
                return;
            case 3:
            case 4:
                this.state = 0;
                return;
            case 5:
                this.state = 36;
                return;
            case 6:
            case 7:
                this.state = 0;
                return;
            case 8:
            case 9:
                // Types 8 and 9 reset the shared bossDefeated flag on spawn, then fall through to
                // take state 0 like the types below.
                bossDefeated = false;
                // falls through
            case 17:
            case 21:
            case 22:
            case 23:
                this.state = 0;
                return;
            default:
                return;
        }
    }

    private void maybeDropLoot() {
        // The remainder of nextInt() by 80 lies in −79 to 79, so its absolute value lies in 0 to
        // 79.
        int roll = Math.abs(new Random().nextInt() % 80);
        // Rolls 0–5 give type 0, 6–8 type 1, 9 type 2, 10–13 type 3, 14–16 type 4, 17 type 5 and
        // 18–21 type 6. Rolls of 22 and above map to 7, which drops nothing. For example, a roll
        // of 12 gives type 3.
        int pickupType = roll > 21 ? 7
                : roll <= 5 ? 0 : roll <= 8 ? 1 : roll <= 9 ? 2 : roll <= 13 ? 3 : roll <= 16 ? 4 : roll <= 17 ? 5 : 6;

        switch (pickupType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // The pickup takes the actor's current position and frame size, with 25 and 0
                // passed as fixed arguments around the chosen type.
                LevelScreen.addPickup((short) 25, (short) pickupType, (short) 0, this.x, this.y, this.width, this.height, LevelScreen.pickups);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts animation for a new state by clearing animTimer, frameIndex and frameValue, and a
     * negative animation keeps the current row. When a step method calls this, the updateLogic
     * case for the new state runs afterwards on the same tick and reassigns animRow, so the row
     * given here only lasts for states that case does not set.
     */
    private void setState(int newState, int animation) {
        this.animTimer = 0;
        this.frameIndex = 0;
        this.frameValue = 0;
        if (animation >= 0) {
            this.animRow = animation;
        }

        this.state = (byte) newState;
    }

    /**
     * Refreshes size and offsets from the current frame. probeOffsets[2] is the x offset used by
     * the hit tests. It comes from frame[0] when flipped and from the negated frame[4] otherwise.
     */
    private void loadFrame() {
        // frame[0] supplies the left offset used when facing left, and frame[4] is negated for the
        // other facing, so both facings can be measured from x.
        short[] frame = Assets.getFrameData(this.animSet, this.animRow, this.frameValue);
        this.boxLeft = frame[0];
        this.width = frame[2];
        this.height = frame[3];
        this.mirroredBoxLeft = (short) (-frame[4]);
        // Example: facing right with frame[4] = 10 and width 20, mirroredBoxLeft is −10,
        // probeOffsets[0] is 0 and probeOffsets[1] is 10.
        this.probeOffsets[0] = (short) (this.facingLeft ? this.boxLeft : this.mirroredBoxLeft + this.width / 2);
        this.probeOffsets[1] = (short) (this.facingLeft ? this.boxLeft : this.mirroredBoxLeft + this.width);
        this.probeOffsets[2] = this.facingLeft ? this.boxLeft : this.mirroredBoxLeft;
    }

    /**
     * Fetches the frame data for the current row and frame value, and keeps none of the result.
     */
    private void peekFrame() {
        Assets.getFrameData(this.animSet, this.animRow, this.frameValue);
    }

    /**
     * Runs once per tick for each actor. The frame box is refreshed before the step method, so hit
     * tests use the current frame. The step method runs before the animation switch, so a state it
     * sets is animated on the same tick.
     */
    public final void updateLogic() {
        // A finished actor returns before it touches startTime or the shared freeze timer.
        if (this.state == 15) {
            return;
        }

        startTime = System.currentTimeMillis();
        this.loadFrame();
        this.peekFrame();
        // Any live actor ends the shared freeze 10 s after LevelScreen.effectStartTime. For
        // example, a freeze started at 5,000 ms ends on the first tick after 15,000 ms.
        if (startTime - LevelScreen.effectStartTime > 10000L) {
            LevelScreen.freezeActive = false;
        }

        // Types 1–9 and 17 first run their step method against LevelScreen.player. Types 21, 22,
        // 23 and 26–31 only animate.
        switch (this.kind) {
            case 1:
                this.stepAttacker(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // Row 0 advances only on every fifth tick. When the row ends, the actor
                        // starts walking in state 1 on row 4.
                        if (++this.animTimer > 4) {
                            this.animTimer = 0;
                            this.advanceFrame(1, 4);
                        }

                        return;
                    case 1:
                        this.animRow = 4;
                        this.move(this.facingLeft ? -6 : 6, 0);
                        this.advanceFrame(-1, -1);
                        return;
                    case 13:
                        this.animRow = 1;
                        // Knockback: frame values 0–1 push 5 px against the facing direction and
                        // values 2–3 push 5 px back along it. Later values do not move.
                        if (this.frameValue <= 1) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 1 && this.frameValue <= 3) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        // When row 1 ends the actor walks again in state 1. Health is tested only
                        // after the frame step, so dying starts from here or from state 34.
                        this.advanceFrame(1, 4);
                        if (this.health <= 0) {
                            this.setState(14, 3);
                        }

                        return;
                    case 14:
                        this.animRow = 3;
                        if (this.frameValue < 6) {
                            this.advanceFrame(-1, 3);
                            return;
                        }

                        // The last death frame is held while deathTicks counts 9 ticks, and
                        // render blinks during this count. Loot is rolled once, on the tick the
                        // counter reaches 9, before the actor finishes.
                        this.frameValue = 6;
                        if (++this.deathTicks > 8) {
                            if (this.deathTicks == 9) {
                                this.maybeDropLoot();
                            }

                            // A finished type 1 death frees the summon: summonedActive and
                            // LevelScreen.summoned are cleared, so a type 9 actor can send a new
                            // summon from its state 48.
                            summonedActive = false;
                            LevelScreen.summoned = null;
                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    case 23:
                        // State 23 steps row 4 and then falls into the row 5 step on the same
                        // tick, so frameIndex moves twice per tick and row 5 is left as the
                        // current row.
                        this.animRow = 4;
                        this.advanceFrame(1, 4);
                        // falls through
                    case 24:
                        this.animRow = 5;
                        // When row 5 ends the actor goes idle in state 0.
                        this.advanceFrame(0, 0);
                        return;
                    case 33:
                        // Row 6 plays once while stepAttacker sends a puff record on each tick,
                        // and then the actor goes idle.
                        this.animRow = 6;
                        this.advanceFrame(0, 0);
                        return;
                    case 34:
                        this.animRow = 2;
                        // Unlike state 13, state 34 uses row 2 and pushes forward on every frame
                        // value above 1, with no upper limit.
                        if (this.frameValue <= 1) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        this.advanceFrame(1, 4);
                        if (this.health <= 0) {
                            this.setState(14, 3);
                        }

                        return;
                    case 37:
                        // Forcing frame 6 keeps the waiting pose while stepAttacker watches for
                        // the player.
                        this.animRow = 3;
                        this.advanceFrame(-1, -1);
                        this.frameValue = 6;
                        return;
                    default:
                        return;
                }
            case 2:
                // Type 2 follows the type 1 pattern with a 25 px attack distance, a 4 px vertical
                // sight window, 5 px walking and no state 34.
                this.stepDefender(this, LevelScreen.player);
                switch (this.state) {
                    case 1:
                        this.animRow = 4;
                        this.move(this.facingLeft ? -5 : 5, 0);
                        this.advanceFrame(-1, -1);
                        return;
                    case 13:
                        this.animRow = 5;
                        // Frame values 0–2 push back and every higher value pushes forward.
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        this.advanceFrame(1, 4);
                        if (this.health <= 0) {
                            // Type 2 dies on row 6 and holds frame value 4 during its death count.
                            this.setState(14, 6);
                        }

                        return;
                    case 14:
                        this.animRow = 6;
                        if (this.frameValue < 4) {
                            this.advanceFrame(-1, -1);
                            return;
                        }

                        this.frameValue = 4;
                        if (++this.deathTicks > 8) {
                            if (this.deathTicks == 9) {
                                this.maybeDropLoot();
                            }

                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    case 23:
                        // After the attack row (state 24, row 3) the actor passes through state 23
                        // on row 4 and then walks again.
                        this.animRow = 4;
                        this.advanceFrame(1, 4);
                        return;
                    case 24:
                        this.animRow = 3;
                        this.advanceFrame(23, 4);
                        return;
                    case 33:
                        this.animRow = 1;
                        this.advanceFrame(1, 4);
                        return;
                    // Row 2 loops while stepDefender waits. That method starts state 33 once the
                    // player is within 100 px horizontally and does no vertical test.
                    case 37:
                        this.animRow = 2;
                        this.advanceFrame(-1, -1);
                        return;
                    default:
                        return;
                }
            case 3:
                this.stepRunner(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // The idle row loops until stepRunner finds the player within 100 px and
                        // starts state 33.
                        this.advanceFrame(-1, -1);
                        return;
                    case 8:
                        this.animRow = 3;
                        if (this.nearGround) {
                            this.move(this.facingLeft ? -5 : 5, -5);
                        } else {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        this.advanceFrame(-1, 3);
                        return;
                    case 9:
                        this.animRow = 4;
                        // Dash at 8 px per tick. When row 4 ends the actor attacks in state 24 on
                        // row 5.
                        this.move(this.facingLeft ? -8 : 8, 0);
                        this.advanceFrame(24, 5);
                        return;
                    case 13:
                        this.animRow = 2;
                        // Row 2 plays once before state 14.
                        this.advanceFrame(14, 2);
                        return;
                    case 14:
                        this.animRow = 2;
                        // In state 14 type 3 keeps moving 5 px against its facing and 10 px down
                        // per tick while row 2 loops. It has no deathTicks count and no loot roll.
                        this.move(this.facingLeft ? 5 : -5, 10);
                        this.advanceFrame(-1, -1);
                        return;
                    case 24:
                        // The attack keeps moving 8 px per tick and returns to running state 8
                        // when row 5 ends. A hit in stepRunner sets state 8 earlier.
                        this.animRow = 5;
                        this.move(this.facingLeft ? -8 : 8, 0);
                        this.advanceFrame(8, 3);
                        return;
                    case 33:
                        // Row 1 loops while stepRunner sends a puff each tick and waits for a gap
                        // of 26 to 100 px.
                        this.animRow = 1;
                        this.advanceFrame(-1, -1);
                        return;
                    default:
                        return;
                }
            case 4:
                this.stepLunger(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        this.advanceFrame(-1, -1);
                        return;
                    case 1:
                        // State 1 plays row 1 once and returns to idle, where stepLunger runs its
                        // distance test again.
                        this.animRow = 1;
                        this.advanceFrame(0, 0);
                        return;
                    case 13:
                        this.animRow = 2;
                        // Only frame value 0 pushes back 3 px, and every later value pushes 3 px
                        // forward.
                        if (this.frameValue == 0) {
                            this.move(this.facingLeft ? 3 : -3, 0);
                        } else {
                            this.move(this.facingLeft ? -3 : 3, 0);
                        }

                        this.advanceFrame(0, 0);
                        if (this.health <= 0) {
                            this.setState(14, 3);
                        }

                        return;
                    case 14:
                        this.animRow = 3;
                        if (this.frameValue < 5) {
                            this.advanceFrame(-1, -1);
                            return;
                        }

                        // Type 4 holds frame value 5 during its death count.
                        this.frameValue = 5;
                        if (++this.deathTicks > 8) {
                            if (this.deathTicks == 9) {
                                this.maybeDropLoot();
                            }

                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    case 24:
                        this.animRow = 4;
                        // After the attack row the actor passes through state 1 before it idles
                        // again.
                        this.advanceFrame(1, 0);
                        return;
                    case 33:
                        this.animRow = 1;
                        this.advanceFrame(0, 0);
                        return;
                    default:
                        return;
                }
            case 5:
                this.stepSwooper(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // Row 0 plays once, then the actor walks in state 1 on row 3.
                        this.advanceFrame(1, 3);
                        return;
                    case 1:
                        this.animRow = 3;
                        // These 5 px apply on every tick of state 1. stepSwooper adds walkStep on
                        // top only inside its walking windows.
                        this.move(this.facingLeft ? -5 : 5, 0);
                        this.advanceFrame(-1, 3);
                        return;
                    case 4:
                        this.animRow = 2;
                        // stepSwooper runs first and may set y to the player's y. This move then
                        // subtracts 10 from y and steps 5 px ahead, and the actor idles when row 2
                        // ends.
                        this.move(this.facingLeft ? -5 : 5, -10);
                        this.advanceFrame(0, 0);
                        return;
                    case 13:
                        this.animRow = 4;
                        // Row 4 plays once before state 14 on row 5.
                        this.advanceFrame(14, 5);
                        return;
                    case 14:
                        this.animRow = 5;
                        // In state 14 type 5 keeps moving 2 px back and 10 px down per tick while
                        // the row loops. There is no death count or loot roll.
                        this.move(this.facingLeft ? 2 : -2, 10);
                        this.advanceFrame(-1, -1);
                        return;
                    case 24:
                        this.animRow = 6;
                        // The attack creeps 1 px per tick and returns to idle when row 6 ends.
                        this.move(this.facingLeft ? -1 : 1, 0);
                        this.advanceFrame(0, 0);
                        return;
                    case 36:
                        this.animRow = 1;
                        // Row 1 loops while stepSwooper waits for the player to come within 100
                        // px.
                        this.advanceFrame(-1, 1);
                        return;
                    default:
                        return;
                }
            case 6:
                this.stepBrawler(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // Row 0 loops. stepBrawler starts walking in state 1 as soon as the player
                        // is within 100 px.
                        this.advanceFrame(-1, 0);
                        return;
                    case 1:
                        this.animRow = 1;
                        this.move(this.facingLeft ? -5 : 5, 0);
                        this.advanceFrame(-1, -1);
                        return;
                    case 13:
                        this.animRow = 4;
                        // Frame values 0–2 push back and 3–5 push forward. Higher values do not
                        // move.
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 2 && this.frameValue <= 5) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        // When row 4 ends the actor goes to state 23, the same state that follows
                        // an attack.
                        this.advanceFrame(23, 1);
                        if (this.health <= 0) {
                            this.setState(14, 5);
                        }

                        return;
                    case 14:
                        this.animRow = 5;
                        if (this.frameValue < 4) {
                            this.advanceFrame(-1, -1);
                            return;
                        }

                        this.frameValue = 4;
                        if (++this.deathTicks > 8) {
                            if (this.deathTicks == 9) {
                                this.maybeDropLoot();
                            }

                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    case 23:
                        this.animRow = 1;
                        // State 23 plays row 1 once and returns to idle.
                        this.advanceFrame(0, 0);
                        return;
                    case 24:
                        this.animRow = 2;
                        // The attack row 2 ends in state 23. stepBrawler deals damage only on
                        // frame values 8–10 of this state.
                        this.advanceFrame(23, 1);
                        return;
                    case 34:
                        this.animRow = 3;
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 2 && this.frameValue <= 5) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        // State 34 returns to walking on row 1 when row 3 ends.
                        this.advanceFrame(1, 1);
                        if (this.health <= 0) {
                            this.setState(14, 5);
                        }

                        return;
                    default:
                        return;
                }
            case 7:
                this.stepTrapper(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        this.advanceFrame(-1, 0);
                        return;
                    case 4:
                        this.animRow = 3;
                        // The actor rises 5 px per tick until frame value 4. After that it stops
                        // rising, advanceFrame still steps row 3, and the end of the row returns
                        // it to idle.
                        if (this.frameValue < 4) {
                            this.move(0, -5);
                            this.advanceFrame(-1, 3);
                            return;
                        }

                        this.frameValue = 4;
                        this.advanceFrame(0, 0);
                        return;
                    // The actor drops 5 px a tick until frame 4, then holds. animTimer is reset
                    // only by setState, so after 10 held ticks advanceFrame runs every tick. The
                    // actor rises (state 4) when the row wraps.
                    case 5:
                        this.animRow = 2;
                        if (this.frameValue < 4) {
                            this.move(0, 5);
                            this.advanceFrame(-1, 2);
                            return;
                        }

                        this.frameValue = 4;
                        if (++this.animTimer > 10) {
                            this.advanceFrame(4, 3);
                        }

                        return;
                    case 24:
                        this.animRow = 1;
                        // Row 1 plays once while stepTrapper tests for contact each tick, and then
                        // the actor drops in state 5 on row 2.
                        this.advanceFrame(5, 2);
                        return;
                    default:
                        return;
                }
            case 8:
                this.stepCharger(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // The idle row loops. stepCharger starts the climb in state 4 when the
                        // player is within 100 px.
                        this.advanceFrame(-1, 0);
                        return;
                    case 1:
                        this.animRow = 4;
                        this.move(this.facingLeft ? -5 : 5, 0);
                        this.advanceFrame(-1, 4);
                        return;
                    case 4:
                        this.animRow = 0;
                        // Subtracts 15 from y each tick, until stepCharger finds its y no greater
                        // than the player's and moves on to state 45.
                        this.move(0, -15);
                        this.advanceFrame(-1, 0);
                        return;
                    case 5:
                        this.animRow = 0;
                        // Adds 15 to y each tick, until stepCharger finds y at or past homeY and
                        // resets the actor.
                        this.move(0, 15);
                        this.advanceFrame(-1, 0);
                        return;
                    case 13:
                        this.animRow = 1;
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 2 && this.frameValue <= 5) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        // Hurt rows end in hover state 46. Death is entered without setState, so
                        // frameIndex and frameValue carry over into row 2.
                        this.advanceFrame(46, 0);
                        if (this.health <= 0) {
                            this.state = 14;
                        }

                        return;
                    case 14:
                        this.animRow = 2;
                        if (this.frameValue < 5) {
                            this.advanceFrame(-1, 2);
                            return;
                        }

                        this.frameValue = 5;
                        // Every held death tick sets bossDefeated and clears keyCollected. This
                        // type rolls no loot.
                        bossDefeated = true;
                        LevelScreen.keyCollected = false;
                        if (++this.deathTicks > 8) {
                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    case 24:
                        // With retreating set, state 46 comes here and counts one attack. After
                        // the first attack the count is 1, so the row plays back to 46. After the
                        // second it is 2, so the flags switch to inHitRange and the next decision
                        // in 46 enters state 50.
                        if (this.volleyCount > 1) {
                            this.volleyCount = 0;
                            this.retreating = false;
                            this.inHitRange = true;
                        }

                        this.animRow = 5;
                        this.advanceFrame(46, 0);
                        return;
                    case 34:
                        this.animRow = 3;
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 2 && this.frameValue <= 5) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        this.advanceFrame(46, 0);
                        if (this.health <= 0) {
                            this.state = 14;
                        }

                        return;
                    case 44:
                        return;
                    case 45:
                        // Entering state 45 arms the volleys. When row 8 ends the actor hovers in
                        // state 46.
                        this.retreating = true;
                        this.animRow = 8;
                        this.advanceFrame(46, 0);
                        return;
                    case 46:
                        // Row 0 loops while stepCharger decides on every fourth tick with the
                        // player in range.
                        this.animRow = 0;
                        this.advanceFrame(-1, 0);
                        return;
                    case 50:
                        // inHitRange is cleared on every tick of state 50. After the effects
                        // finish, retreating and inHitRange are both false, so the next decision
                        // in 46 descends in state 5.
                        this.inHitRange = false;
                        this.animRow = 7;
                        this.advanceFrame(-1, 7);
                        return;
                    default:
                        return;
                }
            case 9:
                this.stepFlyer(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // Idle until stepFlyer sees the player, and then it moves to state 47.
                        this.advanceFrame(-1, 0);
                        return;
                    case 1:
                        this.animRow = 3;
                        // State 1 moves 5 px per tick on top of any walkStep from stepFlyer while
                        // row 3 loops.
                        this.move(this.facingLeft ? -5 : 5, 0);
                        this.advanceFrame(-1, -1);
                        return;
                    case 13:
                        this.animRow = 5;
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 2 && this.frameValue <= 5) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        // When row 5 ends the actor returns to state 1 on row 3. State 34 does the
                        // same with row 6.
                        this.advanceFrame(1, 3);
                        if (this.health <= 0) {
                            this.setState(14, 4);
                        }

                        return;
                    case 14:
                        this.animRow = 4;
                        if (this.frameValue < 6) {
                            this.advanceFrame(-1, 4);
                            return;
                        }

                        // Type 9 holds frame 6 for 11 counted ticks, two more than the others, and
                        // each held tick also clears keyCollected and sets bossDefeated.
                        this.frameValue = 6;
                        LevelScreen.keyCollected = false;
                        bossDefeated = true;
                        if (++this.deathTicks > 10) {
                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    case 24:
                        // stepFlyer raises volleyCount once per waiting tick in state 46 and
                        // leaves on the third tick with the count at 3. Outside stage 3 this reset
                        // therefore runs on the first attack and arms counterattack state 49
                        // through didFlip.
                        if (LevelScreen.stage != 3 && this.volleyCount > 1) {
                            this.volleyCount = 0;
                            this.retreating = false;
                            this.didFlip = true;
                        }

                        this.animRow = 8;
                        this.advanceFrame(46, 2);
                        return;
                    case 34:
                        this.animRow = 6;
                        if (this.frameValue <= 2) {
                            this.move(this.facingLeft ? 5 : -5, 0);
                        } else if (this.frameValue > 2 && this.frameValue <= 5) {
                            this.move(this.facingLeft ? -5 : 5, 0);
                        }

                        this.advanceFrame(1, 3);
                        if (this.health <= 0) {
                            this.setState(14, 4);
                        }

                        return;
                    case 46:
                        this.animRow = 2;
                        if (this.animTimer > 10) {
                            this.animTimer = 0;
                            this.advanceFrame(-1, 2);
                        }

                        return;
                    case 47:
                        // Outside stage 3 this arms the summon branch for the next decision in
                        // state 46.
                        this.animRow = 1;
                        if (LevelScreen.stage != 3) {
                            this.inHitRange = true;
                        }

                        this.advanceFrame(46, 2);
                        return;
                    case 48:
                        // State 48 swaps the flags, so the decision after the summon leads into
                        // volleys.
                        this.inHitRange = false;
                        this.retreating = true;
                        this.animRow = 7;
                        this.advanceFrame(46, 2);
                        return;
                    case 49:
                        // State 49 is the counterattack. Clearing didFlip here means the next
                        // decision in 46 starts walking in state 1.
                        this.animRow = 9;
                        this.didFlip = false;
                        this.advanceFrame(46, 2);
                        return;
                    default:
                        return;
                }
            case 17:
                this.stepTurtle(this, LevelScreen.player);
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        // The idle row loops while stepTurtle measures the distance.
                        this.advanceFrame(-1, 0);
                        return;
                    case 24:
                        this.animRow = 2;
                        // The strike row plays once, then the actor idles and checks the distance
                        // again.
                        this.advanceFrame(0, 0);
                        return;
                    case 33:
                        this.animRow = 1;
                        this.advanceFrame(-1, 1);
                        return;
                    default:
                        return;
                }
            case 21:
                // Types 21, 22 and 23 have no step method and stand facing left. Types 21 and 23
                // leave idle only when their state is set to 13 from outside this method.
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        this.facingLeft = true;
                        this.advanceFrame(-1, 0);
                        return;
                    case 13:
                        this.animRow = 0;
                        // Row 0 plays once before the dying count in state 14.
                        this.advanceFrame(14, 0);
                        return;
                    // Each death tick sets showHint and clears hintIndex. After 9 ticks it
                    // removes 2 from shieldHealth once and finishes.
                    case 14:
                        this.animRow = 0;
                        showHint = true;
                        hintIndex = 0;
                        if (++this.deathTicks > 8) {
                            LevelScreen.shieldHealth -= 2;
                            this.deathTicks = 0;
                            this.state = 15;
                        }

                        return;
                    default:
                        return;
                }
            case 22:
                // Type 22 only idles facing left.
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        this.facingLeft = true;
                        this.advanceFrame(-1, 0);
                        return;
                    default:
                        return;
                }
            case 23:
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        this.facingLeft = true;
                        this.advanceFrame(-1, 0);
                        return;
                    case 13:
                        this.animRow = 0;
                        this.advanceFrame(14, 0);
                        return;
                    case 14:
                        this.animRow = 0;
                        showHint = true;
                        hintIndex = 0;
                        if (++this.deathTicks > 8) {
                            this.deathTicks = 0;
                            LevelScreen.shieldHealth -= 2;
                            this.state = 15;
                        }

                        return;
                    case 15:
                        showHint = false;
                        return;
                    default:
                        return;
                }
            // Spawned types 26-31 play row 0 up to frame 5, then finish and clear
            // LevelScreen.summonPuff.
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                switch (this.state) {
                    case 0:
                        this.animRow = 0;
                        this.facingLeft = true;
                        if (this.frameValue < 5) {
                            this.advanceFrame(-1, 0);
                            return;
                        }

                        this.frameValue = 5;
                        this.state = 15;
                        LevelScreen.summonPuff = null;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Decides state changes for type 1. updateLogic always passes this as self, so self.x and
     * this.x, and self.facingLeft and this.facingLeft, are the same fields.
     */
    private void stepAttacker(Actor self, Actor target) {
        switch (self.state) {
            case 1:
                // The player counts as seen within 100 px horizontally and 5 px vertically. From
                // 34 to 99 px the actor steps walkStep toward the player, on top of the 6 px that
                // updateLogic moves in state 1. At 33 px or closer, or exactly 100, it turns and
                // attacks.
                if (Math.abs(self.x - target.x) <= 100 && Math.abs(self.y - target.y) <= 5) {
                    self.facingLeft = self.x >= target.x;
                    if (Math.abs(self.x - target.x) < 100 && Math.abs(self.x - target.x) > 33) {
                        this.move(this.facingLeft ? -this.walkStep : this.walkStep, 0);
                        return;
                    }

                    // The walking test uses >= and this one uses >. With equal x the actor faces
                    // left while closing in but right when it starts the attack.
                    this.facingLeft = self.x > target.x;
                    self.state = 24;
                    return;
                }

                // Out of sight it patrols homeX ± patrolRange and turns past an edge. With
                // homeX = 240 and patrolRange = 48 it turns at 192 and 288.
                if (self.facingLeft) {
                    if (self.x <= this.homeX - this.patrolRange) {
                        self.facingLeft = !self.facingLeft;
                    }
                    return;
                }

                if (self.x >= this.homeX + this.patrolRange) {
                    self.facingLeft = !self.facingLeft;
                }
                return;
            case 24:
                // A hit needs the two boxes, each shifted by its probeOffsets[2], to overlap. The
                // player must not already be dying (state 14). While freezeActive is set, no
                // damage is dealt.
                if (Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    target.state = 13;
                    target.health -= 2;
                    // setState(23, 4) leaves the attack state after a hit, so each attack of this
                    // type deals damage at most once.
                    this.setState(23, 4);
                }
                return;
            case 33: {
                // This record uses the layout readSpawnRow reads: type 26, a column from x − 40,
                // a row from y minus 1.5 heights, and range 50. With x = 200, y = 240 and height
                // 32 it gives column 6 and row 8. It is sent on every tick spent in state 33.
                short[] spawn = new short[]{26, 0, (short) ((self.x - 40) / 24), (short) ((self.y - 3 * self.height / 2) / 24), 50};
                game.setSummonPuff(spawn);
                return;
            }
            case 37:
                // Beyond 100 px horizontally the actor is pinned to its home on every tick. Within
                // that distance, and within 60 px vertically, it starts summon state 33 on row 6.
                self.facingLeft = self.x >= target.x;
                if (Math.abs(self.x - target.x) > 100) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                if (Math.abs(self.y - target.y) <= 60) {
                    this.setState(33, 6);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uses the same rules as stepAttacker with a 4 px vertical window, a 25 px attack distance and
     * a puff record of type 27. For example, with the player 30 px away the actor walks toward it,
     * and at 25 px it turns and attacks.
     */
    private void stepDefender(Actor self, Actor target) {
        switch (self.state) {
            case 1:
                if (Math.abs(self.x - target.x) <= 100 && Math.abs(self.y - target.y) <= 4) {
                    self.facingLeft = self.x >= target.x;
                    if (Math.abs(self.x - target.x) < 100 && Math.abs(self.x - target.x) > 25) {
                        this.move(this.facingLeft ? -this.walkStep : this.walkStep, 0);
                        return;
                    }

                    this.facingLeft = self.x > target.x;
                    self.state = 24;
                    return;
                }

                if (self.facingLeft) {
                    if (self.x <= this.homeX - this.patrolRange) {
                        self.facingLeft = !self.facingLeft;
                    }
                    return;
                }

                if (self.x >= this.homeX + this.patrolRange) {
                    self.facingLeft = !self.facingLeft;
                }
                return;
            case 24:
                if (Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    target.state = 13;
                    target.health -= 2;
                    this.setState(23, 4);
                }
                return;
            case 33: {
                short[] spawn = new short[]{27, 0, (short) ((self.x - 40) / 24), (short) ((self.y - 3 * self.height / 2) / 24), 50};
                game.setSummonPuff(spawn);
                return;
            }
            case 37:
                // Unlike type 1, waking needs only the horizontal distance, and there is no
                // vertical limit.
                self.facingLeft = self.x >= target.x;
                if (Math.abs(self.x - target.x) > 100) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                this.setState(33, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Decides for type 3. From the summon state it runs in state 8, dashes once within 15 px, and
     * finishes at once if the player gets more than 150 px away.
     */
    private void stepRunner(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                this.facingLeft = self.x > target.x;
                if (Math.abs(self.x - target.x) > 100) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                this.setState(33, 1);
                return;
            case 8:
                if (Math.abs(self.x - target.x) <= 100) {
                    boolean close;
                    // Any difference of 12 or less counts as close, including every case where the
                    // player's y is below the actor's.
                    if (target.y - self.y <= 12) {
                        close = true;
                    } else {
                        close = false;
                    }

                    this.nearGround = close;
                    if (Math.abs(self.x - target.x) <= 15) {
                        self.state = 9;
                    }
                }

                // More than 150 px away finishes the actor with no death count or loot. This test
                // runs even on a tick where the 15 px check already chose the dash.
                if (Math.abs(self.x - target.x) > 150) {
                    this.state = 15;
                }
                return;
            case 24:
                if (Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    target.state = 13;
                    target.health -= 2;
                    // A hit sets state 8 directly, without setState, so frameIndex and animTimer
                    // carry over into the run row.
                    self.state = 8;
                }
                return;
            case 33: {
                short[] spawn = new short[]{28, 0, (short) ((self.x - 40) / 24), (short) ((self.y - 3 * self.height / 2) / 24), 50};
                game.setSummonPuff(spawn);
                // The puff is sent on every tick. The run starts only between 26 and 100 px, so a
                // closer or farther player keeps the actor in state 33.
                if (Math.abs(self.x - target.x) <= 100 && Math.abs(self.x - target.x) > 25) {
                    self.state = 8;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Decides for type 4 from idle on each pass: it goes home when the player is more than 100 px
     * away, enters summon state 33 between 61 and 100 px, and attacks at 60 px or closer.
     */
    private void stepLunger(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                if (Math.abs(self.x - target.x) > 100) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                if (Math.abs(self.x - target.x) <= 100 && Math.abs(self.x - target.x) > 60) {
                    self.facingLeft = self.x >= target.x;
                    this.setState(33, 1);
                    return;
                }

                this.facingLeft = self.x > target.x;
                this.setState(24, 4);
                return;
            case 24:
                // The attack state is left only when row 4 ends, so an overlapping player loses 2
                // health on every tick of it.
                if (Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    target.state = 13;
                    target.health -= 2;
                }
                break;
            case 33: {
                // Unlike the other puffs, the row comes from y minus one height. For example, y
                // 240 and height 48 give row 8.
                short[] spawn = new short[]{29, 0, (short) ((self.x - 40) / 24), (short) ((self.y - self.height) / 24), 50};
                game.setSummonPuff(spawn);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Decides for type 5 from the signed gap dx = self.x − target.x, so the player must be on the
     * actor's smaller-x side for the attack window to apply.
     */
    private void stepSwooper(Actor self, Actor target) {
        switch (self.state) {
            case 1:
                // A gap of −150 or less finishes the actor with no death count. The walk and
                // attack tests below do not match such a gap.
                if (self.x - target.x <= -150) {
                    self.state = 15;
                }

                // Walking by walkStep happens for gaps from −149 to 20 and from 30 to 99. At 100
                // or more only updateLogic's 5 px moves the actor. For example, the actor at 180
                // and the player at 100 give a gap of 80, so it walks.
                if (self.x - target.x > -150 && self.x - target.x <= 20 || self.x - target.x >= 30 && self.x - target.x < 100) {
                    this.move(this.facingLeft ? -this.walkStep : this.walkStep, 0);
                }

                // A gap of 21 to 29 px starts the attack. For example, the actor at 125 and the
                // player at 100 give 25.
                if (self.x - target.x > 20 && self.x - target.x < 30) {
                    self.state = 24;
                    return;
                }
                break;
            case 4: {
                short[] spawn = new short[]{30, 0, (short) ((self.x - 40) / 24), (short) ((self.y - 3 * self.height / 2) / 24), 50};
                game.setSummonPuff(spawn);
                // When the player's y is not less than the actor's, the actor takes the player's
                // y. updateLogic then subtracts 10 on the same tick.
                if (target.y - self.y >= 0) {
                    self.x = self.x;
                    self.y = target.y;
                    return;
                }
                break;
            }
            case 24:
                // The attack state is left only when row 6 ends, so damage repeats on each
                // overlapping tick.
                if (Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    target.state = 13;
                    target.health -= 2;
                }
                break;
            case 36:
                self.facingLeft = self.x >= target.x;
                // Far from the player the actor stays pinned at home. Otherwise it switches
                // straight to state 4 without setState.
                if (Math.abs(self.x - target.x) > 100) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                self.state = 4;
                return;
            default:
                break;
        }
    }

    /**
     * Decides for type 6. State 1 sends a type 31 puff record on every tick of it, whether the
     * actor is closing in, patrolling or turning.
     */
    private void stepBrawler(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                // Beyond 100 px it is pinned to its home. Otherwise it starts walking at once,
                // with no vertical test.
                self.facingLeft = self.x >= target.x;
                if (Math.abs(self.x - target.x) > 100) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                self.state = 1;
                return;
            case 1: {
                short[] spawn = new short[]{31, 0, (short) ((self.x - 40) / 24), (short) ((self.y - 3 * self.height / 2) / 24), 50};
                game.setSummonPuff(spawn);
                if (Math.abs(self.x - target.x) <= 100 && Math.abs(self.y - target.y) <= 5) {
                    self.facingLeft = self.x >= target.x;
                    // Within 30 px, and 5 px vertically, it attacks. Otherwise it closes in by
                    // walkStep.
                    if (Math.abs(self.x - target.x) <= 30) {
                        self.state = 24;
                        return;
                    }

                    this.move(this.facingLeft ? -this.walkStep : this.walkStep, 0);
                    return;
                }

                // Out of sight it patrols homeX ± patrolRange and turns only once it is past an
                // edge.
                if (self.facingLeft) {
                    if (self.x <= this.homeX - this.patrolRange) {
                        self.facingLeft = !self.facingLeft;
                        return;
                    }
                    break;
                }

                if (self.x >= this.homeX + this.patrolRange) {
                    self.facingLeft = !self.facingLeft;
                    return;
                }
                break;
            }
            case 24:
                if (Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    // only the strike frames of the attack deal damage
                    if (this.frameValue != 8 && this.frameValue != 9 && this.frameValue != 10) {
                        break;
                    }

                    target.state = 13;
                    // Each tick on frame values 8–10 that still overlaps removes 5 health, because
                    // the state does not change on a hit.
                    target.health -= 5;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides for type 7. It wakes within 60 px and is otherwise pinned to its home, and it tests
     * for contact only during attack state 24.
     */
    private void stepTrapper(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                self.facingLeft = self.x >= target.x;
                if (Math.abs(self.x - target.x) > 60) {
                    self.x = this.homeX;
                    self.y = this.homeY;
                    return;
                }

                this.setState(24, 1);
                return;
            case 24:
                // The test uses the player's box raised by its own height, with no probeOffsets
                // offsets. It deals no damage and only sets the shared playerStunned flag, which
                // freezeActive blocks.
                if (Assets.checkBoundaries(target.x, target.y - target.height, target.width, target.height, self.x, self.y, self.width, self.height)) {
                    if (LevelScreen.freezeActive) {
                        return;
                    }

                    playerStunned = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides for type 8: it wakes within 100 px and climbs, hovers, attacks in volleys, fills the
     * effect slots, then descends and returns home.
     */
    private void stepCharger(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                self.facingLeft = self.x >= target.x;
                if (Math.abs(self.x - target.x) <= 100) {
                    this.setState(4, 0);
                    // Waking at x 1392 or more also sets keyCollected, but only while it is still
                    // clear.
                    if (!LevelScreen.keyCollected && this.x >= 1392) {
                        LevelScreen.keyCollected = true;
                    }
                    return;
                }

                self.x = this.homeX;
                self.y = this.homeY;
                return;
            case 1:
                return;
            case 4:
                self.facingLeft = self.x >= target.x;
                // The climb ends once the actor's y is no greater than the player's. y is set to
                // the player's y and state 45 starts on row 8.
                if (target.y - self.y >= 0) {
                    self.x = self.x;
                    self.y = target.y;
                    this.setState(45, 8);
                }
                return;
            case 5:
                // Descent ends once y reaches the home y, where the charger is set. It is then
                // placed at x 1392 or 1488 according to facing and goes idle.
                if (self.y >= this.homeY) {
                    self.y = this.homeY;
                    if (this.facingLeft) {
                        self.x = 1392;
                    } else {
                        self.x = 1488;
                    }

                    this.setState(0, 0);
                }
                return;
            case 24:
                if (!LevelScreen.freezeActive && Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    target.state = 13;
                    target.health -= 2;
                }
                return;
            case 46:
                // Decisions need the player within 100 px and happen on every fourth such tick.
                // The && skips the timer increment while the player is farther away, so the count
                // pauses.
                if (Math.abs(self.x - target.x) <= 100 && ++this.animTimer > 3) {
                    this.animTimer = 0;
                    // retreating is tested before inHitRange, so an unfinished volley always takes
                    // priority.
                    if (this.retreating) {
                        ++this.volleyCount;
                        this.setState(24, 4);
                        return;
                    }

                    if (this.inHitRange) {
                        this.setState(50, 7);

                        // Every effect slot is emptied, so state 50 refills them from slot 0
                        // onward.
                        for (int slot = 0; slot < LevelScreen.hitEffects.length; ++slot) {
                            LevelScreen.hitEffects[slot] = null;
                        }

                        return;
                    }

                    this.setState(5, 0);
                }
                return;
            case 50: {
                this.animTimer++;
                // every third tick fill the next free effect slot
                if (this.animTimer % 3 == 0) {
                    for (int slot = 0; slot < LevelScreen.hitEffects.length; slot++) {
                        if (LevelScreen.hitEffects[slot] == null) {
                            // The record holds type 24, a column one tile further ahead for each
                            // slot, and the actor's tile row. Facing right at x 1440, slot 0 lands
                            // in column 61 and slot 1 in column 62. Facing left, slot 0 lands in
                            // column 58.
                            short[] spawn = new short[]{24, 0, (short) ((this.facingLeft ? self.x - (slot + 2) * 24 : self.x + (slot + 1) * 24) / 24), (short) (self.y / 24), 0, 0, 0, 1, 40, 0};
                            LevelScreen.hitEffects[slot] = new Sprite();
                            LevelScreen.hitEffects[slot].load(spawn);
                            break;
                        }
                    }
                }

                // The phase ends only when every slot holds a finished sprite, and any empty slot
                // keeps it going. With a zero-length array it ends on the first tick.
                boolean allDone = true;
                for (int slot = 0; slot < LevelScreen.hitEffects.length; slot++) {
                    if (LevelScreen.hitEffects[slot] == null || !LevelScreen.hitEffects[slot].finished) {
                        allDone = false;
                    }
                }

                if (allDone) {
                    this.animTimer = 0;
                    // Back in state 46, with both flags cleared, the next decision descends in
                    // state 5.
                    this.setState(46, 0);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Decides for type 9. The player counts as seen within 120 px when the spans from y − height
     * to y of the two actors overlap.
     */
    private void stepFlyer(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                self.facingLeft = self.x >= target.x;
                if (Math.abs(self.x - target.x) <= 120 && target.y - target.height < self.y && target.y > self.y - self.height) {
                    if (!LevelScreen.keyCollected && this.x >= 1392) {
                        LevelScreen.keyCollected = true;
                    }

                    this.setState(47, 1);
                    return;
                }
                return;
            case 1:
                if (Math.abs(self.x - target.x) <= 120 && target.y - target.height < self.y && target.y > self.y - self.height) {
                    // On stage 3 it closes in between 33 and 120 px. Nearer than that it waits 8
                    // ticks and then attacks on row 8.
                    if (LevelScreen.stage == 3) {
                        if (Math.abs(self.x - target.x) <= 120 && Math.abs(self.x - target.x) >= 33) {
                            this.move(this.facingLeft ? -this.walkStep : this.walkStep, 0);
                            return;
                        }

                        if (++this.animTimer > 7) {
                            this.animTimer = 0;
                            this.setState(24, 8);
                        }
                        return;
                    }

                    // Outside stage 3 the flyer walks toward a patrol edge. When it stands exactly
                    // on homeX ± patrolRange it hovers in state 46. It arms volleys if a summoned
                    // type 1 is active, and a summon otherwise.
                    if (self.x != this.homeX - this.patrolRange && self.x != this.homeX + this.patrolRange && self.state != 13 && self.state != 34) {
                        if (self.x > this.homeX - this.patrolRange && self.x < this.homeX + this.patrolRange) {
                            this.move(this.facingLeft ? -this.walkStep : this.walkStep, 0);
                        }
                        return;
                    }

                    if (summonedActive) {
                        this.retreating = true;
                    } else {
                        this.inHitRange = true;
                    }

                    this.setState(46, 2);
                    return;
                }

                // Out of sight it patrols between the two edges and turns once it is past one.
                if (self.facingLeft) {
                    if (self.x <= this.homeX - this.patrolRange) {
                        self.facingLeft = !self.facingLeft;
                    }
                    return;
                }

                if (self.x >= this.homeX + this.patrolRange) {
                    self.facingLeft = !self.facingLeft;
                }
                return;
            case 14: {
                // Each death tick tries to spawn the type 22 actor until villagerSpawned is set.
                // The position differs on stage 3.
                if (villagerSpawned) {
                    return;
                }

                short[] spawn;
                if (LevelScreen.stage == 3) {
                    // Both records place the actor at column 63, which is x 1512. Row 12 gives y
                    // 288 and row 28 gives y 672. readSpawnRow does not read index 1.
                    spawn = new short[]{22, 6, 63, 12, 0};
                } else {
                    spawn = new short[]{22, 14, 63, 28, 0};
                }

                // The record is sent again on every state 14 tick for as long as villagerSpawned
                // stays false.
                game.setVillager(spawn);
                return;
            }
            case 24:
                if (!LevelScreen.freezeActive && Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    target.state = 13;
                    target.health -= 2;
                }
                return;
            case 46:
                self.facingLeft = self.x >= target.x;
                // Decisions need the player within 100 px, and on stage 3 they always lead back to
                // state 1.
                if (Math.abs(self.x - target.x) <= 100) {
                    if (LevelScreen.stage == 3) {
                        this.setState(1, 3);
                        return;
                    }

                    // Nothing is decided while LevelScreen.zoneTriggered() reports true. Otherwise
                    // the order is summon, volley, counterattack, then walk.
                    if (!LevelScreen.zoneTriggered()) {
                        if (this.inHitRange) {
                            this.setState(48, 7);
                            return;
                        }

                        if (this.retreating) {
                            // volleyCount rises on every waiting tick, and the attack starts on
                            // the third tick.
                            ++this.volleyCount;
                            if (++this.animTimer > 2) {
                                this.animTimer = 0;
                                this.setState(24, 8);
                            }
                            return;
                        }

                        if (this.didFlip) {
                            this.setState(49, 9);
                            return;
                        }

                        this.setState(1, 3);
                        return;
                    }
                }
                return;
            case 48: {
                if (summonedActive) {
                    return;
                }

                // The summon is a type 1 record placed three tiles (72 px) ahead on the actor's
                // row. For example, facing left at x 1440 gives column 57. It is sent every tick
                // until summonedActive is true.
                short[] spawn = new short[]{1, 7, (short) ((this.facingLeft ? self.x - 72 : self.x + 72) / 24), (short) (self.y / 24), 50};
                game.setSummoned(spawn);
                return;
            }
            case 49:
                // The counterattack deals 4 damage instead of 2. Like the other attack of this
                // type, it is blocked by freezeActive.
                if (!LevelScreen.freezeActive && Assets.checkBoundaries(target.x + target.probeOffsets[2], target.y, target.width, target.height, self.x + self.probeOffsets[2], self.y, self.width, self.height) && target.state != 14) {
                    // The state is left only when row 9 ends, so 4 damage is dealt on each
                    // overlapping tick.
                    target.state = 13;
                    target.health -= 4;
                }
                return;
            default:
                return;
        }
    }

    private void stepTurtle(Actor self, Actor target) {
        switch (self.state) {
            case 0:
                // patrolRange scales every distance here. With patrolRange = 48 the actor wakes
                // within 72 px and strikes within 24. It damages only between 12 and 24 px on
                // frame values 2 or 3, unless freezeActive is set, with no dying check.
                if (Math.abs(self.x - target.x) <= 3 * this.patrolRange / 2) {
                    this.setState(33, 1);
                    return;
                }

                self.x = this.homeX;
                self.y = this.homeY;
                return;
            case 33:
                // Integer division applies to these distances. With patrolRange 25 the actor wakes
                // within 37 px, strikes within 12 and damages from 6 px.
                if (Math.abs(self.x - target.x) <= this.patrolRange / 2) {
                    this.setState(24, 2);
                    return;
                }
                break;
            case 24:
                if (!LevelScreen.freezeActive && (this.frameValue == 2 || this.frameValue == 3) && Math.abs(self.x - target.x) <= this.patrolRange / 2 && Math.abs(self.x - target.x) >= this.patrolRange / 4) {
                    target.state = 13;
                    target.health -= 5;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws from Config.depths[3]. Finished actors (state 15) are never drawn. During a death
     * count, odd counts above 4 are skipped.
     */
    public final void render() {
        // blink while the death animation runs
        if (this.state != 15 && (this.state != 14 || this.deathTicks <= 4 || this.deathTicks % 2 == 0)) {
            Assets.drawFrame(this.animSet, this.animRow, this.x, this.y, this.frameValue, this.facingLeft, Config.depths[3]);
        }

    }

    /**
     * The frame box is refreshed first, so the wall probe uses the current width. The probe sits
     * 10 px beyond the leading edge at y + 2. When canFallThrough reports true there the actor
     * turns, but this tick's dx still applies. Types 3, 4, 5 and 7 move without probing, type 8
     * probes and moves on both axes, and unlisted types never move.
     */
    private void move(int dx, int dy) {
        this.loadFrame();
        this.peekFrame();
        switch (this.kind) {
            case 1:
            case 2:
            case 6:
            case 9:
                // these types only walk horizontally
                if (LevelScreen.tileMap.canFallThrough(this.x + dx + (this.facingLeft ? -10 : 10 + this.width), this.y + 2)) {
                    this.facingLeft = !this.facingLeft;
                }

                this.x += dx;
                return;
            case 3:
            case 4:
            case 5:
            case 7:
                // These types skip the probe and apply both dx and dy below.
                break;
            case 8:
                // Type 8 probes like the walkers but then also applies dy, which carries its
                // vertical climb and descent.
                if (LevelScreen.tileMap.canFallThrough(this.x + dx + (this.facingLeft ? -10 : 10 + this.width), this.y + 2)) {
                    this.facingLeft = !this.facingLeft;
                }

                break;
            default:
                return;
        }

        this.x += dx;
        this.y += dy;
    }

    /**
     * Steps through the frame list of animation row animRow for type animSet and stores the
     * frame value in frameValue. When the list runs out it wraps to the first entry and,
     * unless nextState is -1, switches state through setState. Passing -1 loops the row.
     * setState zeroes frameIndex before the increment below, so the next call reads entry 1 of
     * the new row.
     */
    private void advanceFrame(int nextState, int nextAnimation) {
        // Example with a 4-entry row and nextState 1: calls read entries 0, 1, 2 and 3. The fifth
        // call finds frameIndex 4, reads entry 0 of the old row, then setState sets frameValue
        // back to 0, and the index ends at 1.
        if (this.frameIndex >= Config.animTable[this.animSet][this.animRow].length) {
            this.frameIndex = 0;
            this.frameValue = Config.animTable[this.animSet][this.animRow][this.frameIndex];
            if (nextState != -1) {
                this.setState(nextState, nextAnimation);
            }
        } else {
            this.frameValue = Config.animTable[this.animSet][this.animRow][this.frameIndex];
        }

        ++this.frameIndex;
    }
}
