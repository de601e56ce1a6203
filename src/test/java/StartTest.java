import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: the MIDlet starts on the splash and reaches the main menu. */
class StartTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    @Test
    void splashLeadsToMainMenu() {
        assertEquals(1, Emulator.state());
        assertEquals(0, Emulator.num("MainCanvas", "cursor"));
        // the menu picture is drawn under the first item
        assertEquals(0xE6C878, Emulator.screen().getRGB(10, 10) & 0xFFFFFF);
    }
}
