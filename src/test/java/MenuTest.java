/*
 * Checks the main menu and its screens in one booted game, reading MainCanvas fields by reflection
 * after each key press. From these tests, -2 moves the cursor down, -1 moves it up, -5 selects and
 * -7 returns to state 1. open steps down to an item, selects it and waits for a state. No order is
 * declared, so each test that leaves the menu comes back to state 1, and both music tests end with
 * music playing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2, 16, 17, 18 and 21: the main menu, settings, help and about, and the menu music. */
class MenuTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    private static int cursor() {
        return Emulator.num("MainCanvas", "cursor");
    }

    /** Moves the menu cursor to item and selects it. */
    private static void open(int item, int state) {
        while (cursor() != item) Emulator.press(-2);
        Emulator.press(-5);
        Emulator.waitState(state);
        Emulator.sleep(200);
    }

    @Test
    void cursorSkipsContinueWithoutSavedGameAndWraps() {
        assertEquals(0, cursor());
        Emulator.press(-2);
        // With no saved game, the cursor goes from 0 to 2, skipping 1, and wraps between 0 and 5
        // both ways.
        assertEquals(2, cursor());
        Emulator.press(-1);
        assertEquals(0, cursor());
        Emulator.press(-1);
        assertEquals(5, cursor());
        Emulator.press(-2);
        assertEquals(0, cursor());
    }

    @Test
    void settingsToggleMusicAndGoBack() {
        assertNotNull(Emulator.get("MainCanvas", "bgmPlayer"));
        open(2, 16);
        // Both -3 and -4 flip musicOff. Turning music off drops bgmPlayer at once, and turning it
        // on makes a new one.
        Emulator.press(-3);
        assertEquals(1, Emulator.num("MainCanvas", "musicOff"));
        assertNull(Emulator.get("MainCanvas", "bgmPlayer"));
        Emulator.press(-4);
        assertEquals(0, Emulator.num("MainCanvas", "musicOff"));
        assertNotNull(Emulator.get("MainCanvas", "bgmPlayer"));
        Emulator.press(-7);
        Emulator.waitState(1);
    }

    @Test
    void musicOffKeepsMenuSilent() {
        open(2, 16);
        Emulator.press(-4);
        Emulator.press(-7);
        Emulator.waitState(1);
        // Back on the menu with music off, 300 ms gives the menu frames time in which they must
        // not start the track.
        Emulator.sleep(300);
        assertNull(Emulator.get("MainCanvas", "bgmPlayer"));
        open(2, 16);
        Emulator.press(-4);
        Emulator.press(-7);
        Emulator.waitState(1);
        assertNotNull(Emulator.get("MainCanvas", "bgmPlayer"));
    }

    @Test
    void helpScrollsWithinBoundsAndGoesBack() {
        open(3, 2);
        // the border picture (group 5) is drawn at the top
        assertEquals(0x785028, Emulator.screen().getRGB(5, 5) & 0xFFFFFF);
        Emulator.press(-3);
        // At offset 0, -3 leaves it at 0, and each -4 adds 1.
        assertEquals(0, Emulator.num("MainCanvas", "scrollOffset"));
        for (int i = 0; i < 3; i++) Emulator.press(-4);
        assertEquals(3, Emulator.num("MainCanvas", "scrollOffset"));
        // The offset is set straight to 80, and one more -4 leaves it there.
        Emulator.set("MainCanvas", "scrollOffset", (short) 80);
        Emulator.press(-4);
        assertEquals(80, Emulator.num("MainCanvas", "scrollOffset"));
        Emulator.press(-7);
        Emulator.waitState(1);
    }

    @Test
    void aboutScrollsWithinBoundsAndGoesBack() {
        open(4, 3);
        assertEquals(0x785028, Emulator.screen().getRGB(5, 5) & 0xFFFFFF);
        // Here -2 scrolls down: ten presses stop at 8, and -1 takes it back to 7.
        for (int i = 0; i < 10; i++) Emulator.press(-2);
        assertEquals(8, Emulator.num("MainCanvas", "scrollOffset"));
        Emulator.press(-1);
        assertEquals(7, Emulator.num("MainCanvas", "scrollOffset"));
        Emulator.press(-7);
        Emulator.waitState(1);
    }
}
