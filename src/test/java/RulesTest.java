/*
 * The tests share one booted game, entered once in boot, and each test works on its static fields
 * by name through Emulator. Each test runs with frames held, so the values it sets are read by the
 * rule it calls and not overwritten by a frame in between. release puts the game back in play on
 * section 0, so no test depends on where the one before left off. Most checks call one game method
 * directly and read the fields it changed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, checked on the running game with its frame loop held (as it holds
 * itself while a key is handled): section goals, pickups and their caps, the good/evil bar,
 * saving, loot and billing.
 */
class RulesTest {

    /**
     * Runs once for the whole class, so every test after this one shares the same game and its
     * static state.
     */
    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
        Emulator.press(-5);
        PlayTest.play();
    }

    @BeforeEach
    void hold() {
        Emulator.holdFrames(true);
    }

    @AfterEach
    void release() {
        // Forcing gameState 6 and stage 0 undoes a section end or a saved stage left by the test
        // just run.
        Emulator.set("MainCanvas", "gameState", (byte) 6);
        Emulator.set("LevelScreen", "stage", (byte) 0);
        Emulator.holdFrames(false);
    }

    static Object player() {
        return PlayTest.player();
    }

    /** Runs the goal rule with the hero at (x, y) on a section; true when it ends the section. */
    static boolean goal(int stage, int x, int y, boolean bossDown, boolean storyDone) {
        // Resetting the state to 6 first means state 12 at the end can only come from this call,
        // not from an earlier one.
        Emulator.set("MainCanvas", "gameState", (byte) 6);
        Emulator.set("LevelScreen", "stage", (byte) stage);
        Emulator.set("Player3", "bossDefeated", bossDown);
        Emulator.set("MainCanvas", "storyEnded", storyDone);
        Emulator.setField(player(), "x", (short) x);
        Emulator.setField(player(), "y", (short) y);
        Emulator.call("LevelScreen", "checkStageGoal");
        return Emulator.state() == 12;
    }

    @Test
    void eachSectionEndsOnlyAtItsGoal() {
        // The goal row of sections 0 to 7 in order; each of these sections ends at x 1488.
        int[] rows = {288, 192, 288, 288, 288, 288, 240, 240};
        for (int s = 0; s < 8; s++) {
            boolean boss = s == 3 || s == 7;
            assertTrue(goal(s, 1488, rows[s], true, true), "section " + s);
            // 1487 fails while 1488 passes, so one pixel short of the goal column keeps the hero
            // in play.
            assertFalse(goal(s, 1487, rows[s], true, true), "section " + s + " short of x");
            // Sections 4 and 5 skip the row check; section 4 even ends at y 312 with neither boss
            // nor story done, as shown below.
            if (s != 4 && s != 5) assertFalse(goal(s, 1488, rows[s] - 24, true, true), "section " + s + " off the row");
            if (boss) assertFalse(goal(s, 1488, rows[s], false, true), "section " + s + " boss alive");
        }
        assertTrue(goal(4, 1500, 312, false, false));
        // Section 3 needs the story finished as well as the boss down.
        assertFalse(goal(3, 1488, 288, true, false), "section 3 story not told");
        // section 3 consumes the boss's unlock
        goal(3, 1488, 288, true, true);
        assertFalse((Boolean) Emulator.get("Player3", "bossDefeated"));
        // Section 8 ends at the left edge instead: x 48 passes and 49 fails.
        assertTrue(goal(8, 48, 672, false, false));
        assertFalse(goal(8, 49, 672, false, false));
        // Section 9 needs x 1488, row 672, the boss down and the story told; dropping any one of
        // them fails.
        assertTrue(goal(9, 1488, 672, true, true));
        assertFalse(goal(9, 1488, 696, true, true));
        assertFalse(goal(9, 1488, 672, true, false));
        assertFalse(goal(9, 1488, 672, false, true));
    }

    /** Drops a pickup of a kind on the hero and lets the game collect it. */
    static void pick(int kind) {
        PlayTest.dropPickup(kind);
        Emulator.call("LevelScreen", "collectPickups");
        // The vector must be empty afterwards, so the dropped pickup is the only one there and it
        // was taken.
        assertEquals(0, ((java.util.Vector<?>) Emulator.get("LevelScreen", "pickups")).size());
        assertTrue((Boolean) Emulator.get("Player3", "showHint"));
        assertEquals(kind + 1, Emulator.num("Player3", "hintIndex"));
    }

    @Test
    void pickupsHealUpToFullAndMoveTheBarWithinItsBounds() {
        Object p = player();
        ((java.util.Vector<?>) Emulator.get("LevelScreen", "pickups")).clear();
        int[] heal = {10, 20, 50};
        for (int kind = 0; kind < 3; kind++) {
            Emulator.setField(p, "health", (short) 40);
            pick(kind);
            // From 40 health, kinds 0, 1 and 2 give 50, 60 and 90.
            assertEquals(40 + heal[kind], PlayTest.px("health"));
        }
        pick(2);
        pick(2);
        // From 90, two more kind-2 pickups would reach 190, but health stops at 100.
        assertEquals(100, PlayTest.px("health"));
        Emulator.set("LevelScreen", "shieldHealth", 85);
        pick(5);
        // Kind 5 raises the bar from 85 to 90.
        assertEquals(90, Emulator.num("LevelScreen", "shieldHealth"));
        Emulator.set("LevelScreen", "shieldHealth", 2);
        pick(6);
        // Kind 6 lowers the bar from 2 to 0 and not below.
        assertEquals(0, Emulator.num("LevelScreen", "shieldHealth"));
        Emulator.set("LevelScreen", "speedBoostActive", false);
        pick(3);
        assertTrue((Boolean) Emulator.get("LevelScreen", "speedBoostActive"));
        pick(4);
        assertTrue((Boolean) Emulator.get("LevelScreen", "freezeActive"));
        // Leaves the bar at a set value for the later tests that share this game.
        Emulator.set("LevelScreen", "shieldHealth", 71);
    }

    @Test
    void onlyAHigherSectionIsSaved() throws Exception {
        Emulator.set("LevelScreen", "stage", (byte) 4);
        Emulator.call("MainCanvas", "saveMonkeyRecord");
        Emulator.set("LevelScreen", "stage", (byte) 2);
        Emulator.call("MainCanvas", "saveMonkeyRecord");
        RecordStore rs = RecordStore.openRecordStore("monkey", false);
        // Saving 4 and then 2 leaves 4 in record 1, so a lower stage never overwrites a higher
        // one.
        assertEquals(4, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        // Loading reports success and puts the saved stage back into LevelScreen.
        assertTrue((Boolean) Emulator.call("MainCanvas", "loadMonkeyRecord"));
        assertEquals(4, Emulator.num("LevelScreen", "stage"));
    }

    @Test
    void slainEnemiesDropOnlyPickupKinds() {
        Object enemy = EnemyTest.enemies()[0];
        java.util.Vector<?> pickups = (java.util.Vector<?>) Emulator.get("LevelScreen", "pickups");
        pickups.clear();
        for (int i = 0; i < 200; i++) {
            try {
                // maybeDropLoot is not public, so it is looked up and opened by reflection on each
                // of the 200 calls.
                java.lang.reflect.Method m = enemy.getClass().getDeclaredMethod("maybeDropLoot");
                m.setAccessible(true);
                m.invoke(enemy);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // 22 of 80 rolls drop something
        assertTrue(pickups.size() > 20 && pickups.size() < 110, "drops " + pickups.size());
        for (Object o : pickups) {
            short[] pu = (short[]) o;
            assertEquals(25, pu[0]);
            // The kind stays within 0 to 6, the same kinds pick covers.
            assertTrue(pu[1] >= 0 && pu[1] <= 6);
        }
        // Emptying the vector again keeps these drops out of later tests.
        pickups.clear();
    }

    @Test
    void reloadingTheImageBankKeepsItsPlaceInTheSheetFile() {
        // images 0 to 11 stay loaded; only the last one is read again, from its own bytes
        Object[] images = (Object[]) Emulator.get("Assets", "mapImages");
        Image last = (Image) images[12];
        // Emptying only slot 12 makes loadImageBank read that one image again, while the other
        // slots stay filled.
        images[12] = null;
        // The level index comes from the current tile map, so the same bank is read again.
        Emulator.call("Assets", "loadImageBank", Emulator.field(Emulator.get("LevelScreen", "tileMap"), "levelIndex"));
        assertTrue(images[12] != null && ((Image) images[12]).getWidth() == last.getWidth()
                && ((Image) images[12]).getHeight() == last.getHeight());
    }

    @Test
    void billingAnswersUnpaid() throws Exception {
        // The code is refused, and no Declare1 record store is created.
        assertFalse((Boolean) Emulator.call("GameMidlet", "checkCode", "YOUR_BILLING_CODE_A"));
        assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("Declare1"));
    }
}
