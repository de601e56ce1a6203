/*
 * Drives enemies in one booted game through five ordered tests that move between sections with
 * load. Actors come by reflection from the enemies array of MainCanvas.currentLevel. of widens any
 * numeric field to int, and enemy takes the first actor of a kind. strike keeps the hero 12 px
 * left of a foe, facing it, and presses -5 until a condition holds. The first two tests use
 * section 0, where the new game starts, and every later test calls load before it looks up an
 * actor.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 5: enemies, villagers and bosses act, hurt the hero, take his blows, die and unlock the end. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnemyTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
        Emulator.press(-5);
        PlayTest.play();
    }

    static Object[] enemies() {
        // The array belongs to the current level object, so it reflects the section loaded last.
        return (Object[]) Emulator.field(Emulator.get("MainCanvas", "currentLevel"), "enemies");
    }

    static Object enemy(int kind) {
        // Actors are searched in array order, and if none has the kind, the test fails.
        for (Object e : enemies()) if (((Number) Emulator.field(e, "kind")).intValue() == kind) return e;
        throw new AssertionError("no enemy of type " + kind);
    }

    static int of(Object actor, String name) {
        return ((Number) Emulator.field(actor, name)).intValue();
    }

    /** Loads a section as the section select does. */
    static void load(int stage) {
        // stage is written first because calling setState with 4 loads whatever section it names.
        // Emulator.call finds setState by name and argument count.
        Emulator.set("LevelScreen", "stage", (byte) stage);
        Emulator.call("MainCanvas", "setState", (byte) 4);
        PlayTest.play();
    }

    /** Stands the hero just left of a foe, facing it, and strikes until done says so. */
    static void strike(Object foe, java.util.function.BooleanSupplier done) {
        // The foe's x is read again on every pass because foes move. A dialogue in state 11 is
        // dismissed, and each blow waits until the hero is back in player state 0 or play has left
        // state 6, so no press lands during an attack. After 10 s the test fails.
        SectionTest.placeHero(of(foe, "x") - 12, PlayTest.px("y"));
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not done");
            if (Emulator.state() == 11) Emulator.press(-5);
            Emulator.waitFor(() -> PlayTest.px("state") == 0 || Emulator.state() != 6, 3000);
            Emulator.setField(PlayTest.player(), "x", (short) (of(foe, "x") - 12));
            Emulator.setField(PlayTest.player(), "facingLeft", false);
            Emulator.press(-5);
        }
    }

    @Test
    @Order(1)
    void hittingAVillagerMovesTheGoodEvilBar() {
        Object villager = enemy(21);
        int before = Emulator.num("LevelScreen", "shieldHealth");
        // One hit on kind 21 takes 2 from shieldHealth and leaves hintIndex at 0.
        strike(villager, () -> of(villager, "state") >= 14);
        Emulator.waitFor(() -> of(villager, "state") == 15, 5000);
        assertEquals(before - 2, Emulator.num("LevelScreen", "shieldHealth"));
        assertEquals(0, Emulator.num("Player3", "hintIndex"));
    }

    @Test
    @Order(2)
    void anEnemyWakesChasesAndHurtsTheHeroThenDiesToHisBlows() {
        Object enemy = enemy(1);
        int state = of(enemy, "state");
        // The hero starts 50 px left of the enemy and walks until within 10 px. The changed enemy
        // state then shows it woke.
        SectionTest.placeHero(of(enemy, "x") - 50, PlayTest.px("y"));
        // the hero walks up to it and waits
        Emulator.display.keyPressed(-4);
        Emulator.waitFor(() -> PlayTest.px("x") >= of(enemy, "x") - 10, 5000);
        Emulator.display.keyReleased(-4);
        Emulator.waitFor(() -> PlayTest.px("health") < 100, 10000);
        assertNotEquals(state, of(enemy, "state"));
        // a freeze pickup stops its blows while the hero strikes back
        PlayTest.dropPickup(4);
        Emulator.waitFor(() -> (Boolean) Emulator.get("LevelScreen", "freezeActive"), 3000);
        strike(enemy, () -> of(enemy, "health") <= 0);
        Emulator.waitFor(() -> of(enemy, "state") == 15, 5000);
    }

    @Test
    @Order(3)
    void everyMortalTypeFinishesItsDeathAndRunnersFall() {
        // together these sections hold every type that the tables place
        for (int stage : new int[]{0, 1, 2, 3, 7}) {
            load(stage);
            Emulator.set("TileMap", "cameraX", 0);
            for (Object e : enemies()) {
                int kind = of(e, "kind");
                // Kinds 7 and 17 get no death here.
                if (kind == 7 || kind == 17) continue;
                Emulator.setField(e, "health", (short) 0);
                // Kinds 3 and 5 get state 14 and must fall, which shows as y growing by more than
                // 20 px. Others get state 13 and must reach 15.
                Emulator.setField(e, "state", (byte) (kind == 3 || kind == 5 ? 14 : 13));
            }
            Emulator.sleep(200);
            for (Object e : enemies()) {
                // y is read after the 200 ms pause and captured for each actor, so each fall is
                // measured from where that actor stood then.
                int kind = of(e, "kind"), y = of(e, "y");
                if (kind == 7 || kind == 17) continue;
                if (kind == 3 || kind == 5) Emulator.waitFor(() -> of(e, "y") > y + 20, 3000);
                else Emulator.waitFor(() -> of(e, "state") == 15, 5000);
            }
        }
    }

    @Test
    @Order(4)
    void aFreezeStopsTheTurtlesBlowsAndTheChargerSettlesHomeFromAnyHeight() {
        load(3);
        Object turtle = enemy(17);
        PlayTest.dropPickup(4);
        Emulator.waitFor(() -> (Boolean) Emulator.get("LevelScreen", "freezeActive"), 3000);
        Emulator.setField(PlayTest.player(), "health", (short) 100);
        // within its striking distance of 12 to 24 px
        SectionTest.placeHero(of(turtle, "x") - 18, PlayTest.px("y"));
        Emulator.waitFor(() -> of(turtle, "state") == 24, 3000);
        Emulator.sleep(2000);
        assertEquals(100, PlayTest.px("health"));
        load(7);
        Object charger = enemy(8);
        int home = of(charger, "homeY");
        // snapped to a jumping hero's height, 130 px (no multiple of its 15 px step) above home
        Emulator.holdFrames(true);
        Emulator.setField(charger, "y", (short) (home - 130));
        Emulator.setField(charger, "state", (byte) 5);
        Emulator.holdFrames(false);
        Emulator.waitFor(() -> of(charger, "state") == 0, 3000);
        assertEquals(home, of(charger, "y"));
    }

    @Test
    @Order(5)
    void theBossOfSectionThreeUnlocksItsEnd() {
        load(3);
        Object boss = enemy(9);
        // Health 3 shortens the fight. strike stops when Player3.bossDefeated turns true, and
        // walkRightToGoal then takes the hero to the section's end.
        Emulator.setField(boss, "health", (short) 3);
        strike(boss, () -> (Boolean) Emulator.get("Player3", "bossDefeated"));
        SectionTest.walkRightToGoal();
        // the end of section 3 reaches the second billing gate
        Emulator.waitState(19);
        assertTrue((Boolean) Emulator.get("MainCanvas", "storyEnded"));
    }
}
