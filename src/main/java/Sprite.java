/**
 * Level objects are built from one row of level data each and updated every tick against the
 * shared LevelScreen.player. update refreshes the hit box from the current frame, advances the
 * animation, and then acts by kind. Most kinds wait in branch 0 until their box overlaps the
 * player and then move to branch 1: drop objects fall, kinds 12 and 14 travel back and forth, and
 * kinds 18 and 24 knock the player into state 13 and take 2 health on each update. Kind 13 has no
 * branch and hurts the player on every eleventh tick of overlap, while draw always passes true for
 * the facing flag.
 */
public final class Sprite {

    public byte kind;
    public short x;
    public short y;
    /**
     * legStep counts steps in the current leg, and legLength is the number of steps per leg.
     */
    public byte legStep;
    public byte dx;
    public byte dy;
    /**
     * Multiplies dx and dy and has its sign flipped at each leg end.
     */
    public byte direction;
    public byte legLength;
    public int animSet;
    public int animRow;
    public int frameValue;
    public int frameIndex;
    public short hitWidth;
    public short hitHeight;
    /**
     * Counts updates in branch 1 for the drop kinds.
     */
    public int counter = 0;
    /**
     * 0 waits for player overlap and 1 runs the triggered behaviour; setState is the only place
     * that changes it here.
     */
    public byte branch;
    public boolean finished;
    /**
     * Counts updates during overlap for kind 13 and is not reset when the overlap ends.
     */
    private int tick = 0;

    public final void load(short[] data) {
        kind = (byte) data[0];
        // x is centred in its 24-pixel cell and y sits on the cell's row, e.g. cells (3, 5) give
        // (84, 120).
        x = (short) (data[2] * 24 + 12);
        y = (short) (data[3] * 24);
        legStep = (byte) data[4];
        dx = (byte) data[5];
        dy = (byte) data[6];
        direction = (byte) data[7];
        legLength = (byte) data[8];
    }

    public final void draw() {
        Assets.drawFrame(animSet, animRow, x, y, (byte) frameValue, true, Config.depths[5]);
    }

    /**
     * Bounds and frame are refreshed before the switch, so the overlap tests use the box of the
     * previous animSet, animRow and frame value.
     */
    public final void update() {
        refreshBounds();
        advanceFrame();
        switch (kind) {
            case 15:
            case 16:
            case 10:
            case 11:
                animSet = kind;
                animRow = 0;
                switch (branch) {
                    case 0:
                        if (Assets.checkBoundaries(x, y, hitWidth, hitHeight, LevelScreen.player.x, LevelScreen.player.y, LevelScreen.player.width, LevelScreen.player.height)) {
                            setState(1, 0);
                        }
                        return;

                    case 1:
                        // From the eighth update in branch 1, the object falls dy per update with
                        // no stop in this code.
                        counter++;
                        if (counter > 7) {
                            y += dy;
                            return;
                        }
                        return;

                    default:
                        return;
                }

            case 12:
                animSet = kind;
                animRow = 0;
                switch (branch) {
                    case 0:
                        if (Assets.checkBoundaries(x, y, hitWidth, hitHeight, LevelScreen.player.x, LevelScreen.player.y, LevelScreen.player.width, LevelScreen.player.height)) {
                            setState(1, 0);
                        }
                        return;

                    case 1:
                        // reverse direction once the travel distance is reached
                        if (legStep == legLength) {
                            direction *= -1;
                            legStep = 0;
                        }
                        // legStep counts from 1 up to legLength before each reversal, so each leg
                        // is legLength steps of dx and dy.
                        x += dx * direction;
                        y += dy * direction;
                        legStep++;
                        return;

                    default:
                        return;
                }

            case 14:
                animSet = kind;
                animRow = 0;
                switch (branch) {
                    case 0:
                        if (Assets.checkBoundaries(x, y, hitWidth, hitHeight, LevelScreen.player.x, LevelScreen.player.y, LevelScreen.player.width, LevelScreen.player.height)) {
                            setState(1, 0);
                        }
                        return;

                    case 1:
                        if (legStep == legLength) {
                            direction *= -1;
                            legStep = 0;
                        }
                        // Kind 14 uses the same leg counting as kind 12 but moves only vertically.
                        y += dy * direction;
                        legStep++;
                        return;

                    default:
                        return;
                }

            case 18:
                animSet = kind;
                animRow = 0;
                // With the call before the switch, kinds 18 and 24 advance their animation twice
                // per update.
                advanceFrame();
                switch (branch) {
                    case 0:
                        if (Assets.checkBoundaries(x, y, hitWidth, hitHeight, LevelScreen.player.x, LevelScreen.player.y, LevelScreen.player.width, LevelScreen.player.height)) {
                            setState(1, 0);
                        }
                        return;

                    case 1:
                        // Once triggered, this runs every update whether or not the boxes still
                        // overlap. It also sets the player state directly, so the player's frame
                        // counters are not reset.
                        LevelScreen.player.state = 13;
                        LevelScreen.player.health -= 2;
                        return;

                    default:
                        return;
                }

            case 24:
                animSet = kind;
                animRow = 0;
                // finished is only ever set in this class, never cleared.
                if (frameValue >= 6) {
                    finished = true;
                }
                advanceFrame();
                switch (branch) {
                    case 0:
                        if (Assets.checkBoundaries(x, y, hitWidth, hitHeight, LevelScreen.player.x, LevelScreen.player.y, LevelScreen.player.width, LevelScreen.player.height)) {
                            setState(1, 0);
                        }
                        return;

                    case 1:
                        LevelScreen.player.state = 13;
                        LevelScreen.player.health -= 2;
                        return;

                    default:
                        return;
                }

            case 13:
                animSet = kind;
                animRow = 0;
                if (Assets.checkBoundaries(x, y, hitWidth, hitHeight, LevelScreen.player.x, LevelScreen.player.y, LevelScreen.player.width, LevelScreen.player.height)) {
                    tick++;
                    // With tick reaching 11, damage lands every eleventh update of continued
                    // overlap.
                    if (tick > 10) {
                        tick = 0;
                        LevelScreen.player.state = 13;
                        LevelScreen.player.health -= 2;
                        return;
                    }
                    return;
                }

            default:
                return;
        }
    }

    private final void refreshBounds() {
        // Entries 2 and 3 of the frame data give the hit width and height.
        short data[] = Assets.getFrameData(animSet, animRow, frameValue);
        hitWidth = data[2];
        hitHeight = data[3];
    }

    /**
     * Restarting at entry 0 makes the next advanceFrame read the first table value. animRow is
     * narrowed to a byte.
     */
    private void setState(int newBranch, int newRow) {
        frameIndex = 0;
        frameValue = 0;
        branch = (byte) newBranch;
        animRow = (byte) newRow;
    }

    private void advanceFrame() {
        // On wrap the tick shows value 0 and frameIndex becomes 1. With a row of length 3, entries
        // 0, 1, 2 are shown, then 0, then entries 1, 2 again.
        if (frameIndex == Config.animTable[animSet][animRow].length) {
            frameIndex = 0;
            frameValue = 0;
            frameIndex++;
        } else {
            frameValue = Config.animTable[animSet][animRow][frameIndex];
            frameIndex++;
        }
    }
}
