/*
 * Takes the hero through death in three ordered tests that share one booted game. kill writes
 * health 0 and player state 13, and each test then follows MainCanvas.gameState to see the
 * outcome. The order matters: test 1 leaves the hero in play, test 2 ends in state 9 with the
 * section set back to 0, and test 3 starts from that screen and finally checks the first saved
 * progress byte.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 13 and 14: death, respawn at the checkpoint, the revive notice and game over. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeathTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
        // On the first menu item, -5 starts a new game, and play clears the opening dialogue.
        Emulator.press(-5);
        PlayTest.play();
    }

    /** A blow that takes the last health, as an enemy's attack deals it. */
    private static void kill() {
        Object player = PlayTest.player();
        Emulator.setField(player, "health", (short) 0);
        // Both fields are written together, as EnemyTest does when it makes enemies die.
        Emulator.setField(player, "state", (byte) 13);
    }

    @Test
    @Order(1)
    void withLivesLeftTheHeroRespawnsAtTheCheckpoint() {
        // The hero walks right, then the test waits for player state 0 so the checkpoint read
        // below is the one in force at death.
        Emulator.hold(-4, 600);
        Emulator.waitFor(() -> PlayTest.px("state") == 0, 3000);
        // With lives set to 2 before the death, 1 is left afterwards whatever count the new game
        // grants.
        Emulator.set("Player2", "lives", (byte) 2);
        // pausing and resuming spends no life
        Emulator.press(-7);
        Emulator.waitState(10);
        Emulator.press(-7);
        Emulator.waitState(6);
        int x = Emulator.num("Player2", "checkpointX");
        kill();
        // gameState passes through 8 on death and returns to 6 once the hero stands again at the
        // checkpoint with health 100.
        Emulator.waitState(8);
        Emulator.waitState(6);
        assertEquals(100, PlayTest.px("health"));
        assertEquals(x, PlayTest.px("x"));
        assertEquals(1, Emulator.num("Player2", "lives"));
    }

    @Test
    @Order(2)
    void withNoLivesLeftFromSectionSixTheReviveNoticeAnswersUnpaid() {
        EnemyTest.load(6);
        // Lives of -1 leave none, so a death in section 6 leads to state 18 instead of a respawn.
        Emulator.set("Player2", "lives", (byte) -1);
        kill();
        Emulator.waitState(18);
        // -4 moves the notice cursor from 0 to 1, and -6 answers with it, which leads to state 9.
        Emulator.press(-4);
        assertEquals(1, Emulator.num("MainCanvas", "cursor"));
        Emulator.press(-6);
        Emulator.waitState(9);
        // stage is set back to 0 before test 3 runs.
        Emulator.set("LevelScreen", "stage", (byte) 0);
    }

    @Test
    @Order(3)
    void withNoLivesLeftEarlierSectionsEndTheGameAndAnyKeyOpensTheStageSelect() throws Exception {
        Emulator.press(53);
        Emulator.waitState(15);
        Emulator.press(-5);
        Emulator.waitState(14);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == 6 || Emulator.state() == 11, 15000);
        PlayTest.play();
        kill();
        Emulator.waitState(8);
        // inGame is already false in state 8, before state 9 appears.
        assertFalse((Boolean) Emulator.get("MainCanvas", "inGame"));
        Emulator.waitState(9);
        Emulator.press(53);
        Emulator.waitState(15);
        RecordStore rs = RecordStore.openRecordStore("monkey", false);
        // The first record of store monkey holds the highest section reached, as ContinueTest
        // seeds it, and after game over it reads 0.
        assertEquals(0, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }
}
