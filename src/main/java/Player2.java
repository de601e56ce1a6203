/**
 * The player actor. state selects the behaviour in tick and move, animRow selects the animation
 * row, and frameValue holds the current animation table value that is drawn and that keys the
 * per-frame speeds.
 */
public final class Player2 extends Actor {

    /**
     * Static, so each new Player2 replaces the shared reference. move reads grabOffset, pose and
     * grabY from it to carry the player on grabbed map objects.
     */
    public static LevelScreen game;
    public short fallDeathY;
    public static byte lives;
    /**
     * Written only in move's state 0, when the player lands on a tile rather than on a grabbed
     * object.
     */
    public static short checkpointX;
    public static short checkpointY;
    /**
     * Stamped on every resolveHit call with a non-null target, before any overlap test. It is then
     * compared with LevelScreen.effectStartTime to expire the speed boost.
     */
    public static long lastHitTime;
    /**
     * tick resets these to 0, then copies x and y into them in each state it handles. A state with
     * no case in tick leaves them at 0, so render draws at the origin.
     */
    public short drawX;
    public short drawY;
    /**
     * When nonzero, the next advanceFrame clears it, restarts the animation and applies that
     * call's transition at once.
     */
    public byte hitStep;
    /**
     * Chosen in tick from frameValue for states 6, 7, 5 and 4. A frame value with no case keeps
     * the speed from the previous tick.
     */
    public byte speedY;
    public byte speedX;
    /**
     * Counts ticks spent in state 24. A fire press while attacking sets it back to 0, which
     * lengthens the attack.
     */
    private byte attackTicks = 0;
    /**
     * Shared by the left, right and down keys and the -1/50 key. A left press followed by a right
     * press within 300 ms therefore also counts as a double tap.
     */
    public static long lastPressTime;
    /**
     * onKeyDown sets entry 1 on a quick repeat of the -1/50 key. tick in state 4 reads both
     * entries and clears both together, so each quick repeat is used once.
     */
    public static boolean[] buttonHeld = new boolean[2];
    /**
     * Counts presses of key 55. Trace from 0: the presses take it to 1, 2 and 3, and the fourth
     * press resets it to 0 and sets invincible.
     */
    public int pressCount = 0;
    public static boolean invincible = false;
    /**
     * One entry per key index. onKeyDown sets an entry and onKeyUp clears it, and index 7 is
     * shared by the -1/50 key and key 51.
     */
    public byte flags[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set by move when states 7 or 5 step through open space. The next nextFrame call consumes it
     * and caps the frame index at that call's maxIndex.
     */
    public boolean pendingAdvance = false;

    public Player2(LevelScreen levelScreen, int type) {
        // Sets the static game reference, and animSet 0 makes every player animation come from set
        // 0.
        game = levelScreen;
        kind = (byte) type;
        animSet = 0;
    }

    /**
     * Spawn cells are 24 pixels, e.g. a stored row of 5 gives y=120. Only spawn 9 starts facing
     * left. fallDeathY is the y at which falling in states 18 or 7 sets active and game state 8.
     */
    public final void spawn(int spawnIndex) {
        health = 100;
        facingLeft = (spawnIndex == 9);
        // active becomes true only together with game state 8, on a fall below fallDeathY or at
        // the end of the death animation.
        active = false;
        // state is assigned directly rather than through setState, so animTimer and frameIndex
        // keep their old values. The first tick sets animRow 6.
        state = 18;
        // Position comes from the spawnPos pair and the death line from the odd entry of
        // spawnBase; spawn index 2 reads entries 4 and 5.
        x = (short) (Config.spawnPos[2 * spawnIndex] * 24);
        y = (short) (Config.spawnPos[2 * spawnIndex + 1] * 24);
        fallDeathY = (short) (Config.spawnBase[2 * spawnIndex + 1] * 24);
    }

    /**
     * Only the falling and walking states 18, 5, 7 and 1 drop back to idle. Callers use this after
     * landing, so jumps, dashes and attacks keep their own state.
     */
    private void resetIfIdle() {
        if (state == 18 || state == 5 || state == 7 || state == 1) {
            setState(0, 0);
        }
    }

    /**
     * y grows downward: gravity passes a positive stepY and rising passes a negative one. Landing
     * snaps y down to a 24-pixel tile row, e.g. y 115 with stepY 10 gives 125/24*24 = 120.
     */
    private void move(int stepX, int stepY) {
        // In game state 12, walking moves x only, with no ground or wall tests.
        if (MainCanvas.gameState == 12 && state == 1) {
            x = (short) (x + stepX);
            return;
        }

        // Refreshes width, height and probeOffsets for the current frame before any collision test
        // uses them.
        loadFrame();
        peekFrame();

        switch (state) {
            case 0:
                // The grab test is shifted by grabOffset and pose, and a hit moves x by grabOffset
                // too, so the player is carried along with the object.
                if (game.grabMapObject(x + game.grabOffset, y + game.pose, width, height)) {
                    y = (short) (game.grabY + game.pose);
                    x = (short) (x + stepX + game.grabOffset);
                    resetIfIdle();
                    break;
                }
                // Nothing solid below the next step starts a fall in state 18, row 6.
                if (LevelScreen.tileMap.canFallThrough(x, y + stepY)) {
                    setState(18, 6);
                    break;
                }
                // Standing on a tile snaps y to the row and records the spot as the checkpoint.
                y = (short) ((y + stepY) / 24 * 24);
                checkpointX = x;
                checkpointY = y;
                break;

            case 1:
                if (game.grabMapObject(x + stepX, y + stepY, width, height)) {
                    y = game.grabY;
                    x = (short) (x + stepX);
                    return;
                }
                // Walking off an edge starts the fall but still applies the horizontal step, so
                // the player keeps moving forward.
                if (LevelScreen.tileMap.canFallThrough(x + stepX, y + stepY)) {
                    setState(18, 6);
                    x = (short) (x + stepX);
                    return;
                }
                y = (short) ((y + stepY) / 24 * 24);
                // Two wall probes sit 10 px ahead in the facing direction: one 5 px above the feet
                // and one at head height. Both must be open or walking stops in state 0.
                if (LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -10 : 10), y - 5) && LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -10 : 10), y - height)) {
                    if (LevelScreen.keyCollected) {
                        // These two lines clamp x into cameraMinX + width/2 up to cameraMinX +
                        // viewWidth before the step. With width 20 and cameraMinX 0, x 5 becomes
                        // max(-5,0)=0 and then min(10,…)=10.
                        x = (short) Math.max(x - (width >> 1), TileMap.cameraMinX);
                        x = (short) Math.min(x + (width >> 1), TileMap.cameraMinX + TileMap.viewWidth);
                        x = (short) (x + stepX);
                        break;
                    }
                    x = (short) (x + stepX);
                    break;
                }
                setState(0, 0);
                return;

            case 11:
                // Unlike walking, the dash keeps stepping y when it falls. On ground it does not
                // snap y.
                if (LevelScreen.tileMap.canFallThrough(x + stepX, y + stepY)) {
                    setState(18, 6);
                    y = (short) (y + stepY);
                    return;
                }

                if (LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -10 : 10), y - 5) && LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -10 : 10), y - height)) {
                    x = (short) (x + stepX);
                    break;
                }
                setState(0, 0);
                return;

            case 18:
                // A grab hit sets y and, through resetIfIdle, state 0. The tile test below still
                // runs in the same call with the same step.
                if (game.grabMapObject(x + stepX, y + stepY, width, height)) {
                    y = game.grabY;
                    resetIfIdle();
                }
                if (LevelScreen.tileMap.canFallThrough(x + stepX, y + stepY)) {
                    x = (short) (x + stepX);
                    y = (short) (y + stepY);
                } else {
                    y = (short) ((y + stepY) / 24 * 24);
                    resetIfIdle();
                }
                break;

            case 13:
                // Open ground below ends knockback in state 0, yet the wall test and step below
                // still run this call.
                if (LevelScreen.tileMap.canFallThrough(x + stepX, y + stepY)) {
                    setState(0, 0);
                } else if (game.grabMapObject(x + stepX, y + stepY, width, height)) {
                    y = game.grabY;
                    x = (short) (x + stepX);
                    resetIfIdle();
                }
                // The divide by 2 applies to the chosen ±width, so the probe sits half a width
                // ahead. When blocked, x snaps to its tile column: x 50 gives 48 facing left or 60
                // facing right.
                if (!LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -width : width) / 2, y - 5)) {
                    x = (short) (x / 24 * 24 + (facingLeft ? 0 : 12));
                    setState(0, 0);
                    return;
                }

                x = (short) (x + stepX);
                break;

            case 7:
                if (game.grabMapObject(x + stepX, y + stepY, width, height)) {
                    y = game.grabY;
                    x = (short) (x + stepX);
                    resetIfIdle();
                } else if (LevelScreen.tileMap.canFallThrough(x + stepX, y + stepY)) {
                    // When blocked sideways in the air, the player is pushed 10 px toward smaller
                    // x, whatever facingLeft is.
                    if (LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -10 : 10), y - 5) && LevelScreen.tileMap.isOpenSideways(x + (facingLeft ? -10 : 10), y - height)) {
                        x = (short) (x + stepX);
                        y = (short) (y + stepY);
                        pendingAdvance = true;
                    } else {
                        x = (short) (x - 10);
                        resetIfIdle();
                        return;
                    }
                } else {
                    y = (short) ((y + stepY) / 24 * 24);
                    resetIfIdle();
                }
                // Falling to or below the spawn's death line starts game state 8, as the fall in
                // tick state 18 does.
                if (y >= fallDeathY) {
                    active = true;
                    MainCanvas.gameState = 8;
                }
                break;

            case 5:
                if (game.grabMapObject(x + stepX, y + stepY, width, height)) {
                    y = game.grabY;
                    x = (short) (x + stepX);
                    resetIfIdle();
                } else if (LevelScreen.tileMap.canFallThrough(x + stepX, y + stepY)) {
                    y = (short) (y + stepY);
                    pendingAdvance = true;
                } else {
                    y = (short) ((y + stepY) / 24 * 24);
                    // The landing snaps y but waits until frameIndex passes 5 before idling, so
                    // the landing frames play out.
                    if (frameIndex > 5) {
                        resetIfIdle();
                    }
                }
                break;

            case 6:
                // Rising is allowed only while the head position can be passed upward. State 6
                // moves only from its second frame on.
                if (LevelScreen.tileMap.canPassUpward(x, y + stepY - height)) {
                    if (frameIndex >= 1) {
                        x = (short) (x + stepX);
                        y = (short) (y + stepY);
                    }
                }
                break;

            case 4:
                // State 4 rises straight up under the same head test as state 6, with no
                // horizontal step.
                if (LevelScreen.tileMap.canPassUpward(x, y + stepY - height)) {
                    y = (short) (y + stepY);
                }
                break;
            default:
                break;
        }

        // Game state 6 keeps x at least a third of the width from 0.
        if (MainCanvas.gameState == 6) {
            x = (short) Math.max(width / 3, x);
        }
        // Right bound is 176 px past cameraX minus half the width; cameraX 100 with width 20 caps
        // x at 266.
        if (x >= TileMap.cameraX + 176 - width / 2) {
            x = (short) (TileMap.cameraX + 176 - width / 2);
        }
    }

    /**
     * Each case sets animRow directly, not through setState, so frame counters carry on. It then
     * moves, copies the position for drawing and advances the animation.
     */
    public final void tick() {
        loadFrame();
        drawX = 0;
        drawY = 0;

        switch (state) {
            case 18:
                animRow = 6;
                // The position is copied before move here, so the fall is drawn one step behind.
                drawX = x;
                drawY = y;
                move(0, 10);
                animTimer++;
                advanceFrame(-1, 6);
                if (y >= fallDeathY) {
                    active = true;
                    MainCanvas.gameState = 8;
                }
                return;

            case 38:
                animRow = 21;
                drawX = x;
                drawY = y;
                // When the shield animation ends it hands over to state 40 (row 23) if
                // shieldHealth is at least 45, else to state 39 (row 22).
                if (LevelScreen.shieldHealth >= 45) {
                    advanceFrame(40, 23);
                    return;
                }
                advanceFrame(39, 22);
                return;

            case 41:
                animRow = 24;
                drawX = x;
                drawY = y;
                // After the spin animation, state 41 continues in the drop state 5, row 5.
                advanceFrame(5, 5);
                return;

            case 43:
                animRow = 26;
                drawX = x;
                drawY = y;
                // State 43 loops into itself, while state 42 returns to idle when its animation
                // ends.
                advanceFrame(0, 26);
                return;

            case 42:
                animRow = 25;
                drawX = x;
                drawY = y;
                advanceFrame(0, 0);
                return;

            case 25:
                animRow = 20;
                drawX = x;
                drawY = y;
                advanceFrame(5, 5);
                return;

            case 24:
                animRow = 2;
                drawX = x;
                drawY = y;
                // This returns to state 0 after the fourth tick unless a new fire press resets
                // attackTicks.
                attackTicks++;
                if (attackTicks > 3) {
                    setState(0, 0);
                }
                advanceFrame(-1, 2);
                return;

            case 13:
                animRow = 10;
                drawX = x;
                drawY = y;
                // Knockback pushes 3 px away from the facing direction, e.g. +3 when facing left.
                move(facingLeft ? 3 : -3, 0);
                advanceFrame(0, 0);
                // Health is checked only after the knockback step, and summoned is cleared on the
                // switch to state 14.
                if (health <= 0) {
                    LevelScreen.summoned = null;
                    setState(14, 19);
                }
                return;

            case 14:
                animRow = 19;
                drawX = x;
                drawY = y;
                advanceFrame(-1, 19);
                // frameValue is a table value, not an index, so death is declared when the row
                // reaches a value of 7 or more.
                if (frameValue >= 7) {
                    active = true;
                    MainCanvas.gameState = 8;
                }
                return;

            case 11:
                animRow = 17;
                // The dash moves 4 px per tick in the facing direction, with 10 px of gravity.
                move(facingLeft ? -4 : 4, 10);
                drawX = x;
                drawY = y;
                advanceFrame(0, 0);
                return;

            case 0:
                animRow = 0;
                move(0, 10);
                drawX = x;
                drawY = y;
                animTimer++;
                // animTimer counts 1 to 11, so the idle animation steps once every 11 ticks.
                if (animTimer > 10) {
                    animTimer = 0;
                    advanceFrame(-1, 0);
                }
                return;

            case 1:
                animRow = 1;
                move(facingLeft ? -6 : 6, 10);
                drawX = x;
                drawY = y;
                // Walking loops its row until a key release or a failed wall test ends it.
                advanceFrame(-1, -1);
                return;

            case 21:
                animRow = 11;
                move(0, 10);
                drawX = x;
                drawY = y;
                advanceFrame(0, 0);
                return;

            case 40:
                animRow = 23;
                drawX = x;
                drawY = y;
                advanceFrame(0, 23);
                return;

            case 39:
                animRow = 22;
                drawX = x;
                drawY = y;
                advanceFrame(0, 0);
                return;

            case 6:
                animRow = 7;
                // Each jump frame value sets the rise speeds; facing left at value 1 gives
                // move(-15, -20).
                switch (frameValue) {
                    case 0:
                        speedX = 0;
                        speedY = 0;
                        break;

                    case 1:
                        speedX = 15;
                        speedY = 20;
                        break;

                    case 2:
                        speedX = 12;
                        speedY = 18;
                        break;

                    case 3:
                        speedX = 7;
                        speedY = 14;
                        break;

                    case 5:
                    case 4:
                        speedX = 7;
                        speedY = 10;
                        break;
                }
                move(facingLeft ? -speedX : speedX, -speedY);
                drawX = x;
                drawY = y;
                // At the end of the rise row the jump continues in state 7, row 8, which is the
                // descent.
                advanceFrame(7, 8);
                break;

            case 7:
                animRow = 8;
                switch (frameValue) {
                    case 0:
                        speedX = 10;
                        speedY = 13;
                        break;

                    case 1:
                        speedX = 8;
                        speedY = 20;
                        break;

                    case 3:
                    case 2:
                        speedX = 0;
                        speedY = 0;
                        break;
                }
                move(facingLeft ? -speedX : speedX, speedY);
                drawX = x;
                drawY = y;
                // With maxIndex 0, a pending fall step forces the frame index back to 0.
                nextFrame(-1, 8, (byte) 0);
                break;

            case 5:
                animRow = 5;
                // Drop speed grows 5, 10, 15 and is 0 on the landing frames 3 to 5.
                switch (frameValue) {
                    case 0:
                        speedY = 5;
                        break;

                    case 1:
                        speedY = 10;
                        break;

                    case 2:
                        speedY = 15;
                        break;

                    case 5:
                    case 4:
                    case 3:
                        speedY = 0;
                        break;
                }
                move(0, speedY);
                drawX = x;
                drawY = y;
                // A pending fall step holds the frame index at 2 or below, so the landing frames
                // wait until the drop lands.
                nextFrame(-1, 0, (byte) 2);
                break;

            case 4:
                animRow = 4;
                switch (frameValue) {
                    case 0:
                    case 1:
                        speedY = 0;
                        break;

                    case 2:
                        speedY = 15;
                        break;

                    case 4:
                    case 3:
                        speedY = 10;
                        break;

                    case 5:
                        speedY = 5;
                        break;
                }
                move(0, -speedY);
                drawX = x;
                drawY = y;
                // A quick repeat press during the rise either restarts the rise on early frames
                // (value 2 or less) or, on later frames, switches to the spin state 41.
                if (buttonHeld[0] && buttonHeld[1]) {
                    if (frameValue <= 2) {
                        advanceFrame(-1, 4);
                    }
                    if (frameValue > 2) {
                        setState(41, 24);
                    }
                    buttonHeld[0] = buttonHeld[1] = false;
                    return;
                }
                // Without a repeat, the rise hands over to the drop state 5 when its row ends.
                advanceFrame(5, 5);
                break;
        }
    }

    public final void onKeyDown(int keyCode) {
        // Presses are ignored while Player3.playerStunned is set. Negative codes and the digit
        // codes 49 to 57 share cases.
        if (!Player3.playerStunned) {
            switch (keyCode) {
                case -5:
                case 53:
                    setFlag(4);
                    setFlag(9);
                    // A fire press extends an attack already running, starts one from idle, or,
                    // during the rise, switches to state 25 and fires.
                    if (state == 24) {
                        attackTicks = 0;
                    }
                    if (state == 0) {
                        setState(24, 2);
                        attackTicks = 0;
                    }
                    if (state == 4) {
                        setState(25, 20);
                        // The shot starts 16 px ahead in the facing direction at half the player's
                        // height and is added to LevelScreen.playerShots.
                        LevelScreen.addProjectile(x + (facingLeft ? -16 : 16), y - height / 2, 18, facingLeft, 16, 0, 33, 13, 0, 0, 0, LevelScreen.playerShots);
                    }
                    return;

                case -4:
                case 54:
                    setFlag(3);
                    setFlag(10);
                    // Facing changes in any state, but walking or dashing starts only from idle.
                    facingLeft = false;
                    // a second press within 300 ms counts as a double tap
                    if (System.currentTimeMillis() - lastPressTime < 300L) {
                        if (state == 0) {
                            setState(11, 17);
                        }
                    } else if (state == 0) {
                        setState(1, 1);
                    }
                    // The time is stored after the check, so each press is compared with the one
                    // just before it.
                    lastPressTime = System.currentTimeMillis();
                    return;

                case -3:
                case 52:
                    setFlag(2);
                    setFlag(8);
                    facingLeft = true;
                    if (System.currentTimeMillis() - lastPressTime < 300L) {
                        if (state == 0) {
                            setState(11, 17);
                        }
                    } else if (state == 0) {
                        setState(1, 1);
                    }
                    lastPressTime = System.currentTimeMillis();
                    return;

                case -2:
                case 56:
                    setFlag(1);
                    setFlag(12);
                    if (System.currentTimeMillis() - lastPressTime < 300L) {
                        if (state == 0) {
                            setState(43, 26);
                        }
                    } else if (state == 0) {
                        setState(42, 25);
                    }
                    lastPressTime = System.currentTimeMillis();
                    return;

                case -1:
                case 50:
                    setFlag(0);
                    setFlag(7);
                    buttonHeld[0] = true;
                    // Compares frameStartTime with the last press. At most 700 ms apart leaves
                    // both entries true, e.g. presses at 1000 and 1500. Otherwise only entry 0 is
                    // cleared, and entry 1 keeps any earlier value.
                    if (MainCanvas.frameStartTime - lastPressTime > 700L) {
                        buttonHeld[0] = false;
                    } else {
                        buttonHeld[1] = true;
                    }
                    lastPressTime = System.currentTimeMillis();
                    if (state == 0) {
                        setState(4, 4);
                    }
                    return;

                case 49:
                    setFlag(5);
                    facingLeft = true;
                    if (state == 0) {
                        // tick sets animRow to 7 for state 6 on its next run, so the row passed
                        // here lasts only until then.
                        setState(6, 4);
                    }
                    return;

                case 51:
                    setFlag(7);
                    facingLeft = false;
                    if (state == 0) {
                        setState(6, 7);
                    }
                    return;

                case 55:
                    setFlag(11);
                    // The fourth press sets invincible, and every press after that returns here
                    // before choosing a shield state.
                    if (pressCount >= 3) {
                        pressCount = 0;
                        invincible = true;
                    } else {
                        pressCount++;
                    }
                    if (invincible) {
                        return;
                    }
                    // From idle, key 55 picks state 40 when shieldHealth is at least 45 and state
                    // 39 otherwise.
                    if (LevelScreen.shieldHealth >= 45) {
                        if (state == 0) {
                            setState(40, 23);
                        }
                    } else if (state == 0) {
                        setState(39, 22);
                    }
                    return;
            }
        }
    }

    /**
     * attacker supplies the hitting box and target takes the damage. Kinds 22, 17 and 7 and
     * targets at zero health are skipped. A null target returns early; exceptions are printed,
     * not rethrown.
     */
    public final void resolveHit(Actor attacker, Actor target) {
        try {
            if (target == null) {
                return;
            }
            // Edges come from the centre x and half the width; x 100 with width 30 gives 85 to
            // 115.
            int leftEdge = attacker.x - attacker.width / 2;
            int rightEdge = attacker.x + attacker.width / 2;
            int targetLeft = target.x - target.width / 2;
            int targetRight = target.x + target.width / 2;
            lastHitTime = System.currentTimeMillis();
            // The damage rule is chosen by this player's state, not by the attacker's.
            switch (state) {
                case 11:
                case 24:
                case 42:
                case 43:
                    // A hit needs centres within the target's half width, or the leading edge
                    // within half a target width of a point 10 px inside the target's near edge.
                    // The y values must also be within 10.
                    if ((facingLeft && Math.abs(leftEdge - (targetRight - 10)) < target.width / 2 || Math.abs(attacker.x - target.x) <= target.width / 2
                            || !facingLeft && Math.abs(rightEdge - (targetLeft + 10)) < target.width / 2) && Math.abs(attacker.y - target.y) <= 10) {
                        // The boost lapses once 10 000 ms have passed since
                        // LevelScreen.effectStartTime, and only this check clears it.
                        if (lastHitTime - LevelScreen.effectStartTime >= 10000L) {
                            LevelScreen.speedBoostActive = false;
                        }
                        if (target.kind != 22 && target.kind != 17 && target.kind != 7) {
                            // A hit deals 6 with the boost and 3 without. A target at 5 health
                            // that takes 6 falls to -1 and enters state 14 rather than 13.
                            if (LevelScreen.speedBoostActive) {
                                if (target.health > 0) {
                                    target.health -= 6;
                                    target.state = target.health <= 0 ? (byte) 14 : (byte) 13;
                                }
                            } else if (target.health > 0) {
                                target.health -= 3;
                                target.state = target.health <= 0 ? (byte) 14 : (byte) 13;
                            }
                        }
                    }
                    return;

                case 40:
                case 39:
                    // The shield attacks reach vertically up to twice the attacker's height and
                    // deal 15.
                    if ((facingLeft && Math.abs(leftEdge - (targetRight - 10)) < target.width / 2 || Math.abs(attacker.x - target.x) <= target.width / 2
                            || !facingLeft && Math.abs(rightEdge - (targetLeft + 10)) < target.width / 2) && Math.abs(target.y - attacker.y) <= 2 * attacker.height
                            && target.kind != 22 && target.kind != 17 && target.kind != 7 && target.health > 0) {
                        target.health -= 15;
                        target.state = target.health <= 0 ? (byte) 14 : (byte) 13;
                    }
                    return;

                case 41:
                    if ((facingLeft && Math.abs(leftEdge - (targetRight - 10)) < target.width / 2 || Math.abs(attacker.x - target.x) <= target.width / 2
                            || !facingLeft && Math.abs(rightEdge - (targetLeft + 10)) < target.width / 2) && Math.abs(target.y - attacker.y) <= 2 * attacker.height
                            && target.kind != 22 && target.kind != 17 && target.kind != 7 && target.health > 0) {
                        target.health -= 5;
                        // Kinds 1, 6, 8 and 9 enter state 34 instead of 13 when they survive the
                        // spin.
                        if (target.kind == 1 || target.kind == 6 || target.kind == 8 || target.kind == 9) {
                            target.state = target.health <= 0 ? (byte) 14 : (byte) 34;
                        } else {
                            target.state = target.health <= 0 ? (byte) 14 : (byte) 13;
                        }
                    }
                    return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setFlag(int index) {
        flags[index] = 1;
    }

    private void clearFlag(int index) {
        flags[index] = 0;
    }

    public final void onKeyUp(int keyCode) {
        switch (keyCode) {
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
        }
        // Any key release while walking returns to idle, including keys that do not start walking.
        switch (state) {
            case 1:
                setState(0, 0);
                break;
        }
    }

    /**
     * A negative row keeps the current animRow. The animation restarts from entry 0.
     */
    public final void setState(int newState, int row) {
        // Reset before the new state is stored, so the first advance reads from the start of the
        // row.
        animTimer = 0;
        frameIndex = 0;
        frameValue = 0;
        if (row >= 0) {
            animRow = row;
        }
        state = (byte) newState;
    }

    private void loadFrame() {
        // Entries 0, 2, 3 and 4 of the frame data give the box left, width, height and negated
        // mirrored left.
        short data[] = Assets.getFrameData(animSet, animRow, frameValue);
        boxLeft = data[0];
        width = data[2];
        height = data[3];
        mirroredBoxLeft = (short) -data[4];
        // Facing left, all three probe offsets equal boxLeft. Otherwise they are
        // mirroredBoxLeft, plus half or all of the width for the first two.
        probeOffsets[0] = (short) (facingLeft ? boxLeft : mirroredBoxLeft + width / 2);
        probeOffsets[1] = (short) (facingLeft ? boxLeft : mirroredBoxLeft + width);
        probeOffsets[2] = facingLeft ? boxLeft : mirroredBoxLeft;
    }

    private void peekFrame() {
        Assets.getFrameData(animSet, animRow, frameValue);
    }

    public final void render() {
        // Draws at the position captured in tick, mirrored by facingLeft.
        Assets.drawFrame(animSet, animRow, drawX, drawY, frameValue, facingLeft, Config.depths[5]);
    }

    private void nextFrame(int nextState, int nextRow, byte maxIndex) {
        // frameIndex walks the row. At exactly the row length it wraps to entry 0 and fires the
        // transition. Past the length it resets as a recovery.
        if (frameIndex > Config.animTable[animSet][animRow].length) {
            frameIndex = 0;
            frameValue = 0;
        }
        if (frameIndex >= Config.animTable[animSet][animRow].length) {
            frameIndex = 0;
            frameValue = Config.animTable[animSet][animRow][frameIndex];
            if (nextState != -1) {
                // setState zeroes frameIndex, and the increment below then makes it 1, so the new
                // row reads entry 1 next.
                setState(nextState, nextRow);
            }
        } else {
            frameValue = Config.animTable[animSet][animRow][frameIndex];
        }
        // while falling, the frame index advances only up to maxIndex
        if (pendingAdvance) {
            frameIndex = frameIndex < maxIndex ? (byte) (frameIndex + 1) : maxIndex;
            pendingAdvance = false;
        } else {
            frameIndex++;
        }
    }

    private void advanceFrame(int nextState, int nextRow) {
        if (frameIndex > Config.animTable[animSet][animRow].length) {
            frameIndex = 0;
            frameValue = 0;
        }
        // A frameValue above the row length is also reset to 0.
        if (frameValue > Config.animTable[animSet][animRow].length) {
            frameValue = 0;
        }
        // A pending hitStep restarts the row and applies the transition without reading the table
        // this tick.
        if (hitStep != 0) {
            hitStep = 0;
            frameIndex = 0;
            frameValue = 0;
            if (nextState != -1) {
                setState(nextState, nextRow);
            }
            return;
        }
        // At row end it wraps to entry 0 and applies the transition; -1 keeps the state and loops.
        if (frameIndex >= Config.animTable[animSet][animRow].length) {
            frameIndex = 0;
            frameValue = Config.animTable[animSet][animRow][frameIndex];
            if (nextState != -1) {
                setState(nextState, nextRow);
            }
        } else {
            frameValue = Config.animTable[animSet][animRow][frameIndex];
        }
        // The increment runs after the read, so with a row of length 4, entries 0 to 3 are shown
        // before the wrap.
        frameIndex++;
    }
}
