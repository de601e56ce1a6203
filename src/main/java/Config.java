/**
 * The game's data: tables read from /res/mapedit.init.bin at start (Assets.loadFile) and per level
 * (Assets.loadMapLayer), and the constant tables of the ten sections.
 */
public final class Config {

    /** Sections in all: groups of 4, 4 and 2. */
    public static final byte stageCount = 10;

    // From /res/mapedit.init.bin, in file order.
    /** Sheet parts {sheet, x, y, w, h[, transform 0-7]}. */
    public static short[][] spriteRects;
    /** Tile t is drawn with part spriteIndex[2t]. */
    public static short[] spriteIndex;
    /** Map-object frame sets: [set][frame] = parts {rect, ox, oy}... */
    public static short[][][] frameSets;
    /** Boxes [type][row] = {x, y, w, h}... indexed through frameIndices. */
    public static short[][][] frameData;
    /** Drawn parts [type][row][value] = {rect, ox, oy}... */
    public static short[][][][] layerTiles;

    /** Map-object placements {row, col, set} of the loaded level, from /res/mapedit.level.bin. */
    public static short[][] layerData;

    // Constant tables (filled with the level data).
    /**
     * Frame values [type][row][] that actors step through. Types: 0 hero (Player2); 1-9, 17, 21-23,
     * 26-31 Player3 kinds; 10-16, 18, 24 Sprite kinds (18 is also the hero's shot); 25 pickups.
     */
    public static byte[][][] animTable = {
        {{0,1},{0,1,2,3},{0,1,2,3},{0},{0,1,2,3,4,5},{0,1,2,3,4,5},{0,1},{0,1,2,3,4,5},{0,1,2,3},{0},{0,1,2,3},{0,1,2},{0},{0},{0},{0},{0},{0,1,2,3,4,5},{0},{0,1,2,3,4,5,6,7},{0,1,2,3},{0,1,2,3},{0,1,2,3,4,5},{0,1,2,3,4,5},{0,1,2,3},{0,1,2,3},{0,1,2,3,4,5}}, // 0 hero
        {{0,1,2},{0,1,2,3},{0,1,2,3,4,5},{0,1,2,3,4,5,6},{0,1,2,3},{0,1,2,3,4,5},{0,1,2,3}}, // 1 attacker
        {{0},{0,1,2,3},{0,1},{0,1,2,3,4,5},{0,1,2,3},{0,1,2,3,4},{0,1,2,3,4}}, // 2 defender
        {{0,1},{0,1,2},{0,1,2,3},{0,1,2,3},{0,1,2},{0,1,2,3}}, // 3 runner
        {{0,1,2},{0,1,2},{0,1,2,3},{0,1,2,3,4,5},{0,1,2,3,4,5}}, // 4 lunger
        {{0,1},{0,1},{0,1,2,3},{0,1,2,3},{0,1,2},{0,1},{0,1,2,3,4,5}}, // 5 swooper
        {{0,1},{0,1,2,3},{0,1,2,3,4,5,6,7,8,9,10,11},{0,1,2,3,4,5},{0,1,2,3,4,5},{0,1,2,3,4}}, // 6 brawler
        {{0,1},{0,1,2},{0,1,2,3,4},{0,1,2,3,4}}, // 7 trapper
        {{0,1,2,3},{0,1,2,3,4,5},{0,1,2,3,4,5},{0,1,2,3,4,5},{0,1,2,3},{0,1,2,3,4,5},{0},{0,1,2,3},{0,1,2}}, // 8 boss, charger
        {{0,1},{0,1,2},{0,1,2,3},{0,1,2,3},{0,1,2,3,4,5,6},{0,1,2,3,4,5},{0,1,2,3,4,5},{0,1,2,3},{0,1,2,3,4,5},{0,1,2,3,4,5}}, // 9 boss, flyer
        {{0}}, // 10 crumbling platform
        {{0}}, // 11 crumbling platform
        {{0}}, // 12 moving platform
        {{0,1}}, // 13 spikes
        {{0}}, // 14 lift
        {{0}}, // 15 crumbling platform
        {{0}}, // 16 crumbling platform
        {{0,1},{0,1},{0,1,2,3,4}}, // 17 turtle
        {{0,1}}, // 18 shot, fire trap
        {{0}}, // 19 unused
        {{0}}, // 20 unused
        {{0,1,2,3}}, // 21 villager
        {{0,1}}, // 22 villager (boss 9 spawns it)
        {{0,1,2,3}}, // 23 villager
        {{0,1,2,3,4,5,6}}, // 24 boss 8 wave
        {{0},{0},{0},{0},{0},{0},{0}}, // 25 pickups, row = kind
        {{0,1,2,3,4,5}}, // 26 summon puff
        {{0,1,2,3,4,5}}, // 27 summon puff
        {{0,1,2,3,4,5}}, // 28 summon puff
        {{0,1,2,3,4,5}}, // 29 summon puff
        {{0,1,2,3,4,5}}, // 30 summon puff
        {{0,1,2,3,4,5}}, // 31 summon puff
    };
    /**
     * Box slot [type][row][value] into frameData. Each row has one box (slot 0); getFrameData maps
     * values past a row's list to slot 0, so one entry per row covers every value.
     */
    public static byte[][][] frameIndices = {
        {{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0}}, // 0
        {{0},{0},{0},{0},{0},{0},{0}}, // 1
        {{0},{0},{0},{0},{0},{0},{0}}, // 2
        {{0},{0},{0},{0},{0},{0}}, // 3
        {{0},{0},{0},{0},{0}}, // 4
        {{0},{0},{0},{0},{0},{0},{0}}, // 5
        {{0},{0},{0},{0},{0},{0}}, // 6
        {{0},{0},{0},{0}}, // 7
        {{0},{0},{0},{0},{0},{0},{0},{0},{0}}, // 8
        {{0},{0},{0},{0},{0},{0},{0},{0},{0},{0}}, // 9
        {{0}}, // 10
        {{0}}, // 11
        {{0}}, // 12
        {{0}}, // 13
        {{0}}, // 14
        {{0}}, // 15
        {{0}}, // 16
        {{0},{0},{0}}, // 17
        {{0}}, // 18
        {{0}}, // 19
        {{0}}, // 20
        {{0}}, // 21
        {{0}}, // 22
        {{0}}, // 23
        {{0}}, // 24
        {{0},{0},{0},{0},{0},{0},{0}}, // 25
        {{0}}, // 26
        {{0}}, // 27
        {{0}}, // 28
        {{0}}, // 29
        {{0}}, // 30
        {{0}}, // 31
    };
    /**
     * Per tile: bit0 open sideways, bit1 fall through, bit2 pass upward. 0 ground, 1 stone wall,
     * 2 one-way platform (stand on it, jump up through it), 3 and 4 the ground of groups 2 and 3.
     */
    public static byte[] tileFlags = {0, 0, 5, 0, 0};
    /** {cols, rows} per level. */
    public static short[] mapSizes = {64, 15, 64, 11, 64, 15, 64, 15, 64, 15, 64, 17, 64, 13, 64, 17, 64, 30, 64, 30};
    /** Camera start {col, row} per level. */
    public static short[] startPositions = {0, 6, 0, 2, 0, 6, 0, 6, 0, 6, 0, 8, 0, 4, 0, 4, 56, 21, 0, 21};
    /** Player spawn {col, row} per level. */
    public static short[] spawnPos = {2, 12, 2, 8, 2, 12, 2, 12, 2, 12, 2, 14, 2, 10, 2, 10, 61, 28, 2, 28};
    /** Fall-death row at the odd entries (the map's bottom edge), per level; even entries hold the spawn col. */
    public static short[] spawnBase = {2, 15, 2, 11, 2, 15, 2, 15, 2, 15, 2, 17, 2, 13, 2, 17, 61, 30, 2, 30};
    /** Per stage: enemy rows {type, -, col, row, range}; all maps are 64 columns with flat ground on the goal row. */
    public static short[][][] enemyTable = {
        {{21,0,12,12,0},{1,0,22,12,48},{2,0,36,12,48},{1,0,50,12,48}}, // 0 villager, two attackers, a defender
        {{3,0,14,8,0},{1,0,30,8,48},{4,0,48,8,0},{23,0,56,8,0}}, // 1
        {{5,0,16,12,0},{2,0,32,12,48},{7,0,38,9,0},{23,0,54,12,0}}, // 2
        {{6,0,14,12,48},{17,0,28,12,48},{1,0,42,12,48},{9,0,60,12,40}}, // 3 boss 9 in the arena (x >= 1392)
        {{2,0,14,12,48},{3,0,28,12,0},{4,0,38,12,0},{6,0,48,12,48}}, // 4
        {{5,0,12,14,0},{7,0,22,11,0},{1,0,38,14,48},{17,0,46,14,48},{23,0,56,14,0}}, // 5
        {{6,0,14,10,48},{4,0,28,10,0},{3,0,42,10,0},{2,0,50,10,48}}, // 6
        {{1,0,14,10,48},{5,0,30,10,0},{7,0,38,7,0},{8,0,60,15,0}}, // 7 boss 8: home 5 rows (120 px) under the floor
        {{2,0,54,28,48},{6,0,41,28,48},{3,0,30,28,0},{17,0,20,28,48},{23,0,8,28,0}}, // 8
        {{4,0,14,28,0},{5,0,24,28,0},{1,0,38,28,48},{2,0,46,28,48},{9,0,60,28,40}}, // 9 boss 9 in the arena (x >= 1392)
    };
    /**
     * Per stage: map-object rows {kind, -, col, row, legStep, dx, dy, dir, legLength}. Platforms sit
     * one column left of a 2-column pit and cover it; kinds 10, 11, 15, 16 fall after a touch, 12
     * and 14 move.
     */
    public static short[][][] objectTable = {
        {{13,0,30,12,0,0,0,1,0}}, // 0
        {{10,0,19,8,0,0,3,1,0},{11,0,39,8,0,0,3,1,0}}, // 1
        {{12,0,23,12,0,2,0,1,24},{15,0,43,12,0,0,3,1,0}}, // 2
        {{16,0,19,12,0,0,3,1,0},{14,0,33,12,0,0,-2,1,24}}, // 3
        {{10,0,21,12,0,0,3,1,0},{13,0,54,12,0,0,0,1,0}}, // 4
        {{11,0,29,14,0,0,3,1,0}}, // 5
        {{12,0,21,10,0,2,0,1,24},{15,0,33,10,0,0,3,1,0},{18,0,29,4,0,0,0,1,0}}, // 6 the fire trap (18) sits on a ledge out of reach: once touched it drains health for good
        {{16,0,21,10,0,0,3,1,0},{24,0,44,4,0,0,0,1,0}}, // 7 the wave (24) likewise
        {{14,0,44,28,0,0,-2,1,24},{16,0,34,28,0,0,3,1,0},{15,0,24,28,0,0,3,1,0}}, // 8
        {{13,0,20,28,0,0,0,1,0},{12,0,29,28,0,2,0,1,24}}, // 9
    };
    /**
     * Rows {type, face (0 = left), health, step}. Type 9 steps 0 so its x stays on the 5 px grid
     * of its 5 px moves and reaches its patrol edges exactly (stepFlyer compares with ==).
     */
    public static short[][] enemyStats = {{1,0,12,2},{2,0,15,2},{3,0,6,0},{4,0,15,0},{5,0,6,2},{6,0,24,2},{7,0,10,0},{8,0,45,0},{9,0,45,0},{17,0,10,0},{21,0,10,0},{22,0,10,0},{23,0,10,0},{26,0,1,0},{27,0,1,0},{28,0,1,0},{29,0,1,0},{30,0,1,0},{31,0,1,0}};
    /** Depth keys: [2] pickups, [3] actors, [4] shots, [5] player and map objects; tiles are 10 and map parts 11. */
    public static int[] depths = {12, 12, 13, 14, 16, 15};
    /** Byte offsets: /res/mapedit.spg sheet i spans imageOffsets[i] to imageOffsets[i+1]. */
    public static int[] imageOffsets = {0, 88, 183, 271, 359, 447, 552, 659, 778, 876, 984, 1072, 1149, 1232};
    /** /res/picFile.bin block k (a sheet list and a {sheet, w, h} table) spans pictureOffsets[2k] to [2k+1]. */
    public static int[] pictureOffsets = {0, 134, 134, 168, 168, 202, 202, 236, 236, 270, 270, 304, 304, 338, 338, 372, 372, 406, 406, 440, 440, 474};
    /** /res/mapedit.level.bin: level L (L >= 1) starts at layerOffsets[L-1]; the last entry is the file end. */
    public static int[] layerOffsets = {34, 60, 86, 112, 138, 164, 190, 216, 242, 268};
}
