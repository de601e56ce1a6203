import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 3, 4, 8, 9 and 10: a new game, the hero in play, the opening story, pausing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == 6 || Emulator.state() == 11, 15000);
    }

    static Object player() {
        return Emulator.get("LevelScreen", "player");
    }

    static int px(String name) {
        return ((Number) Emulator.field(player(), name)).intValue();
    }

    /** Drops a pickup of a kind on the hero, as a slain enemy's loot lands. */
    static void dropPickup(int kind) {
        Object p = player();
        Emulator.call("LevelScreen", "addPickup", (short) 25, (short) kind, (short) 0, Emulator.field(p, "drawX"),
                Emulator.field(p, "drawY"), Emulator.field(p, "width"), Emulator.field(p, "height"), Emulator.get("LevelScreen", "pickups"));
    }

    /** Leaves the opening dialogue and waits for the hero to stand. */
    static void play() {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (Emulator.state() == 11) Emulator.press(-5);
            else if (Emulator.state() == 6 && px("state") == 0) {
                // a story zone opens its dialogue on the frame after the hero lands in it
                Emulator.sleep(300);
                if (Emulator.state() == 6) return;
            } else Emulator.sleep(50);
        }
        throw new AssertionError("not in play: gameState " + Emulator.state());
    }

    @Test
    @Order(1)
    void newGameLoadsSectionZeroAndOpensStory() {
        assertEquals(0, Emulator.num("LevelScreen", "stage"));
        assertNotNull(Emulator.get("MainCanvas", "currentLevel"));
        // the hero lands inside section 0's story zone: the dialogue opens (job 8) and 5 pages through it
        Emulator.waitState(11);
        assertEquals(0, Emulator.num("MainCanvas", "chapterIndex"));
        Emulator.press(-5);
        Emulator.press(53);
        Emulator.waitState(6);
        // the zone fires once per load
        Emulator.sleep(500);
        assertEquals(6, Emulator.state());
        // a page draws every character of its line, the last one too
        Image page = Image.createImage(16, 16);
        Graphics g = page.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 16, 16);
        Emulator.call("Assets", "drawWrapped", g, "W", 0, 0, 16, 16, 0);
        int[] pixels = new int[256];
        page.getRGB(pixels, 0, 16, 0, 0, 16, 16);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> (p & 0xFFFFFF) != 0), "character drawn");
    }

    @Test
    @Order(2)
    void heroWalksTurnsJumpsAndAttacks() throws Exception {
        play();
        int x = px("x"), y = px("y"), camera = Emulator.num("TileMap", "cameraX");
        Emulator.hold(-4, 1500);
        assertTrue(px("x") > x + 60, "walked right");
        assertFalse((Boolean) Emulator.field(player(), "facingLeft"));
        assertTrue(Emulator.num("TileMap", "cameraX") > camera, "camera follows");
        Emulator.waitFor(() -> px("state") == 0, 3000);
        x = px("x");
        Emulator.hold(-3, 400);
        assertTrue((Boolean) Emulator.field(player(), "facingLeft"));
        assertTrue(px("x") < x);
        Emulator.waitFor(() -> px("state") == 0, 3000);
        Emulator.display.keyPressed(-1);
        Emulator.waitFor(() -> px("y") < y - 20, 2000);
        Emulator.display.keyReleased(-1);
        Emulator.waitFor(() -> px("state") == 0 && px("y") == y, 5000);
        Emulator.press(-5);
        assertEquals(24, px("state"));
        Emulator.waitFor(() -> px("state") == 0, 3000);
        // in a tall section the camera climbs toward a hero high above it, as after a fast climb
        EnemyTest.load(8);
        Emulator.holdFrames(true);
        Emulator.set("TileMap", "cameraY", 500);
        Object view = Emulator.get("LevelScreen", "tileMap");
        view.getClass().getMethod("updateCamera", int.class, int.class, boolean.class).invoke(view, px("x"), 300, false);
        assertEquals(490, Emulator.num("TileMap", "cameraY"));
        Emulator.holdFrames(false);
        EnemyTest.load(0);
    }

    @Test
    @Order(3)
    void hudShowsHealthAndGoodEvilBar() {
        play();
        Emulator.sleep(300);
        // the HUD sheet at the top left and the bar at (34..135, 16..23)
        assertEquals(0xE6AA3C, Emulator.screen().getRGB(5, 5) & 0xFFFFFF);
        assertEquals(0x3CA03C, Emulator.screen().getRGB(36, 18) & 0xFFFFFF);
    }

    @Test
    @Order(4)
    void rightSoftKeyPausesAndResumes() {
        play();
        Emulator.press(-7);
        Emulator.waitState(10);
        Emulator.sleep(300);
        assertNull(Emulator.get("MainCanvas", "bgmPlayer"));
        Emulator.press(-7);
        Emulator.waitState(6);
        Emulator.waitFor(() -> Emulator.get("MainCanvas", "bgmPlayer") != null, 3000);
    }

    @Test
    @Order(5)
    void pauseMenuOpensSettingsAndHelpAndLeavesToMenuSaving() throws Exception {
        play();
        Emulator.press(-6);
        Emulator.waitState(7);
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.waitState(16);
        Emulator.press(-7);
        Emulator.waitState(7);
        Emulator.press(-3);
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.waitState(2);
        Emulator.press(-7);
        Emulator.waitState(7);
        Emulator.press(-7);
        Emulator.waitState(6);
        Emulator.press(-6);
        Emulator.waitState(7);
        Emulator.press(-4);
        assertEquals(3, Emulator.num("MainCanvas", "cursor"));
        Emulator.press(-5);
        Emulator.waitState(1);
        RecordStore rs = RecordStore.openRecordStore("monkey", false);
        assertEquals(0, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        // with a saved game, continue is no longer skipped
        Emulator.press(-2);
        assertEquals(1, Emulator.num("MainCanvas", "cursor"));
        Emulator.press(-5);
        Emulator.waitState(15);
        Emulator.press(-5);
        Emulator.waitState(14);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == 6 || Emulator.state() == 11, 15000);
    }
}
