/*
 * Stands the hero on map objects found by kind in LevelScreen.mapObjects, then waits for the
 * effect that each kind has. Each test loads its own section through EnemyTest.load, so none
 * depends on another. The pickup is made by PlayTest.dropPickup on the hero's own box, so it is
 * collected without walking.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: map objects carry and hurt the hero; pickups take effect with their hint text. */
class ObjectsTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
        Emulator.press(-5);
        PlayTest.play();
    }

    static Object object(int kind) {
        for (Object o : (Object[]) Emulator.get("LevelScreen", "mapObjects")) {
            // The first object of that kind is used.
            if (EnemyTest.of(o, "kind") == kind) return o;
        }
        throw new AssertionError("no map object of kind " + kind);
    }

    /** Stands the hero on a map object. */
    static Object stepOn(int stage, int kind) {
        EnemyTest.load(stage);
        Object o = object(kind);
        // The hero is put at the object's own x and y.
        SectionTest.placeHero(EnemyTest.of(o, "x"), EnemyTest.of(o, "y"));
        return o;
    }

    @Test
    void movingPlatformCarriesTheHero() {
        stepOn(2, 12);
        int x = PlayTest.px("x");
        // A move of at least 20 px in x while the player state stays 0 shows that the platform
        // carried the standing hero.
        Emulator.waitFor(() -> Math.abs(PlayTest.px("x") - x) >= 20, 5000);
        assertEquals(0, PlayTest.px("state"));
    }

    @Test
    void fallingPlatformDropsWithTheHeroOverThePit() {
        Object o = stepOn(1, 10);
        int y = EnemyTest.of(o, "y");
        // the pit beside the platform's cell
        Emulator.setField(PlayTest.player(), "x", (short) (EnemyTest.of(o, "x") + 30));
        // Both the platform and the hero must end up more than 10 px below the platform's starting
        // y.
        Emulator.waitFor(() -> EnemyTest.of(o, "y") > y + 10 && PlayTest.px("y") > y + 10, 5000);
    }

    @Test
    void hazardHurtsTheHero() {
        stepOn(0, 13);
        Emulator.waitFor(() -> PlayTest.px("health") < 100, 5000);
    }

    @Test
    void pickupHealsAndShowsItsHint() {
        EnemyTest.load(0);
        // Health starts at 50, and pickup kind 1 adds 20, giving 70.
        Emulator.setField(PlayTest.player(), "health", (short) 50);
        PlayTest.dropPickup(1);
        Emulator.waitFor(() -> PlayTest.px("health") == 70, 3000);
        // the hint is written in red across the middle of the screen
        Emulator.waitFor(() -> {
            // The scan covers x 30 to 119 and y 100 to 119, looking for a pixel whose red is above
            // 200 while green and blue are below 60.
            for (int x = 30; x < 120; x++) {
                for (int y = 100; y < 120; y++) {
                    int rgb = Emulator.screen().getRGB(x, y);
                    if ((rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) < 60 && (rgb & 255) < 60) return true;
                }
            }
            return false;
        }, 3000);
        // and taken down after 15 frames
        Emulator.waitFor(() -> !(Boolean) Emulator.get("Player3", "showHint"), 5000);
        // Once the dropped pickup has been collected, the pickups Vector is empty again.
        assertTrue(((java.util.Vector<?>) Emulator.get("LevelScreen", "pickups")).isEmpty());
    }
}
