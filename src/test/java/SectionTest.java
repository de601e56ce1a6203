/*
 * Drives the running game through key presses to the end of sections, in a fixed order, with each
 * test picking up from where the one before left the game. Tests 1 and 2 start from the menu on
 * section 0 and end at the state-17 gate. Test 3 writes a save and continues into section 1. Test
 * 4 leaves play, saves stage 9 and finishes it. The save helpers read and write the single byte in
 * record 1 of the monkey store, which the game also uses.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 11, 12 and 20: reaching a section's goal, the billing gate after section 0, the ending. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SectionTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    /** Puts the standing hero (and the camera) just left of x on the row of y. */
    static void placeHero(int x, int y) {
        Object player = PlayTest.player();
        // The camera is set 120 px left of the hero so that he is on screen where he is put.
        Emulator.set("TileMap", "cameraX", x - 120);
        Emulator.setField(player, "x", (short) x);
        Emulator.setField(player, "y", (short) y);
    }

    /** Walks right until the game leaves play, paging through any dialogue on the way. */
    static void walkRightToGoal() {
        // Stops after 20 seconds so a hero that is stuck fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int s = Emulator.state();
            // In state 11 a press of -5 pages on; in state 6 -4 is held; states 7 and 10 are
            // waited out; any other state means play has been left.
            if (s == 11) Emulator.press(-5);
            else if (s == 6) Emulator.hold(-4, 300);
            else if (s != 7 && s != 10) return;
        }
        throw new AssertionError("goal not reached, hero at x " + PlayTest.px("x") + " y " + PlayTest.px("y"));
    }

    static void saveProgress(int stage) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("monkey", true);
        // Record 1 is overwritten when it exists, otherwise it is created, so it always holds one
        // byte.
        if (rs.getNumRecords() > 0) rs.setRecord(1, new byte[]{(byte) stage}, 0, 1);
        else rs.addRecord(new byte[]{(byte) stage}, 0, 1);
        rs.closeRecordStore();
    }

    static int savedProgress() throws Exception {
        // Opening without create throws when nothing has been saved yet.
        RecordStore rs = RecordStore.openRecordStore("monkey", false);
        int stage = rs.getRecord(1)[0];
        rs.closeRecordStore();
        return stage;
    }

    static void menuTo(int item) {
        // Makes at most 6 presses, then asserts the item was reached, so a missing item fails
        // instead of looping forever.
        for (int i = 0; i < 6 && Emulator.num("MainCanvas", "cursor") != item; i++) Emulator.press(-2);
        assertEquals(item, Emulator.num("MainCanvas", "cursor"));
    }

    /** From the main menu: continue, then the group and the section within it. */
    static void continueTo(int group, int section) {
        // Goes through state 16 and back to the menu with -7, then on to states 15 and 14, where
        // each -2 press moves one entry down.
        menuTo(2);
        Emulator.press(-5);
        Emulator.waitState(16);
        Emulator.press(-7);
        Emulator.waitState(1);
        menuTo(1);
        Emulator.press(-5);
        Emulator.waitState(15);
        for (int i = 0; i < group; i++) Emulator.press(-2);
        Emulator.press(-5);
        Emulator.waitState(14);
        for (int i = 0; i < section; i++) Emulator.press(-2);
        Emulator.press(-5);
        PlayTest.play();
    }

    @Test
    @Order(1)
    void sectionZeroEndOpensBillingGateThatAnswersUnpaid() throws Exception {
        Emulator.press(-5);
        PlayTest.play();
        placeHero(1440, 288);
        walkRightToGoal();
        Emulator.waitState(17);
        // At the gate, -4 moves the cursor to 1 and -3 moves it back to 0.
        Emulator.press(-4);
        assertEquals(1, Emulator.num("MainCanvas", "cursor"));
        Emulator.press(-3);
        assertEquals(0, Emulator.num("MainCanvas", "cursor"));
        Emulator.press(-6);
        Emulator.waitState(1);
        assertEquals(0, Emulator.num("LevelScreen", "stage"));
        // listRecordStores gives null when there are no stores, hence the null check before the
        // search.
        assertFalse(RecordStore.listRecordStores() != null
                && java.util.Arrays.asList(RecordStore.listRecordStores()).contains("Declare1"));
    }

    @Test
    @Order(2)
    void declineAtTheGateSavesAndReturnsToMenu() throws Exception {
        Emulator.press(-5);
        PlayTest.play();
        placeHero(1440, 288);
        walkRightToGoal();
        Emulator.waitState(17);
        // Declining with -7 returns to the menu and saves section 0.
        Emulator.press(-7);
        Emulator.waitState(1);
        assertEquals(0, savedProgress());
    }

    @Test
    @Order(3)
    void reachingTheGoalSavesTheNextSectionAndLoadsIt() throws Exception {
        saveProgress(1);
        continueTo(0, 1);
        assertEquals(1, Emulator.num("LevelScreen", "stage"));
        placeHero(1440, 192);
        walkRightToGoal();
        // Either state 6 or state 11 counts as the next section starting.
        Emulator.waitFor(() -> Emulator.state() == 6 || Emulator.state() == 11, 15000);
        assertEquals(2, Emulator.num("LevelScreen", "stage"));
        // The save now holds 2, the section just entered.
        assertEquals(2, savedProgress());
    }

    @Test
    @Order(4)
    void finishingTheLastSectionShowsTheEndingThenTheMenu() throws Exception {
        // From play, -6 leads to state 7, and -4 then -5 reach the menu.
        Emulator.press(-6);
        Emulator.waitState(7);
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.waitState(1);
        saveProgress(9);
        continueTo(2, 1);
        // Group 2, section 1 is stage 9, the section with the ending.
        assertEquals(9, Emulator.num("LevelScreen", "stage"));
        // the boss takes its last blow
        for (Object enemy : (Object[]) Emulator.field(Emulator.get("MainCanvas", "currentLevel"), "enemies")) {
            int kind = ((Number) Emulator.field(enemy, "kind")).intValue();
            // Kinds 8 and 9 are sent to state 14 at zero health, so the game marks the boss as
            // defeated.
            if (kind == 8 || kind == 9) {
                Emulator.setField(enemy, "health", (short) 0);
                Emulator.setField(enemy, "state", (byte) 14);
            }
        }
        Emulator.waitFor(() -> (Boolean) Emulator.get("Player3", "bossDefeated"), 5000);
        placeHero(1300, 672);
        walkRightToGoal();
        Emulator.waitState(13);
        // the ending picture grows around the centre of the screen to 100 px and more
        Emulator.waitFor(() -> (Emulator.screen().getRGB(88 - 50, 104 - 50) & 0xFFFFFF) == 0xC8285A, 5000);
        Emulator.waitState(1);
        assertEquals(0, Emulator.num("LevelScreen", "stage"));
        // The save holds 10, one past the last section, 9.
        assertEquals(10, savedProgress());
        // the menu track plays again
        Emulator.waitFor(() -> Emulator.get("MainCanvas", "bgmPlayer") != null, 3000);
    }
}
