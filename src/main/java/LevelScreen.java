/*
 * Runs one stage of play. It holds the tile map, the player, the stage's enemy and map-object
 * arrays, and static vectors of shots, pickups and queued effects. Each update ticks the player,
 * moves the camera to the player, updates enemies and map objects, resolves contacts, tests the
 * stage goal, moves both shot lists and then checks trigger zones. render translates by the camera
 * and draws back to front. loadStage must run after stage is set, since it reads that stage's rows
 * from the Config tables; clearLists empties the shared vectors between stages.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen {

    /**
     * Static, so other classes reach the map and player without an instance; each new LevelScreen
     * replaces both.
     */
    public static TileMap tileMap;
    public static Player2 player;

    /**
     * Current stage index: selects the Config.enemyTable and Config.objectTable rows, the
     * checkStageGoal case and which spawnZones rows are live.
     */
    public static byte stage = 0;

    /**
     * One Player3 per row of the stage's enemy table; null when that row is null or after
     * clearLists, so every loop over it checks for null first.
     */
    public Player3[] enemies;
    /**
     * Single extra actors made on demand by setSummoned, setSummonPuff and setVillager;
     * loadEnemies sets all three back to null.
     */
    public static Player3 summoned;
    public static Player3 summonPuff;
    public static Player3 villager;

    /**
     * mapObjects is rebuilt per stage; hitEffects and effects are fixed slot arrays that
     * loadMapObjects nulls and that are only updated and drawn when non-null.
     */
    public static Sprite[] mapObjects;
    public static Sprite[] hitEffects = new Sprite[4];
    public static Sprite[] effects = new Sprite[5];

    /**
     * Holds the stage's table row only while loading; it is nulled again once the actors are
     * spawned.
     */
    public short[][] enemyData;

    public short[][] objectData;

    public static Random random = new Random();

    /**
     * While set, zones whose column 6 is 1 no longer fire.
     */
    public static boolean keyCollected;

    /** Cleared when the revive notice is declined (MainCanvas state 18). */
    public static boolean running;

    /**
     * Set by pickup types 3 and 4, which also stamp effectStartTime with System.currentTimeMillis;
     * nothing here clears them.
     */
    public static boolean speedBoostActive = false;
    public static boolean freezeActive = false;
    public static long effectStartTime;

    /**
     * Pickups 5 and 6 keep this within 0 to 90; drawHud shifts a bar image right by this many
     * pixels.
     */
    public static int shieldHealth = 71;

    /**
     * Shots are int[11] from addProjectile, pickups short[7] from addPickup, effects int[5] from
     * addEffect; removal loops run from the end so removeElementAt does not skip the next entry.
     */
    public static Vector playerShots = new Vector(20);
    public static Vector enemyShots = new Vector(20);
    public static Vector pickups = new Vector(5);
    public static Vector effectQueue = new Vector(20);

    /**
     * Written by grabMapObject when a grabbable object is found: grabY is the hold height and
     * grabOffset the object's signed horizontal step.
     */
    public short grabY;
    public byte grabOffset;
    public byte pose;

    /**
     * Columns: stage, left x, top y, width, height, fired mark, key rule, chapter index. For
     * example row 1 fires on stage 3 for 1464 < x < 1564 and 250 < y < 350, but only while
     * keyCollected is false.
     */
    public static short spawnZones[][] = {{0, 20, 250, 100, 100, 0, 0, 0}, {3, 1464, 250, 100, 100, 0, 1, 1}, {9, 1378, 650, 100, 100, 0, 0, 2}, {9, 1440, 650, 100, 100, 0, 1, 3}};

    public LevelScreen() {
        tileMap = new TileMap(176, 208);
        // The player gets this screen and -1 at creation; its real position comes later from spawn
        // in loadStage.
        player = new Player2(this, -1);
    }

    public static void playerKeyReleased(int keyCode) {
        player.onKeyUp(keyCode);
    }

    public static void playerKeyPressed(int keyCode) {
        player.onKeyDown(keyCode);
    }

    public final void update() {
        player.tick();
        // The camera follows after the player has moved, so the view matches this frame's
        // position.
        tileMap.updateCamera(player.x, player.y, player.facingLeft);
        updateEnemies();
        updateMapObjects();
        // Contacts are resolved after enemies and objects have moved, using their new positions.
        updateObjects();
        checkStageGoal();
        moveProjectiles(playerShots);
        moveProjectiles(enemyShots);
        // zoneTriggered has already set the chapter index and marked the zone by the time state 11
        // is entered.
        if (zoneTriggered()) {
            MainCanvas.setState((byte) 11);
        }
    }

    /**
     * Most stages end at x >= 1488 at one exact y. Stages 4 and 5 accept any y >= 288. Stage 8
     * ends at the left edge (x <= 48). Stages 3, 7 and 9 also need Player3.bossDefeated.
     */
    private static void checkStageGoal() {
        switch (stage) {
            case 0:
                if (player.x < 1488 || player.y != 288) {
                    break;
                }
                // Meeting the goal zeroes player.state and sets MainCanvas.gameState to 12
                // directly.
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 1:
                if (player.x < 1488 || player.y != 192) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 2:
                if (player.x < 1488 || player.y != 288) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 3:
                // Stage 3 also needs MainCanvas.storyEnded, and clears bossDefeated once met so
                // the flag does not carry into a later stage.
                if (player.x < 1488 || player.y != 288 || !MainCanvas.storyEnded || !Player3.bossDefeated) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                Player3.bossDefeated = false;
                break;
            case 4:
                if (player.x < 1488 || player.y < 288) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 5:
                if (player.x < 1488 || player.y < 288) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 6:
                if (player.x < 1488 || player.y != 240) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 7:
                if (player.x < 1488 || player.y != 240 || !Player3.bossDefeated) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                Player3.bossDefeated = false;
                break;
            case 8:
                if (player.x > 48 || player.y != 672) {
                    break;
                }
                player.state = 0;
                MainCanvas.gameState = 12;
                break;
            case 9:
                // Stage 9 accepts any y up to 682 and leaves player.state and bossDefeated as they
                // are.
                if (player.x < 1488 || player.y > 682 || !Player3.bossDefeated || !MainCanvas.storyEnded) {
                    break;
                }
                MainCanvas.gameState = 12;
                break;
        }

    }

    public final void render(Graphics g) {
        // Shifting by the negative camera lets every draw below use world coordinates; later calls
        // draw on top of earlier ones.
        g.translate(-TileMap.cameraX, -TileMap.cameraY);
        tileMap.render(g);
        player.render();
        renderEnemies();
        renderPickups();
        renderMapObjects();
        renderProjectiles();
    }

    /**
     * Tests the player's drawX/drawY box against each pickup's x, y, width and height (entries 3
     * to 6). Health types 0, 1 and 2 add 10, 20 and 50 capped at 100, so 95 plus 10 gives 100.
     * Each type shows a Player3 hint numbered one above the type. A touched pickup is removed
     * whatever its value, even one no case matches.
     */
    private static void collectPickups() {
        for (int i = pickups.size() - 1; i >= 0; i--) {
            short p[] = (short[]) pickups.elementAt(i);
            if (Assets.checkBoundaries(player.drawX, player.drawY, player.width, player.height, p[3], p[4], p[5], p[6])) {
                switch (p[1]) {
                    case 0:
                        player.health += 10;
                        if (player.health >= 100) player.health = 100;
                        Player3.showHint = true;
                        Player3.hintIndex = 1;
                        break;
                    case 1:
                        player.health += 20;
                        if (player.health >= 100) player.health = 100;
                        Player3.showHint = true;
                        Player3.hintIndex = 2;
                        break;
                    case 2:
                        player.health += 50;
                        if (player.health >= 100) player.health = 100;
                        Player3.showHint = true;
                        Player3.hintIndex = 3;
                        break;
                    case 3:
                        speedBoostActive = true;
                        effectStartTime = System.currentTimeMillis();
                        Player3.showHint = true;
                        Player3.hintIndex = 4;
                        break;
                    case 4:
                        freezeActive = true;
                        effectStartTime = System.currentTimeMillis();
                        Player3.showHint = true;
                        Player3.hintIndex = 5;
                        break;
                    case 5:
                        shieldHealth += 8;
                        if (shieldHealth >= 90) shieldHealth = 90;
                        Player3.showHint = true;
                        Player3.hintIndex = 6;
                        break;
                    case 6:
                        shieldHealth -= 4;
                        if (shieldHealth <= 0) shieldHealth = 0;
                        Player3.showHint = true;
                        Player3.hintIndex = 7;
                        break;
                }
                pickups.removeElementAt(i);
            }
        }
    }

    /**
     * For each enemy not in state 15, scans player shots from the end, skipping shots outside the
     * 176 by 208 area at the camera or not overlapping the enemy box. The first overlapping shot
     * sets the enemy to state 13 while health stays above 0, otherwise 14, then stops the scan, so
     * each enemy takes at most one shot per frame.
     */
    private void damageEnemies() {
        if (enemies != null)
        for (int i = enemies.length - 1; i >= 0; i--) {
            if (enemies[i].state != 15) {
                for (int j = playerShots.size() - 1; j >= 0; j--) {
                    int p[];
                    if ((p = (int[]) playerShots.elementAt(j))[0] < TileMap.cameraX || p[0] > TileMap.cameraX + 176 || p[1] < TileMap.cameraY || p[1] > TileMap.cameraY + 208 || !Assets.checkBoundaries(enemies[i].x, enemies[i].y, enemies[i].width, enemies[i].height, p[0], p[1], p[6], p[7])) continue;
                    if (enemies[i].state == 15) continue;
                    switch (p[9]) {
                        case 0:
                            // Kind 0 shots hit half the time: an effect is queued at the enemy's x
                            // and mid-height, health drops by 10, and the shot is removed only
                            // within 10 px of the enemy's centre x and when the enemy kind is not
                            // 3, so other shots fly on.
                            if (Math.abs(random.nextInt()) % 100 < 50) {
                                addEffect(enemies[i].x, enemies[i].y - enemies[i].height / 2, (byte) 0, 1);
                                enemies[i].health -= 10;
                                enemies[i].state = 13;
                                if (Math.abs(p[0] - enemies[i].x - enemies[i].width / 2) < 10 && enemies[i].kind != 3)
                                    playerShots.removeElementAt(j);
                            } else {
                                // On a miss, a shot is removed only near the enemy's front edge
                                // when enemy and player face each other: 5 px left of x for a
                                // left-facing enemy, 5 px right of x plus width for a right-facing
                                // one.
                                if (enemies[i].facingLeft && !player.facingLeft && Math.abs(p[0] - enemies[i].x + 5) < 10)
                                    playerShots.removeElementAt(j);
                                if (!enemies[i].facingLeft && player.facingLeft && Math.abs(p[0] - enemies[i].x - enemies[i].width - 5) < 10)
                                    playerShots.removeElementAt(j);
                            }
                            break;
                    }
                    if (enemies[i].kind == 22 && enemies[i].kind == 17 && enemies[i].kind == 7)
                        break;
                    // This runs for a miss as well, so any overlapping shot sets state 13 while
                    // health is above 0.
                    if (enemies[i].health > 0) {
                        enemies[i].state = 13;
                    } else {
                        enemies[i].state = 14;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Contact with every enemy and with summoned (passed even when null) is resolved before
     * pickups and shot hits.
     */
    private void updateObjects() {
        if (enemies != null)
        for (int i = 0; i < enemies.length; i++) {
            player.resolveHit(player, enemies[i]);
        }
        player.resolveHit(player, summoned);
        collectPickups();
        damageEnemies();
    }


    /**
     * hudFrames rows are source x, y, width and height in Assets.images[10]; hudData triplets are
     * frame, centre x and centre y. Each piece clips to its rectangle and draws the whole sheet
     * shifted so only that cell shows. For triplet (1, 42, 8) the 17 by 17 frame gets left 34 and
     * top 0, and the sheet is drawn at x+1.
     */
    public static void drawHud(Graphics g, int x, int y) {
        byte hudFrames[][] = {{0, 0, 34, 33}, {33, 0, 17, 17}, {41, 0, 9, 16}, {41, 18, 14, 16}, {55, 19, 9, 8}, {50, 10, 8, 8}, {58, 10, 4, 9}, {58, 0, 7, 10}, {50, 0, 7, 10}};

        int hudData[] = {0, 17, 16, 1, 42, 8, 2, 55, 8, 2, 64, 8, 2, 73, 8, 2, 82, 8, 2, 91, 8, 2, 100, 8, 2, 109, 8, 2, 117, 8, 3, 129, 9};
        for (int i = 0, hudCount = hudData.length / 3; i < hudCount; i++) {
            int frame = hudData[i * 3];
            int left = hudData[i * 3 + 1] - (hudFrames[frame][2] >> 1);
            int top = hudData[i * 3 + 2] - (hudFrames[frame][3] >> 1);
            g.setClip(x + left, y + top, hudFrames[frame][2], hudFrames[frame][3]);
            g.drawImage(Assets.images[10], x + left - hudFrames[frame][0], y + top - hudFrames[frame][1], 0);
        }
        // The shield bar is clipped to a 101 by 7 strip, so the overlay image moved by
        // shieldHealth only shows inside it.
        g.setClip(x + 34, y + 16, 101, 7);
        g.drawImage(Assets.images[9], x + 34, y + 16, 0);
        g.drawImage(Assets.images[11], x + shieldHealth + 39, y + 16, 0);

        // One 8 by 8 frame-5 icon per full 10 health: 47 health draws four icons at x+42, 50, 58
        // and 66.
        for (int i = 0; i < player.health / 10; i++) {
            g.setClip(x + 42 + i * hudFrames[5][2], y + 4, hudFrames[5][2], hudFrames[5][3]);
            g.drawImage(Assets.images[10], x + 42 - hudFrames[5][0] + i * hudFrames[5][2], y + 4 - hudFrames[5][1], 0);
        }
        // Restores a full-screen clip so later drawing is not cut to the last HUD piece.
        g.setClip(0, 0, 176, 208);
    }

    public final void loadStage() {
        // Clears every zone's fired mark so zones can fire again on this load.
        for (int i = 0; i < spawnZones.length; i++) {
            spawnZones[i][5] = 0;
        }

        // The map and player spawn come before the actors, which are built from the same stage
        // index.
        tileMap.loadLevel(stage);
        player.spawn(stage);
        TileMap.advanceTick();
        loadEnemies();
        loadMapObjects();
    }

    /**
     * Only the vectors and the enemy array are emptied; mapObjects and the summoned actors are
     * reset by loadStage instead.
     */
    public final void clearLists() {
        playerShots.removeAllElements();
        enemyShots.removeAllElements();
        effectQueue.removeAllElements();
        pickups.removeAllElements();
        enemies = null;
    }

    /**
     * Resets the summoned, puff and villager actors and their Player3 flags, then spawns one
     * Player3 per row of the stage's enemy table.
     */
    private void loadEnemies() {
        enemies = null;
        summoned = null;
        summonPuff = null;
        villager = null;
        Player3.summonedActive = false;
        Player3.villagerSpawned = false;
        enemyData = null;
        enemyData = Config.enemyTable[stage];
        if (enemyData != null) {
            enemies = new Player3[enemyData.length];
            for (int i = 0; i < enemyData.length; i++) {
                enemies[i] = new Player3(this);
                enemies[i].spawn(enemyData[i]);
            }
        }
        enemyData = null;
    }

    /**
     * Clears the effect slots and builds one Sprite per row of the stage's object table, loaded
     * from that row.
     */
    private void loadMapObjects() {
        mapObjects = null;
        objectData = null;
        for (int i = 0; i < hitEffects.length; i++)
            hitEffects[i] = null;
        for (int i = 0; i < effects.length; i++)
            effects[i] = null;
        objectData = Config.objectTable[stage];
        if (objectData != null) {
            mapObjects = new Sprite[objectData.length];
            for (int i = 0; i < objectData.length; i++) {
                mapObjects[i] = new Sprite();
                mapObjects[i].load(objectData[i]);
            }
        }
        objectData = null;
    }

    private static void renderMapObjects() {
        if (mapObjects != null) {
            for (int i = 0; i < mapObjects.length; i++) {
                // Objects are drawn only inside the view widened by 24 px on each side.
                if (mapObjects[i].x > TileMap.cameraX - 24 && mapObjects[i].x < TileMap.cameraX + TileMap.viewWidth + 24 &&
                        mapObjects[i].y < TileMap.cameraY + TileMap.viewHeight + 24 && mapObjects[i].y > TileMap.cameraY - 24) {
                    mapObjects[i].draw();
                }
            }
        }
        for (int i = 0; i < hitEffects.length; i++) {
            if (hitEffects[i] != null && !hitEffects[i].finished) {
                hitEffects[i].draw();
            }
        }
        for (int i = 0; i < effects.length; i++)
            if (effects[i] != null)
                effects[i].draw();
    }

    /**
     * Table enemies use the same 24 px culling margin; summoned, puff and villager are drawn
     * without culling.
     */
    private void renderEnemies() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++)
                if (enemies[i].x > TileMap.cameraX - 24 && enemies[i].x < TileMap.cameraX + TileMap.viewWidth + 24 &&
                        enemies[i].y < TileMap.cameraY + TileMap.viewHeight + 24 && enemies[i].y > TileMap.cameraY - 24) {
                    enemies[i].render();
                }
        }
        if (summoned != null)
            summoned.render();
        if (summonPuff != null) {
            summonPuff.render();
        }
        if (villager != null) {
            villager.render();
        }
    }

    /**
     * The villager is drawn but not updated here.
     */
    private void updateEnemies() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++)
                enemies[i].updateLogic();
        }
        if (summoned != null)
            summoned.updateLogic();
        if (summonPuff != null)
            summonPuff.updateLogic();
    }


    private static void updateMapObjects() {
        if (mapObjects != null) {
            for (int i = 0; i < mapObjects.length; i++)
                mapObjects[i].update();
        }
        // Finished hit effects are neither updated nor drawn.
        for (int i = 0; i < hitEffects.length; i++) {
            if (hitEffects[i] != null && !hitEffects[i].finished)
                hitEffects[i].update();
        }
        for (int j = 0; j < effects.length; j++)
            if (effects[j] != null)
                effects[j].update();
    }

    /**
     * Player shots move only when kind 0, by dX times direction; other shots move in x unless kind
     * 1 and always move by dY. A shot with dX 4 facing left moves 4 px left each frame. Shots more
     * than 10 px outside the 176 by 208 area at the camera are dropped.
     */
    private static void moveProjectiles(Vector p) {
        for (int i = p.size() - 1; i >= 0; i--) {
            int pe[] = (int[]) p.elementAt(i);
            if (p.equals(playerShots)) {
                if (pe[9] == 0)
                    pe[0] += pe[4] * pe[3];
            } else {
                if (pe[9] != 1)
                    pe[0] += pe[4] * pe[3];
                pe[1] += pe[5];
            }
            if (pe[0] > TileMap.cameraX + 176 + 10 || pe[0] < TileMap.cameraX - 10 || pe[1] > TileMap.cameraY + 208 + 10 || pe[1] < TileMap.cameraY - 10)
                p.removeElementAt(i);
        }
    }

    /**
     * Only kind 0 player shots are drawn, mirrored when direction is not 1; enemy shots are not
     * drawn here.
     */
    private static void renderProjectiles() {
        for (int i = (byte) playerShots.size() - 1; i >= 0; i--) {
            int pe[] = (int[]) playerShots.elementAt(i);
            switch (pe[9]) {
                case 0:
                    Assets.drawFrame(pe[2], pe[8], pe[0], pe[1], (byte) 0, pe[3] != 1, Config.depths[4]);
            }
        }

    }

    public static void addProjectile(int x, int y, int group, boolean facingLeft, int dX, int dY, int width, int height, int frame, int kind, int time, Vector list) {
        // Layout: 0 x, 1 y, 2 group, 3 direction (-1 when facingLeft, else 1), 4 dX, 5 dY, 6 and 7
        // box size, 8 frame, 9 kind, 10 time.
        int shot[] = new int[11];
        shot[0] = x;
        shot[1] = y;
        shot[2] = group;
        shot[3] = facingLeft ? -1 : 1;
        shot[4] = dX;
        shot[5] = dY;
        shot[6] = width;
        shot[7] = height;
        shot[8] = frame;
        shot[9] = kind;
        shot[10] = time;
        list.addElement(shot);
    }

    /**
     * Only type 0 pickups (entry 2) are drawn, from their group, frame and x, y.
     */
    private static void renderPickups() {
        for (int i = pickups.size() - 1; i >= 0; i--) {
            short pu[] = (short[]) pickups.elementAt(i);
            switch (pu[2]) {
                case 0:
                    Assets.drawFrame(pu[0], pu[1], pu[3], pu[4], (byte) 0, false, Config.depths[2]);
            }
        }
    }

    /**
     * Layout: 0 group, 1 frame, 2 type, 3 x, 4 y, 5 width, 6 height.
     */
    public static void addPickup(short group, short frame, short type, short x, short y, short width, short height, Vector list) {
        short pu[] = new short[7];
        pu[0] = group;
        pu[1] = frame;
        pu[2] = type;
        pu[3] = x;
        pu[4] = y;
        pu[5] = width;
        pu[6] = height;
        list.addElement(pu);
    }

    /**
     * Entries are x, y, a third value starting at 0, kind and value.
     */
    private static void addEffect(int x, int y, byte kind, int value) {
        effectQueue.addElement(new int[]{x, y, 0, kind, value});
    }


    /**
     * Returns true for the first grabbable object overlapping the given box. grabY sits 10 px
     * above the object's y when its direction is negative, otherwise 5 px; grabOffset is dx times
     * direction, so dx 2 with direction -1 gives -2. Returns false when mapObjects is null or
     * nothing overlaps.
     */
    public final boolean grabMapObject(int x, int y, int width, int height) {
        if (mapObjects != null) {
            for (int i = 0; i < mapObjects.length; i++) {
                // Only kinds 10 to 16 can be grabbed. hitWidth and hitHeight serve as the object's box
                // size.
                if (mapObjects[i].kind == 10 || mapObjects[i].kind == 11 || mapObjects[i].kind == 15 || mapObjects[i].kind == 16 || mapObjects[i].kind == 12 ||
                        mapObjects[i].kind == 14 || mapObjects[i].kind == 13) {
                    if (Assets.checkBoundaries(x, y, width, height, mapObjects[i].x, mapObjects[i].y, mapObjects[i].hitWidth, mapObjects[i].hitHeight)) {
                        grabY = (short) (mapObjects[i].direction < 0 ? mapObjects[i].y - 10 : mapObjects[i].y - 5);
                        grabOffset = (byte) (mapObjects[i].dx * mapObjects[i].direction);
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * A zone fires only on its stage, when not yet marked, while player.state is 0 and the player
     * is strictly inside its box; the first matching zone wins and sets MainCanvas.chapterIndex.
     */
    public static boolean zoneTriggered() {
        for (int i = 0, zCount = spawnZones.length; i < zCount; i++) {
            if (spawnZones[i][0] == stage && spawnZones[i][5] != 1 && player.state == 0 && (player.x > spawnZones[i][1] && player.x < spawnZones[i][1] + spawnZones[i][3] && player.y > spawnZones[i][2] && player.y < spawnZones[i][2] + spawnZones[i][4] && (spawnZones[i][6] != 1 || !keyCollected))) {
                MainCanvas.chapterIndex = (byte) spawnZones[i][7];
                // Marks the zone as fired so it triggers once per load; loadStage clears the
                // mark.
                spawnZones[i][5] = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike setSummoned and setVillager, this replaces any existing puff.
     */
    public final void setSummonPuff(short[] data) {
        summonPuff = new Player3(this);
        summonPuff.spawn(data);
    }

    public final void setSummoned(short[] spawnData) {
        // A second spawn does not replace the first; it sets Player3.summonedActive.
        if (summoned != null) {
            Player3.summonedActive = true;
        } else {
            summoned = new Player3(this);
            summoned.spawn(spawnData);
        }
    }

    public final void setVillager(short[] data) {
        if (villager != null) {
            // A second spawn sets Player3.villagerSpawned instead of replacing.
            Player3.villagerSpawned = true;
        } else {
            villager = new Player3(this);
            villager.spawn(data);
        }
    }
}
