import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 15: continue opens the unlocked groups, then their reached sections, and loads the chosen one. */
class ContinueTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
        // progress as the game saves it: the highest section reached is 5
        RecordStore rs = RecordStore.openRecordStore("monkey", true);
        rs.addRecord(new byte[]{5}, 0, 1);
        rs.closeRecordStore();
        // the menu reads the record when it is entered again
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.waitState(16);
        Emulator.press(-7);
        Emulator.waitState(1);
    }

    private static int cursor() {
        return Emulator.num("MainCanvas", "cursor");
    }

    @Test
    void continueSelectsAmongUnlockedGroupsAndSections() {
        Emulator.press(-2);
        assertEquals(1, cursor());
        Emulator.press(-5);
        Emulator.waitState(15);
        Emulator.sleep(200);
        // two groups are unlocked: the cursor wraps over 0..1
        Emulator.press(-1);
        assertEquals(1, cursor());
        Emulator.press(-2);
        assertEquals(0, cursor());
        // the first group lists all four sections
        Emulator.press(-5);
        Emulator.waitState(14);
        Emulator.press(-1);
        assertEquals(3, cursor());
        Emulator.press(-7);
        Emulator.waitState(15);
        // the second group lists only the sections reached, 4 and 5
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.waitState(14);
        Emulator.press(-2);
        assertEquals(1, cursor());
        Emulator.press(-2);
        assertEquals(0, cursor());
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == 6, 15000);
        assertEquals(5, Emulator.num("LevelScreen", "stage"));
    }
}
