/*
 * Checks that the last main menu item ends the game: -1 wraps the cursor from 0 up to item 5, and
 * -5 selects it. The canvas is taken beforehand so that the same object can be checked afterwards.
 * The MIDlet has ended once GameMidlet.instance is null, bgmPlayer is cleared, running is false
 * and the emulator's current MIDlet is something other than GameMidlet.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Job 19: the last menu item stops the music and ends the MIDlet. */
class ExitTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    @Test
    void exitStopsMusicAndEndsMidlet() {
        Emulator.press(-1);
        assertEquals(5, Emulator.num("MainCanvas", "cursor"));
        Object canvas = Emulator.get("GameMidlet", "canvas");
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.get("GameMidlet", "instance") == null, 5000);
        assertNull(Emulator.get("MainCanvas", "bgmPlayer"));
        assertFalse((Boolean) Emulator.field(canvas, "running"));
        assertNotEquals("GameMidlet", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
