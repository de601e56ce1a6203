/*
 * Runs the whole game screen as a state machine keyed by gameState. A background thread calls
 * updateState and then repaints about every 100 ms, keyPressed moves between states, and paint
 * draws the current state while also driving some per-frame logic. setState is the shared
 * transition point: it loads or unloads the numbered Assets groups the next screen needs, then
 * records previousState and gameState. Progress lives in record stores: "monkey" holds the highest
 * stage reached, while "Declare1" and "Declare2" only need to exist. One looping MIDI player,
 * bgmPlayer, is shared, and null there means no music is playing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable, PlayerListener {

    /**
     * Loop flag for run; only the exit item of the main menu clears it, which ends the frame
     * thread.
     */
    private boolean running = true;
    private Thread gameThread;
    /**
     * True while keyPressed runs. run skips updateState and repaint for that frame, so the frame
     * thread never advances a state that a key handler is in the middle of changing.
     */
    private boolean handlingKey = false;
    /**
     * State codes as used below: 0 splash, 1 main menu, 2 help, 3 about, 4 loading, 5 fade-in, 6
     * play, 7 pause menu, 8 respawn or death, 9 game over, 10 paused, 11 dialogue, 12 stage end,
     * 13 ending, 14 section select, 15 group select, 16 music setting, 17 to 19 prompt pages.
     */
    public static byte gameState = 0;
    /**
     * Set only by setState and by nothing else. States 2, 3 and 16 read it to return to the pause
     * menu (7) instead of the main menu, and entering state 6 reads it to decide whether a life is
     * spent.
     */
    public static byte previousState = 0;
    /**
     * Shared by many states: a menu selection in menus, and a frame counter in the splash, ending,
     * hint display and stage-end intro. setState resets it to 0 on every transition, so a counter
     * never carries over between states.
     */
    public static int cursor = 0;
    /**
     * Zero means no fade is running; fadeTransition keeps it in 1..10 while a fade is in progress.
     */
    public static byte fadeStep = 0;
    /**
     * Indexed by cursor 0..5; keyPressed state 1 maps each index to its action, and drawMainMenu
     * shows only the selected entry.
     */
    public String[] menuItems = {"开始游戏", "继续游戏", "游戏设置", "帮助", "关于", "退出游戏"};
    public static LevelScreen currentLevel;
    public static long frameStartTime;
    public static long frameEndTime;
    /**
     * Filled on entering the main menu from loadMonkeyRecord; when false, menu navigation skips
     * item 1.
     */
    public static boolean saveFound;
    /**
     * Set when the main menu is entered. In state 8 it decides between respawning and ending the
     * run, and it is cleared once Player2.lives drops below 0.
     */
    public static boolean inGame = false;
    /**
     * Indexed by Player3.hintIndex and drawn above the player in state 6 while cursor counts up to
     * 15.
     */
    public String[] hintTexts = {"误伤村民，恶", "增加小血", "增加中血", "增加大血", "变成无敌", "增加攻击", "增加善值", "增加恶值"};
    /**
     * Scroll position of the help screen (0..80) and the about screen (0..8); each step moves the
     * text 5 px.
     */
    public static short scrollOffset = 0;
    /**
     * Only grows; its value modulo 5 makes the scroll arrows on the help and about screens bob by
     * up to 4 px.
     */
    private static int aboutTick = 0;
    /**
     * Indexed by musicOff, so entry 0 is shown framed while music is on and entry 1 while it is
     * off.
     */
    public String[] musicOptions = {"音乐开", "音乐关"};
    /**
     * Line within the current chapter of dialogues; with pageIndex it is reset by setState(11).
     */
    private static byte dialogIndex;
    private static byte pageIndex;
    /**
     * Chooses the row of dialogues; it must already hold a valid chapter before state 11 is
     * entered.
     */
    public static byte chapterIndex;
    /**
     * Set when dialogue chapter 1 or 3 finishes and cleared when a stage starts loading in state
     * 4.
     */
    public static boolean storyEnded = false;

    /**
     * Rows are chapters and columns are lines, shown one 26-character page at a time by
     * drawDialogue.
     */
    private static String[][] dialogues = {
        {"唐僧：好徒儿，为师有点饥渴，你去化点斋饭来吧！",
        "孙悟空：好的，师傅，徒儿去去就来！"},
        {"唐僧：你这泼猴！村民纷纷跟我告状说你到处伤害人蓄性命！你满手血腥，我没有你这样的徒弟！",
        "孙悟空：师傅，徒儿一路没见一个村民，倒是妖怪有不少，想必是这里已经被妖精占据了，那报信的怕也是妖怪吧，师傅你别相信谣言啊！",
        "唐僧：还死不悔改！你我师徒情份已尽，你走吧！",
        "孙悟空：......"},
        {"白骨精：有只猴子送上门了，猴肉酸，不好吃！",
        "孙悟空：妖精！看棒！"},
        {"唐僧：（呜呜呜，好可怕啊，原来真是妖怪）悟空！为师错怪你了！唉......",
        "孙悟空：徒儿一心护送师傅去西天取经，走吧，天色不早了，路还长着呢！"}
    };
    /**
     * Holds two kinds of value. computeStageGroup writes the 1-based group of the current stage,
     * which picks the music track and the number of groups listed. State 15 writes the 0-based
     * group picked with the cursor, which state 14 uses to compute stages.
     */
    private static byte stageGroup = 0;
    /**
     * Section indices per group; only the row lengths (4, 4 and 2) are read, as cursor bounds in
     * state 14.
     */
    private int[][] stageLayout = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9}};
    public static Player bgmPlayer;
    /**
     * 0 means music on and 1 means off; playMusic returns at once when it is 1.
     */
    public static int musicOff = 0;

    /**
     * setState(0) loads asset group 0 (the splash image) before the canvas is shown and the frame
     * thread starts, so the first paint has its image. The map init file is loaded after the
     * thread has started.
     */
    public MainCanvas(GameMidlet midlet) {
        setState((byte) 0);
        Display.getDisplay(midlet).setCurrent(this);
        (gameThread = new Thread(this)).start();
        Assets.loadFile("/res/mapedit.init.bin");
    }

    /**
     * Each frame lasts at least 100 ms: a frame that took 30 ms sleeps 70 ms, and one that took
     * 120 ms does not sleep at all. While a key is being handled the frame only waits.
     */
    public final void run() {
        while (running) {
            frameStartTime = System.currentTimeMillis();
            if (!handlingKey) {
                updateState();
                repaint();
                serviceRepaints();
            }
            frameEndTime = System.currentTimeMillis();
            if (frameEndTime - frameStartTime < 100 ) {
                try {
                  Thread.sleep( 100 - (frameEndTime - frameStartTime));
                 }
                 catch( InterruptedException ignored) { }
            }
        }
    }

    /**
     * Because gameState is assigned only at the end, each case still sees the state being left;
     * case 6 relies on this to tell a respawn from 8 apart from other entries.
     */
    public static final void setState(byte state) {
        switch (state) {
            case 0:
                Assets.loadGroup((byte) 0);
                break;
            case 1:
                // Besides reporting whether a record exists, loadMonkeyRecord overwrites
                // LevelScreen.stage with the saved stage.
                saveFound = loadMonkeyRecord();
                inGame = true;
                Assets.unloadGroup((byte) 5);
                Assets.unloadGroup((byte) 6);
                Assets.unloadGroup((byte) 7);
                Assets.loadGroup((byte) 1);
                Assets.loadGroup((byte) 12);
                cursor = 0;
                scrollOffset = 0;
                aboutTick = 0;
                // Coming back from the paused state 10 releases the level's buffers as well.
                if (previousState == 10) Assets.releaseBuffers();
                break;
            case 2:
                Assets.loadGroup((byte) 5);
                Assets.loadGroup((byte) 6);
                Assets.loadGroup((byte) 7);
                break;
            case 3:
                Assets.loadGroup((byte) 5);
                Assets.loadGroup((byte) 7);
                break;
            case 4:
                TileMap.tickCounter = 0;
                MainCanvas.storyEnded = false;
                // Loading a stage swaps the menu groups (1, 5 and 8) for the level groups 11, 9
                // and 10, resets the load counter shown by drawLoading, and stops the menu music
                // so state 6 can start the stage track.
                Assets.unloadGroup((byte) 1);
                Assets.loadGroup((byte) 11);
                Assets.loadGroup((byte) 9);
                Assets.loadGroup((byte) 10);
                Assets.unloadGroup((byte) 5);
                Assets.unloadGroup((byte) 8);
                if (bgmPlayer != null) stopMusic();
                break;
            case 6:
                // A life is spent only by the respawn that comes from state 8.
                if (inGame && gameState == 8) Player2.lives =(byte)( Player2.lives - 1);
                Assets.unloadGroup((byte) 12);
                break;
            case 7:
                scrollOffset = 0;
                Assets.loadGroup((byte) 8);
                break;
            // With the run over (inGame false), the level groups loaded in state 4 are dropped and
            // the load counter is reset.
            case 8:
                if (!inGame) {
                    Assets.unloadGroup((byte) 11);
                    Assets.unloadGroup((byte) 9);
                    Assets.unloadGroup((byte) 10);
                    TileMap.tickCounter = 0;
                }
                break;
            case 9:
                // Game over tears down every level group and the shared buffers, cache and
                // objects, as quitting from the pause menu does.
                Assets.unloadGroup((byte) 2);
                Assets.unloadGroup((byte) 3);
                Assets.unloadGroup((byte) 4);
                Assets.unloadGroup((byte) 8);
                Assets.unloadGroup((byte) 11);
                Assets.unloadGroup((byte) 9);
                Assets.unloadGroup((byte) 10);
                Assets.releaseBuffers();
                Assets.clearCache();
                Assets.resetObjects();
                break;
            case 11:
                // Dialogue always starts on the first page of the first line of chapterIndex.
                pageIndex = 0;
                dialogIndex = 0;
                break;
            case 12:
                // The stage-end state drops groups 2 to 4 here; updateState case 12 then drops the
                // remaining level groups.
                Assets.unloadGroup((byte) 2);
                Assets.unloadGroup((byte) 3);
                Assets.unloadGroup((byte) 4);
                break;
            case 13:
                Assets.loadGroup((byte) 13);
                Assets.loadGroup((byte) 14);
                Assets.loadGroup((byte) 5);
                break;
            case 14:
                Assets.loadGroup((byte) 5);
                Assets.loadGroup((byte) 8);
                Assets.loadGroup((byte) 12);
                break;
            case 15:
                Assets.loadGroup((byte) 5);
                Assets.loadGroup((byte) 8);
                break;
            case 16:
                Assets.loadGroup((byte) 5);
                Assets.loadGroup((byte) 8);
                break;
            // The three prompt states reset the page cursor and load the prompt's images (15 and
            // 16) together with the backdrop group 5.
            case 17:
                cursor = 0;
                Assets.loadGroup((byte) 15);
                Assets.loadGroup((byte) 16);
                Assets.loadGroup((byte) 5);
                break;
            case 18:
                cursor = 0;
                Assets.loadGroup((byte) 15);
                Assets.loadGroup((byte) 16);
                Assets.loadGroup((byte) 5);
                break;
            case 19:
                cursor = 0;
                Assets.loadGroup((byte) 15);
                Assets.loadGroup((byte) 16);
                Assets.loadGroup((byte) 5);
                break;
        }
        // Every transition starts with cursor 0, whatever the state-specific branch did.
        cursor = 0;
        previousState = MainCanvas.gameState;
        MainCanvas.gameState = state;
    }

    /**
     * Runs once per frame, before repaint, for work that is driven neither by keys nor by drawing.
     * Several cases end by calling setState, so the next frame already paints the new state.
     */
    private void updateState() {
        switch (MainCanvas.gameState) {
            case 0:
                // The splash lasts 11 frames, about 1.1 s at the 100 ms frame rate.
                cursor++;
                if (cursor > 10) setState((byte) 1);
                break;
            case 1:
                break;
            case 4:
                // Asks for the loading screen before the long loadStage call; a fresh LevelScreen
                // is built for every stage.
                repaint();
                currentLevel = new LevelScreen();
                currentLevel.loadStage();
                // This sets stageGroup to the current group so state 6 plays that group's track.
                computeStageGroup();
                // State 5 fades in and then switches itself to play.
                setState((byte) 5);
                break;
            case 5:
                break;
            case 6:
                // Music restarts lazily: whenever play is running, music is on and no player
                // exists (for example after the pause menu or hideNotify stopped it), the track of
                // the current group starts.
                if (musicOff == 0 && bgmPlayer == null) playMusic(MainCanvas.stageGroup);
                break;
            case 7:
                if (bgmPlayer != null) stopMusic();
                break;
            case 8:
                // Only once the run is over does the death state stop the music and clear
                // LevelScreen.summoned; a respawn keeps both.
                if (!inGame) {
                    if (bgmPlayer != null) {
                        stopMusic();
                    }
                    LevelScreen.summoned = null;
                }
                break;
            case 9:
                Player2.invincible = false;
                break;
            case 10:
                if (bgmPlayer != null) stopMusic();
                break;
            case 11:
                break;
            case 12:
                Player2.invincible = false;
                // Stage end first frees everything the finished stage used, then chooses among a
                // prompt, the ending and the next stage.
                currentLevel.clearLists();
                Assets.unloadGroup((byte) 2);
                Assets.unloadGroup((byte) 3);
                Assets.unloadGroup((byte) 4);
                Assets.unloadGroup((byte) 8);
                Assets.unloadGroup((byte) 11);
                Assets.unloadGroup((byte) 9);
                Assets.unloadGroup((byte) 10);
                Assets.resetObjects();
                // Finishing stage 0 without a "Declare1" record goes to prompt 17 without
                // advancing; the prompt's accept path increments the stage itself. Stage 3 and
                // "Declare2" do the same with prompt 19.
                if (MainCanvas.hasSlotOne() == false && LevelScreen.stage == 0) {
                    MainCanvas.stopMusic();
                    setState((byte) 17);
                    return;
                }
                if (MainCanvas.hasSlotTwo() == false && LevelScreen.stage == 3) {
                    MainCanvas.stopMusic();
                    setState((byte) 19);
                    return;
                }
                // The stage advances before the check, so the ending starts when the incremented
                // value equals Config.stageCount.
                LevelScreen.stage++;
                Assets.releaseBuffers();
                if (LevelScreen.stage == Config.stageCount) {
                    if (bgmPlayer != null) {
                        stopMusic();
                    }
                    Player2.lives = 0;
                    setState((byte) 13);
                    Assets.releaseBuffers();
                    Assets.clearCache();
                    // Progress is saved after the switch to the ending, with the stage equal to
                    // Config.stageCount.
                    MainCanvas.saveMonkeyRecord();
                    return;
                }
                // Progress is saved before the next stage loads, so continuing from the menu
                // resumes at the new stage.
                MainCanvas.saveMonkeyRecord();
                Assets.loadGroup((byte) 12);
                setState((byte) 4);
                break;
            case 13:
                MainCanvas.saveMonkeyRecord();
                // paint's drawEnding adds 10 more each frame and clamps at 110, so cursor reads
                // 11, 22 and so on. After ten frames it is 110, and the next increment gives 111,
                // which leaves the ending after about 1.1 s.
                cursor++;
                if (cursor > 110) {

                    setState((byte) 1);
                    // This runs after setState(1), which reloaded stage from the record, so it
                    // overrides that value. saveFound still reflects whether a record exists.
                    LevelScreen.stage = 0;
                    cursor = 0;
                }
                break;
        }
    }

        /**
         * Runs on the UI thread. Each state reads only the codes it needs, and handlingKey stays
         * true until the end so the frame thread does not update at the same time.
         */
        public final void keyPressed(int keyCode) {
        this.handlingKey = true;

        // Key codes: -6 left soft key, -7 right soft key, -5 select, -1/-2/-3/-4 up/down/left/right
        switch (gameState) {
            case 1:
                switch (keyCode) {
                    // Both the left soft key and select confirm the highlighted menu item.
                    case -6:
                    case -5:
                        switch (cursor) {
                            case 0:
                                // A new game always starts from stage 0 and stops the menu music
                                // before loading.
                                LevelScreen.stage = 0;
                                if (bgmPlayer != null) stopMusic();
                                setState((byte) 4);
                                break;
                            case 1:
                                // Continue falls back to a new game when no record exists.
                                // Otherwise the stage is read from the record and the group select
                                // opens; the early return clears handlingKey itself.
                                if (MainCanvas.loadMonkeyRecord() == false) {
                                    LevelScreen.stage = 0;
                                    if (bgmPlayer != null) stopMusic();
                                    setState((byte) 4);
                                    this.handlingKey = false;
                                    return;
                                }
                                cursor = 0;
                                setState((byte) 15);
                                break;
                            case 2:
                                setState((byte) 16);
                                break;
                            case 3:
                                setState((byte) 2);
                                break;
                            case 4:
                                setState((byte) 3);
                                break;
                            case 5:
                                if (bgmPlayer != null) {
                                    stopMusic();
                                }
                                // The frame loop is stopped before the MIDlet exits.
                                running = false;
                                GameMidlet.exitGame();
                                break;
                        }
                        break;
                    case -3:
                    case -1:
                        // With no saved game (saveFound false), moving up from item 2 goes to 0
                        // and moving down from 0 goes to 2, so item 1 is never selected. Otherwise
                        // the cursor wraps: up from 0 goes to 5.
                        if (MainCanvas.saveFound || cursor != 2) {
                            cursor = (cursor <= 0) ? (menuItems.length - 1) : (cursor - 1);
                        } else {
                            // without a saved game the "continue" entry is skipped
                            cursor = 0;
                        }
                        break;
                    case -4:
                    case -2:
                        // Down is the mirror of up: without a save, 0 jumps to 2; otherwise the
                        // cursor moves on and wraps from 5 to 0.
                        cursor = ((!MainCanvas.saveFound && cursor == 0) ? 2 : (cursor >= menuItems.length - 1) ? 0 : (cursor + 1));
                        break;
                }
                break;

            case 2:
                // The help text scrolls sideways, so left and right move it, within 0..80.
                if (keyCode == -3) {
                    scrollOffset--;
                    if (scrollOffset < 0) scrollOffset = 0;
                } else if (keyCode == -4) {
                    scrollOffset++;
                    if (scrollOffset > 80) scrollOffset = 80;
                }
                if (keyCode == -7) {
                    setState(previousState == 7 ? (byte) 7 : (byte) 1);
                }
                break;

            case 3:
                // The about text scrolls vertically, within 0..8 steps of 5 px.
                if (keyCode == -1) {
                    scrollOffset--;
                    if (scrollOffset < 0) scrollOffset = 0;
                } else if (keyCode == -2) {
                    scrollOffset++;
                    if (scrollOffset > 8) scrollOffset = 8;
                }
                if (keyCode == -7) {
                    setState(previousState == 7 ? (byte) 7 : (byte) 1);
                }
                break;

            case 5:
                break;

            case 6:
                // The soft keys switch to the pause menu (-6) or the paused screen (-7), yet the
                // key is still passed to the player handler afterwards.
                if (keyCode == -6) {
                    setState((byte) 7);
                }
                if (keyCode == -7) {
                    setState((byte) 10);
                }
                LevelScreen.playerKeyPressed(keyCode);
                break;

            case 7:
                switch (keyCode) {
                    // The pause items are drawn right to left, 30 px apart, so the right key (-4)
                    // lowers the index and the left key (-3) raises it, each wrapping over 0..3.
                    case -4:
                        cursor = cursor <= 0 ? 3 : cursor - 1;
                        break;
                    case -3:
                        cursor = cursor >= 3 ? 0 : cursor + 1;
                        break;
                    case -6:
                    case -5:
                        // Item 0 resumes and drops group 8 used by the pause frame, item 1 opens
                        // the music setting, and item 2 opens help. Item 3 quits to the main menu
                        // after a full teardown and a save.
                        if (cursor == 0) {
                            Assets.unloadGroup((byte) 8);
                            setState((byte) 6);
                        } else if (cursor == 1) {
                            setState((byte) 16);
                        } else if (cursor == 2) {
                            setState((byte) 2);
                        } else if (cursor == 3) {
                            if (bgmPlayer != null) {
                                stopMusic();
                            }
                            Player2.lives = 0;
                            currentLevel.clearLists();
                            Assets.unloadGroup((byte) 2);
                            Assets.unloadGroup((byte) 3);
                            Assets.unloadGroup((byte) 4);
                            Assets.unloadGroup((byte) 8);
                            Assets.unloadGroup((byte) 11);
                            Assets.unloadGroup((byte) 9);
                            Assets.unloadGroup((byte) 10);
                            Assets.releaseBuffers();
                            Assets.clearCache();
                            Assets.resetObjects();
                            MainCanvas.saveMonkeyRecord();
                            setState((byte) 1);
                        }
                        break;
                    case -7:
                        Assets.unloadGroup((byte) 8);
                        setState((byte) 6);
                        break;
                }
                break;

            case 8:
                break;

            case 9:
                // On the game-over screen any key saves progress, reloads the saved stage and
                // opens the group select.
                MainCanvas.saveMonkeyRecord();
                cursor = 0;
                MainCanvas.loadMonkeyRecord();
                setState((byte) 15);
                break;

            case 10:
                // Only the right soft key leaves the paused screen; play then restarts the music
                // lazily.
                if (keyCode == -7) {
                    setState((byte) 6);
                }
                break;

            case 11:
                if (keyCode == 53 || keyCode == -5) { // 53 is '5'
                    int charsPerPage = 26;
                    // A dialogue line is shown 26 characters per page, and pageIndex is the page.
                    // A 60-character line gives (60 + 25) / 26 = 3 pages.
                    int pageCount = (dialogues[chapterIndex][dialogIndex].length() + charsPerPage - 1) / charsPerPage;
                    // Each press shows the next page; past the last page the next line starts at
                    // page 0, and past the last line play resumes.
                    pageIndex++;
                    if (pageIndex >= pageCount) {
                        pageIndex = 0;
                        dialogIndex++;
                        if (dialogIndex >= dialogues[chapterIndex].length) {
                            // Finishing chapters 1 or 3 sets storyEnded before play resumes.
                            if (chapterIndex == 1 || chapterIndex == 3) {
                                storyEnded = true;
                            }
                            setState((byte) 6);
                        }
                    }
                }
                break;

            case 12:
                break;

            case 13:
                break;

            case 14:
                // The 0-based group of the highest stage reached; for example, stage 5 gives 1.
                int currentGroup = LevelScreen.stage / 4;
                switch (keyCode) {
                    case -7:
                        cursor = 0;
                        // Going back recomputes stageGroup as the 1-based count of unlocked
                        // groups, the form that state 15 expects.
                        stageGroup = computeStageGroup();
                        Assets.unloadGroup((byte) 5);
                        Assets.unloadGroup((byte) 8);
                        setState((byte) 15);
                        break;
                    case -6:
                    case -5:
                        // Here stageGroup is the 0-based group picked in state 15, so group 1 with
                        // cursor 2 starts stage 6.
                        LevelScreen.stage = (byte) (cursor + 4 * stageGroup);
                        setState((byte) 4);
                        break;
                    case -1:
                    case -3:
                        // In the group holding the reached stage, the cursor wraps over 0..stage %
                        // 4, so only sections already reached can be chosen; stage 5 allows 0..1.
                        // Past stage 9 it wraps over the two sections of the last group. In an
                        // earlier group it wraps over the full length of stageLayout[currentGroup
                        // - 1].
                        if (stageGroup >= currentGroup) {
                            if (LevelScreen.stage <= 9) {
                                cursor = cursor <= 0 ? LevelScreen.stage % 4 : cursor - 1;
                            } else {
                                cursor = cursor <= 0 ? stageLayout[2].length - 1 : cursor - 1;
                            }
                        } else {
                            cursor = cursor <= 0 ? stageLayout[currentGroup - 1].length - 1 : cursor - 1;
                        }
                        break;
                    case -2:
                    case -4:
                        if (stageGroup >= currentGroup) {
                            if (LevelScreen.stage <= 9) {
                                cursor = cursor >= LevelScreen.stage % 4 ? 0 : cursor + 1;
                            } else {
                                cursor = cursor >= stageLayout[2].length - 1 ? 0 : cursor + 1;
                            }
                        } else {
                            cursor = cursor >= stageLayout[currentGroup - 1].length - 1 ? 0 : cursor + 1;
                        }
                        break;
                }
                break;

            case 15:
                switch (keyCode) {
                    case -5:
                    case -6:
                        // The 0-based cursor becomes stageGroup, which state 14 draws as group
                        // stageGroup + 1.
                        stageGroup = (byte) cursor;
                        setState((byte) 14);
                        break;
                    case -3:
                    case -1:
                        // Here stageGroup is the count of unlocked groups, because paint in state
                        // 15 calls computeStageGroup every frame. Stage 5 gives 2, so the cursor
                        // wraps over 0..1.
                        cursor = cursor <= 0 ? stageGroup - 1 : cursor - 1;
                        break;
                    case -2:
                    case -4:
                        cursor = cursor >= stageGroup - 1 ? 0 : cursor + 1;
                        break;
                    case -7:
                        Assets.unloadGroup((byte) 5);
                        Assets.unloadGroup((byte) 8);
                        setState((byte) 1);
                        break;
                }
                break;

            case 16:
                if (keyCode == -3 || keyCode == -4) {
                    // Left or right toggles music. Turning it on restarts the menu track when the
                    // setting was opened from the main menu, or the stage track when opened from
                    // play. Opened from the pause menu, or when turning music off, the player is
                    // stopped, and play restarts it later.
                    musicOff = musicOff == 0 ? 1 : 0;
                    if (musicOff == 0 && previousState != 7) {
                        if (bgmPlayer == null) {
                            if (previousState == 1) playMusic(0);
                            else if (previousState == 6) playMusic(MainCanvas.stageGroup);
                        }
                    } else {
                        stopMusic();
                    }
                }
                if (keyCode == -7) {
                    // Back returns to whichever of the pause menu or main menu opened the setting.
                    setState(previousState == 7 ? (byte) 7 : (byte) 1);
                }
                break;

            case 17:
                switch (keyCode) {
                    case -4:
                    case -3:
                        // Left and right flip between text pages 0 and 1, which drawStoryPage1
                        // shows by cursor.
                        cursor = cursor == 0 ? 1 : 0;
                        break;
                    case -6:
                        // When GameMidlet.checkCode returns true, the prompt images are freed,
                        // progress is saved, the stage advances, the next stage starts loading,
                        // and a "Declare1" record is written so stage 0 will not prompt again.
                        // Otherwise it returns to the main menu without advancing and restarts the
                        // menu music.
                        if (GameMidlet.checkCode("YOUR_BILLING_CODE_A")) {
                            Assets.images[15] = null;
                            Assets.images[16] = null;
                            Assets.images[5] = null;
                            Assets.releaseBuffers();
                            MainCanvas.saveMonkeyRecord();
                            LevelScreen.stage++;
                            Assets.loadGroup((byte) 12);
                            setState((byte) 4);
                            MainCanvas.saveSlotOne();
                            stopMusic();
                            break;
                        }
                        Assets.images[15] = null;
                        Assets.images[16] = null;
                        Assets.images[5] = null;
                        System.gc();
                        Assets.releaseBuffers();
                        Assets.clearCache();
                        setState((byte) 1);
                        if (musicOff == 0) playMusic(0);
                        break;
                    // Declining with the right soft key also returns to the main menu, saving
                    // progress first.
                    case -7:
                        Assets.images[15] = null;
                        Assets.images[16] = null;
                        Assets.images[5] = null;
                        System.gc();
                        Assets.releaseBuffers();
                        Assets.clearCache();
                        MainCanvas.saveMonkeyRecord();
                        setState((byte) 1);
                        if (musicOff == 0) playMusic(0);
                        break;
                }
                break;

            case 18:
                switch (keyCode) {
                    case -4:
                    case -3:
                        cursor = cursor == 0 ? 1 : 0;
                        break;
                    case -6:
                        if (GameMidlet.checkCode("YOUR_BILLING_CODE_C")) {
                            inGame = true;
                            // On success the run resumes at the checkpoint through state 8 with
                            // lives 2. Otherwise the game goes to the game-over state 9.
                            Player2.lives = 2;
                            setState((byte) 8);
                            Assets.unloadGroup((byte) 5);
                            Assets.unloadGroup((byte) 16);
                            Assets.unloadGroup((byte) 15);
                            break;
                        }
                        // If the check fails, the level is dropped and the game-over state
                        // follows.
                        currentLevel = null;
                        Assets.unloadGroup((byte) 5);
                        Assets.unloadGroup((byte) 16);
                        Assets.unloadGroup((byte) 15);
                        System.gc();
                        setState((byte) 9);
                        break;
                    case -7:
                        currentLevel = null;
                        // Backing out also stops LevelScreen.running, saves progress and shows the
                        // game-over state.
                        LevelScreen.running = false;
                        Assets.unloadGroup((byte) 5);
                        Assets.unloadGroup((byte) 16);
                        Assets.unloadGroup((byte) 15);
                        System.gc();
                        MainCanvas.saveMonkeyRecord();
                        setState((byte) 9);
                        break;
                }
                break;

            case 19:
                switch (keyCode) {
                    case -4:
                    case -3:
                        cursor = cursor == 0 ? 1 : 0;
                        break;
                    case -6:
                        // Same flow as prompt 17, for the stage-3 gate, and it writes the
                        // "Declare2" record.
                        if (GameMidlet.checkCode("YOUR_BILLING_CODE_B")) {
                            Assets.images[15] = null;
                            Assets.images[16] = null;
                            Assets.images[5] = null;
                            Assets.releaseBuffers();
                            MainCanvas.saveMonkeyRecord();
                            LevelScreen.stage++;
                            Assets.loadGroup((byte) 12);
                            setState((byte) 4);
                            MainCanvas.saveSlotTwo();
                            stopMusic();
                            break;
                        }
                        Assets.images[15] = null;
                        Assets.images[16] = null;
                        Assets.images[5] = null;
                        System.gc();
                        Assets.releaseBuffers();
                        Assets.clearCache();
                        setState((byte) 1);
                        if (musicOff == 0) playMusic(0);
                        break;
                    case -7:
                        Assets.images[15] = null;
                        Assets.images[16] = null;
                        Assets.images[5] = null;
                        System.gc();
                        Assets.releaseBuffers();
                        Assets.clearCache();
                        MainCanvas.saveMonkeyRecord();
                        setState((byte) 1);
                        if (musicOff == 0) playMusic(0);
                        break;
                }
                break;
        }
        // Cleared on every path except the early return in the main menu, which clears it before
        // returning.
        this.handlingKey = false;
    }



    /**
     * Releases matter only during play, where they go to the player handler.
     */
    public final void keyReleased(int keyCode) {
        if (gameState == 6) {
            LevelScreen.playerKeyReleased(keyCode);
        }
    }

    /**
     * Called on repaint after updateState. Besides drawing, several states advance here: play
     * updates the level and the hint and stun timers, state 8 handles respawn or death, state 12
     * runs the intro, and state 15 recomputes stageGroup.
     */
    public final void paint(Graphics g) {
        switch (gameState) {
            case 0:
                g.drawImage(Assets.images[0], 0, 0, 0);
                break;
            case 1:
                // Menu music starts lazily, the first time the main menu is drawn with no player;
                // playMusic itself returns when music is off.
                if (bgmPlayer == null) playMusic(0);
                drawMainMenu(g);
                break;
            case 2:
                drawHelp(g);
                break;
            case 3:
                drawAbout(g);
                break;
            case 4:
                drawLoading(g);
                break;
            case 5:
                // A white screen covered by a shrinking black grid; fadeTransition switches to
                // play when the fade ends.
                clearScreen(g, 16777215);
                fadeTransition(g, 1, (byte) 6);
                break;
            case 6:
                // The level is updated here only while LevelScreen.player.active is false;
                // rendering queues sprites that flushSprites then draws in depth order.
                if (!LevelScreen.player.active) currentLevel.update();
                currentLevel.render(g);
                flushSprites(g);
                if (Player3.showHint) {
                    Assets.drawText(g, hintTexts[Player3.hintIndex], TileMap.cameraX + 30, TileMap.cameraY + 104, 0, 16711680);
                    // The hint stays up while the shared cursor counts from 0 to 15, about 1.5 s,
                    // then Player3.showHint is cleared.
                    if (cursor < 15) cursor++;
                    else Player3.showHint = false;
                }
                if (Player3.playerStunned) {
                    // playerStunned is cleared after 31 frames.
                    if (Player3.stunTicks <= 30) Player3.stunTicks++;
                    else {
                        Player3.stunTicks = 0;
                        Player3.playerStunned = false;
                    }
                }
                LevelScreen.drawHud(g, TileMap.cameraX, TileMap.cameraY);
                break;
            case 7:
                currentLevel.render(g);
                flushSprites(g);
                drawPauseMenu(g);
                break;
            case 8:
                // Lives below zero end the run.
                if (Player2.lives < 0) inGame = false;
                if (inGame) {
                    // A respawn restores health to 100 at the checkpoint and fades to black over
                    // about 9 frames. The final setState(6) is the transition that spends a life.
                    LevelScreen.player.health = 100;
                    LevelScreen.player.x = Player2.checkpointX;
                    LevelScreen.player.y = Player2.checkpointY;
                    LevelScreen.player.active = false;
                    fadeTransition(g, -1, (byte) 6);
                    LevelScreen.player.setState(0, 0);
                } else if (LevelScreen.stage >= 6) setState((byte) 18);
                else fadeTransition(g, -1, (byte) 9);
                break;
            case 9:
                fillBackground(g, 0);
                // Text is centred on the 176 x 208 screen; anchor 17 is HCENTER|TOP and 33 is
                // HCENTER|BOTTOM.
                Assets.drawOutlinedText(g, "游戏结束", 88, 104, 17, 16711680, 16777215);
                Assets.drawOutlinedText(g, "按任意键继续", 88, 208, 33, 16711680, 16777215);
                break;
            case 10:
                drawPausedScreen(g);
                break;
            case 11:
                drawDialogue(g);
                break;
            case 12:
                clearScreen(g, 0);
                // tickIntro counts 30 frames and then sets gameState to 8 directly.
                currentLevel.update();
                MainCanvas.tickIntro();
                currentLevel.render(g);
                break;
            case 13:
                drawEnding(g);
                break;
            case 14:
                // Up to stage 9, one more section than the stage index is listed, so stage 5 lists
                // 6 section slots numbered across groups; drawChapterSelect shifts earlier groups
                // off screen.
                if (LevelScreen.stage <= 9) drawChapterSelect(g, LevelScreen.stage + 1, stageGroup + 1);
                else drawChapterSelect(g, LevelScreen.stage, stageGroup + 1);
                break;
            case 15:
                // Recomputed every frame, so in state 15 stageGroup is the count of unlocked
                // groups that drawStageSelect lists and keyPressed wraps over.
                MainCanvas.computeStageGroup();
                drawStageSelect(g, stageGroup);
                break;
            case 16:
                drawMusicMenu(g);
                break;
            case 17:
                drawStoryPage1(g);
                break;
            case 18:
                drawNotice(g);
                break;
            case 19:
                drawStoryPage2(g);
                break;
        }
    }

    /**
     * This maps stage 0-3 to group 1, 4-7 to group 2 and 8-10 to group 3, and returns the 1-based
     * group. The result also picks the stage music track (1..3). Any other stage leaves stageGroup
     * unchanged.
     */
    private static byte computeStageGroup() {
        // For example, stage 5 falls in case 4..7 and gives 2; a stage above 10 keeps the previous
        // value.
        switch (LevelScreen.stage) {
            case 0:
            case 1:
            case 2:
            case 3:
                stageGroup = (byte)1;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                stageGroup = (byte)2;
                break;
            case 8:
            case 9:
            case 10:
                stageGroup = (byte)3;
                break;
        }
        return stageGroup;
    }

    /**
     * Besides filling the 176 x 208 screen, it resets the font and the clip, so later text is not
     * cut by a clip left from an earlier draw.
     */
    private static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
        g.setFont(Assets.font);
        g.setClip(0, 0, 176, 208);
    }

    private void drawMainMenu(Graphics g) {
        clearScreen(g, 0);
        g.drawImage(Assets.images[1], 0, 0, 20);
        g.drawString(menuItems[cursor], 88, 200, 33);
    }

    private static void drawLoading(Graphics g) {
        fillBackground(g, 0);
        // The percent is tickCounter / 6, and one bar image is drawn per full 20 percent;
        // tickCounter 300 gives 50% and two bars, at x 38 and 58.
        Assets.drawOutlinedText(g, "读取..." + (TileMap.tickCounter / 6) + "%", 88, 104, 17, 16711680, 16777215);
        System.out.println("GameMap.loadingNum===" + TileMap.tickCounter);
        for (int i = 0; i < (TileMap.tickCounter / 6) / 20; i++) {
            g.drawImage(Assets.images[12], 38 + (i * 20), 158, 0);
        }
    }

    /**
     * Covers the screen with a 9 x 11 grid of 20 px black squares. A positive direction starts at
     * 10 and shrinks them, switching state once fadeStep reaches 1 after about 9 frames; a
     * negative direction starts at 1 and grows them to full black at 10. A negative targetState
     * only ends the fade.
     */
    private static void fadeTransition(Graphics g, int direction, byte targetState) {
        if (fadeStep == 0) {
            if (direction > 0) fadeStep = 10;
            else if (direction < 0) fadeStep = 1;
        }
        if (direction > 0) {
            fadeStep--;
            if (fadeStep <= 1) {
                if (targetState >= 0) setState(targetState);
                fadeStep = 0;
                return;
            }
        } else if (direction < 0) {
            fadeStep++;
            if (fadeStep >= 10) {
                if (targetState >= 0) setState(targetState);
                fadeStep = 0;
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                return;
            }
        }

        g.setColor(0);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 11; y++) {
                // Each square is fadeStep * 2 px, so at 10 the squares fill their 20 px cells; the
                // grid spans 180 x 220 px and covers the whole screen.
                g.fillRect(x * 20, y * 20, fadeStep << 1, fadeStep << 1);
            }
        }
    }

    private static void tickIntro() {
        // Only when the player is in state 0 or 1 is it turned to face right and set to state 1.
        if (LevelScreen.player.state == 1 || LevelScreen.player.state == 0) {
            LevelScreen.player.facingLeft = false;
            LevelScreen.player.setState(1, 1);
        }
        cursor++;
        // After 30 calls the death state is entered by assigning gameState directly, so none of
        // setState's loading, cursor reset or previousState update happens.
        if (cursor == 30 ) {
            cursor = 0;
            gameState = 8;
        }
    }

    // insertion sort of the queued sprites by their depth key
    private static void sortRenderOrder() {
        // renderOrder holds indices into renderKeys and only the indices move. The comparison is
        // strict, so equal keys keep their queue order; keys 5, 2, 5 queued as indices 0, 1, 2
        // come out as 1, 0, 2.
        for (int i = 1; i < Assets.renderCount; i++) {
            if (Assets.renderKeys[Assets.renderOrder[i]] < Assets.renderKeys[Assets.renderOrder[i - 1]]) {
                int currentIndex = Assets.renderOrder[i];
                int sortedIndex = i - 1;
                do {
                    Assets.renderOrder[sortedIndex + 1] = Assets.renderOrder[sortedIndex];
                } while (--sortedIndex >= 0 && Assets.renderKeys[currentIndex] < Assets.renderKeys[Assets.renderOrder[sortedIndex]]);
                Assets.renderOrder[sortedIndex + 1] = currentIndex;
            }
        }
    }

    /**
     * Draws the sprites queued during the level render in depth order, then empties the queue; it
     * must run once per frame after rendering, or sprites would be drawn twice.
     */
    private void flushSprites(Graphics g) {
        sortRenderOrder();
        for (int i = 0; i < Assets.renderCount; i++) {
            Assets.drawSprite(g, Assets.renderOrder[i]);
        }
        Assets.renderCount = 0;
    }

    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
    }

    private static void drawBackground(Graphics g) {
        // Image 5 is drawn at the top and a vertically flipped copy is anchored to the bottom
        // edge, over a solid fill that shows through any gap between them.
        fillBackground(g, 10136020);
        g.drawImage(Assets.images[5], 0, 0, 0);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.drawImage(Assets.images[5], 0, 208, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
    }

    /**
     * Positions are offset by TileMap.cameraX and cameraY, matching the coordinates the level
     * render draws in. The panel spans 20 px in from each side and 60 px from top and bottom.
     */
    private static void drawPauseMenu(Graphics g) {
        String[] menuItems = { "继续游戏", "游戏设置", "帮  助", "返回菜单" };
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

        int startX = TileMap.cameraX + 20;
        int endX = TileMap.cameraX + 176 - 20;
        int startY = TileMap.cameraY + 60;
        int endY = TileMap.cameraY + 208 - 60;
        int[] yPoints = { startY + 2, startY + 2, endY - 2, endY - 2 };
        int[] xPoints = { startX, endX, endX, startX };

        directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, -1147491884);


        for (int i = 0; i < menuItems.length; i++) {
            // The selected item is red and the others white; items are vertical text columns
            // placed right to left, 30 px apart.
            int color = (i == MainCanvas.cursor) ? 0xFF0000 : 0xFFFFFF;
            Assets.drawVerticalText(g, menuItems[i],
                    TileMap.cameraX + 176 - 50 - i * 30,
                    TileMap.cameraY + 80, 0, color);
        }

        // The four corners reuse image 8 mirrored by flips and a 180-degree rotation.
        directGraphics.drawImage(Assets.images[8], TileMap.cameraX + 20, TileMap.cameraY + 60, 0, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(Assets.images[8], TileMap.cameraX + 176 - 20, TileMap.cameraY + 60, Graphics.RIGHT | Graphics.TOP);
        directGraphics.drawImage(Assets.images[8], TileMap.cameraX + 176 - 20, TileMap.cameraY + 208 - 60, Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.FLIP_VERTICAL);
        directGraphics.drawImage(Assets.images[8], TileMap.cameraX + 20, TileMap.cameraY + 208 - 60, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.ROTATE_180);

        // The top and bottom borders are ten 12 x 5 px strips cut from image 8 by clipping,
        // spanning from 25 px to 145 px past the camera x.
        for (int i = 0; i < 10; i++) {
            g.setClip(TileMap.cameraX + 5 + 20 + i * 12, TileMap.cameraY + 60, 12, 5);
            g.drawImage(Assets.images[8], TileMap.cameraX + 5 + 20 + i * 12, TileMap.cameraY + 60, 0);
            g.setClip(TileMap.cameraX + 5 + 20 + i * 12, TileMap.cameraY + 208 - 60 - 5, 12, 5);
            g.drawImage(Assets.images[8], TileMap.cameraX + 5 + 20 + i * 12, TileMap.cameraY + 208 - 60 - 5, 0);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Both options are drawn as vertical text 40 px apart, and the one matching musicOff is framed
     * by four corner copies of image 8.
     */
    private final void drawMusicMenu( Graphics g)
    {
        int i;
        drawBackground( g);
        g.setColor( 0 );
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        for ( i = 0; i <= musicOptions.length - 1; ++i ) {
            if( i == musicOff ) {
                directGraphics.drawImage(Assets.images[ 8 ], 50 + i * 40, 69, 0 , DirectGraphics.FLIP_HORIZONTAL);
                g.drawImage(Assets.images[ 8 ], 60 + i * 40, 69, 0);
                directGraphics.drawImage(Assets.images[ 8 ], 60 + i * 40, 105, 0, DirectGraphics.FLIP_VERTICAL );
                directGraphics.drawImage(Assets.images[ 8 ], 50 + i * 40, 105, 0, DirectGraphics.ROTATE_180  );
            }
            Assets.drawVerticalText( g, musicOptions[ i ], 60 + i * 40, 84, 0, 0 );
        }
    }

    private static void drawNotice(Graphics g) {
        String[] warningLines = {
            "尊敬的用户,感谢您使", "用西游记2之三打白骨",
            "精.按确认键,可拥有", "3条生命.帮助您顺利",
            "打败大怪, 争取早日", "闯关成功.本信息收费", " 2 元,无其他费用."
        };

        // Lines are drawn 15 px apart from y 48 in the default font; images 16 and 15 sit at the
        // bottom right and bottom left.
        drawBackground(g);
        g.setFont(Font.getFont(0, 0, 0));
        g.setColor(0);
        int lineHeight = 15;
        int startY = 48;
        int gap = 14;
        for (int i = 0; i < warningLines.length; i++) {
            g.drawString(warningLines[i], gap, startY + i * lineHeight, 20);
        }

        g.drawImage(Assets.images[16], 113, 178, 20);
        g.drawImage(Assets.images[15], 0, 178, 20);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Shows the page chosen by cursor (0 or 1), flipped in keyPressed state 17, and the 1-based
     * page number in red.
     */
    private static void drawStoryPage1(Graphics g) {
        String[][] warningLines = {
            {"尊敬的用户,感谢您", "使用西游记2之三打", "白骨精.本游戏共3", "关,每关4节(除第3", "关2节),共计10节.您", "现在位于第1关第", "1节.按确认键,您将"},
            {"可以体验后续的精彩", "内容.本信息收费 2 ", "元,无其他费用."}
        };

        fillBackground(g, 0);
        drawBackground(g);
        g.setFont(Font.getFont(0, 0, 0));
        g.setColor(0);
        int lineHeight = 15;
        int startY = 48;
        int gap = 14;
        for (int i = 0; i < warningLines[MainCanvas.cursor].length; i++) {
            g.drawString(warningLines[MainCanvas.cursor][i], gap, startY + i * lineHeight, 20);
        }

        g.drawImage(Assets.images[16], 113, 178, 20);
        g.drawImage(Assets.images[15], 0, 178, 20);
        g.setColor(16711680);
        g.drawString("<< " + (MainCanvas.cursor + 1) + " >>", 70, 178, 20);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Same layout as drawStoryPage1, used by prompt 19.
     */
    private static void drawStoryPage2(Graphics g) {
        String[][] warningLines = {
            {"尊敬的用户,感谢您", "使用西游记2之三打", "白骨精.本游戏共3", "关,每关4节(除第3", "关2节),共计10节.", "您现在位于第1关第", "4节.按确认键,您将"},
            {"可以体验后续的所有", "关卡.本信息收费 2 ", "元,无其他费用."}
        };

        fillBackground(g, 0);
        drawBackground(g);
        g.setFont(Font.getFont(0, 0, 0));
        g.setColor(0);
        int lineHeight = 15;
        int startY = 48;
        int gap = 14;
        for (int i = 0; i < warningLines[MainCanvas.cursor].length; i++) {
            g.drawString(warningLines[MainCanvas.cursor][i], gap, startY + i * lineHeight, 20);
        }

        g.drawImage(Assets.images[16], 113, 178, 20);
        g.drawImage(Assets.images[15], 0, 178, 20);
        g.setColor(16711680);
        g.drawString("<< " + (MainCanvas.cursor + 1) + " >>", 70, 178, 20);
        g.setClip(0, 0, 176, 208);
    }

    private static void drawAbout(Graphics g) {
        String[] companyInfo = { "示例工作室", " ", "客服电话:", "000-00000000", " ", "客服邮箱:", "service@studio.example", " " };
        drawBackground(g);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16711680);
        g.drawString("关        于", 88, 40, 17);
        g.setColor(0);
        int lineHeight = 15;
        int startY = 60;
        int clipHeight = 103;
        // Text is clipped to y 60..163 and moved up 5 px per scroll step.
        g.setClip(0, startY, 176, clipHeight);
        for (int i = 0; i < companyInfo.length; i++) {
            g.drawString(companyInfo[i], 15, startY + i * lineHeight - MainCanvas.scrollOffset * 5, 0);
        }
        ++MainCanvas.aboutTick;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // The arrows appear only while more text lies in that direction, and bob with aboutTick %
        // 5.
        if (MainCanvas.scrollOffset < 8) {
            directGraphics.drawImage(Assets.images[7], 161, 114 + MainCanvas.aboutTick % 5, Graphics.TOP | Graphics.RIGHT, 270);
        }
        if (MainCanvas.scrollOffset > 0) {
            directGraphics.drawImage(Assets.images[7], 161, 94 + MainCanvas.aboutTick % 5, Graphics.TOP | Graphics.RIGHT, 90);
        }
        g.setClip(0, 0, 176, 208);
    }

    private static void drawHelp(Graphics g) {
        String[] firstPage = {
            "菜单中", "左软键确定，右", "软键返回", "游戏中", "左软键调出菜单", "右软键暂停继续",
            "1、3键斜跳", "4、6键移动", "2键上跳", "5键攻击", "7键大招", "8键/下方向键",
            "斗战圣炎", "当玩家分别连续", "按两下左右方向", "键/4,6键后,将", "发动冲刺技能。",
            "连续两下按8键/", "下键圣炎连击", "玩家跳起后按", "方向上键/2键，", "将奋力一击", "玩家跳起后按",
            "5键远程攻击，", "在游戏中很多地", "方有普通的平民", "请在作战时小心", "避开他们,如果", "误伤群众,会影",
            "响您的善恶值，", "进而改变大招的", "属性。"
        };
        drawBackground(g);
        g.drawImage(Assets.images[6], 146, 70, 0);
        ++MainCanvas.aboutTick;
        if (MainCanvas.scrollOffset > 0) {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawImage(Assets.images[7], 48 - MainCanvas.aboutTick % 5, 157, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
        if (MainCanvas.scrollOffset < 80) {
            g.drawImage(Assets.images[7], 68 - (MainCanvas.aboutTick + 2) % 5, 157, 0);
        }
        // Text columns start at x 126 and step 15 px left; each scroll step moves them 5 px right,
        // inside a 131 x 128 clip.
        g.setClip(10, 40, 131, 128);
        for (int i = 0; i < firstPage.length; ++i) {
            Assets.drawVerticalText(g, firstPage[i], 126 - i * 15 + MainCanvas.scrollOffset * 5, 50, 0, 0);
        }
        g.setClip(0, 0, 176, 208);
    }

    private void drawPausedScreen(Graphics g) {
        clearScreen(g, 0);
        Assets.drawPlainText(g, "暂  停", 88, 60, 17, 16777215);
    }

    /**
     * When the app is shown again, menu-like states restart the menu track and the dialogue
     * restarts the group's track; play restarts its own through updateState.
     */
    public final void showNotify() {
        if ((gameState == 2 || gameState == 3 || gameState == 16 || gameState == 14 || gameState == 15) && musicOff == 0 && bgmPlayer == null) {
            playMusic(0);
        }
        if (gameState == 11 && musicOff == 0 && bgmPlayer == null ) {
            playMusic( MainCanvas.stageGroup);
        }
    }

    /**
     * When hidden, play jumps straight to the paused state (without setState) and music stops, so
     * nothing plays in the background.
     */
    public final void hideNotify() {
        if ( gameState == 6 ) gameState = 10;
        if (bgmPlayer != null ) stopMusic();
    }

    private static void drawDialogue(Graphics g) {
        int[] yOffsets = { 176, 176, 208, 208 };
        g.setColor(0);
        // A black box with three nested outlines in different colours.
        g.fillRoundRect(-1, yOffsets[1] - 2, 176, 34, 15, 15);
        g.setColor(7542916);
        g.drawRoundRect(-1, yOffsets[1] - 2, 176, 34, 15, 15);
        g.setColor(14560503);
        g.drawRoundRect(0, yOffsets[1] - 1, 174, 32, 15, 15);
        g.setColor(13533927);
        g.drawRoundRect(1, yOffsets[1], 172, 30, 15, 15);
        g.drawRoundRect(2, yOffsets[1] + 1, 170, 28, 15, 15);
        // The text box covers y 174 to 208. pageIndex selects the 26-character page.
        Assets.drawWrapped(g, dialogues[chapterIndex][dialogIndex], 5, 178, 166, 30, pageIndex);
    }

    /**
     * The record holds no bytes; only its existence matters, as checked by hasSlotOne.
     */
    private static void saveSlotOne() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("Declare1", true)).getNumRecords() > 0) {
                byte[] monkey = new byte[0];
                rs.setRecord(1, monkey, 0, monkey.length);
            } else {
                byte[] monkey = new byte[0];
                rs.addRecord(monkey, 0, monkey.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("erro in saveGame");
        }
    }

    /**
     * Opening with create false throws when the store is missing, which the catch turns into
     * false.
     */
    private static boolean hasSlotOne() {
        boolean z = false;
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("Declare1", false)).getNumRecords() > 0) {
                z = true;
            }
            rs.closeRecordStore();
            return z;
        } catch (Exception e) {
            System.out.println("erro in loadGame");
            return false;
        }
    }

    private static void saveSlotTwo() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("Declare2", true)).getNumRecords() > 0) {
                byte[] monkey = new byte[0];
                rs.setRecord(1, monkey, 0, monkey.length);
            } else {
                byte[] monkey = new byte[0];
                rs.addRecord(monkey, 0, monkey.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("erro in saveGame");
        }
    }

    private static boolean hasSlotTwo() {
        boolean z = false;
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("Declare2", false)).getNumRecords() > 0) {
                z = true;
            }
            rs.closeRecordStore();
            return z;
        } catch (Exception e) {
            System.out.println("erro in loadGame");
            return false;
        }
    }

    /**
     * Stores the stage as one byte, and replaces it only when the new stage is higher. With 5
     * stored, saving stage 3 changes nothing, so progress never goes back.
     */
    private static void saveMonkeyRecord() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("monkey", true)).getNumRecords() > 0) {
                if (LevelScreen.stage > rs.getRecord(1)[0]) {
                    byte[] record = new byte[]{LevelScreen.stage};
                    rs.setRecord(1, record, 0, record.length);
                }
            } else {
                byte[] record = new byte[]{LevelScreen.stage};
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("erro in saveGame");
        }
    }

    /**
     * Sets LevelScreen.stage from the record as a side effect, and returns false when no store or
     * record exists.
     */
    private static boolean loadMonkeyRecord() {
        boolean found = false;
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("monkey", false)).getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);
                LevelScreen.stage = record[0];
                found = true;
            }
            rs.closeRecordStore();
            return found;
        } catch (Exception e) {
            System.out.println("erro in loadGame");
            return false;
        }
    }

    private static void drawEnding(Graphics g) {
        drawBackground(g);
        // Image 14 is drawn at the bottom-right corner (anchor 40 is RIGHT|BOTTOM) once the
        // counter passes 100.
        if (MainCanvas.cursor > 100 ) {
            g.drawImage(Assets.images[14], TileMap.viewWidth, TileMap.viewHeight - 45, 40 );
        }
        if (MainCanvas.cursor >= 10 ) {
            // From 10 on, image 13 is scaled to a cursor x cursor square and centred, so it grows
            // 10 px per frame up to 110.
            int[] pixels = Assets.getScaledPixels(Assets.images[13], MainCanvas.cursor, MainCanvas.cursor);
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawPixels(pixels, true, 0, MainCanvas.cursor, (TileMap.viewWidth >> 1) - (MainCanvas.cursor >> 1), (TileMap.viewHeight >> 1) - (MainCanvas.cursor >> 1), MainCanvas.cursor, MainCanvas.cursor, 0, 8888 );
        }
        MainCanvas.cursor += 10;
        if (MainCanvas.cursor > 110 ) {
            MainCanvas.cursor = 110;
        }
    }

    /**
     * Lists the first groupCount group names as vertical text 40 px apart and frames the one at
     * cursor.
     */
    private static void drawStageSelect(Graphics g, int groupCount) {
        drawBackground( g);
        g.setColor( 0 );
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        String[] groupNames = {"青山村", "绿水涧", "黑蛛洞"};
        for ( int j = 0; j < groupCount; ++j ) {
            if( j == MainCanvas.cursor) {
                directGraphics.drawImage(Assets.images[ 8 ], 10 + j * 40, 69, 0 , DirectGraphics.FLIP_HORIZONTAL);
                g.drawImage(Assets.images[ 8 ], 20 + j * 40, 69, 0);
                directGraphics.drawImage(Assets.images[ 8 ], 20 + j * 40, 105, 0, DirectGraphics.FLIP_VERTICAL );
                directGraphics.drawImage(Assets.images[ 8 ], 10 + j * 40, 105, 0, DirectGraphics.ROTATE_180 );
            }
            Assets.drawVerticalText( g, groupNames[ j ], 20 + j * 40, 84, 0, 0 );
        }

    }

    /**
     * sectionCount is the number of sections listed, group the 1-based group. Each group is shifted
     * 156 px left and renumbered from 1. With group = 2 and k = 5, the label reads section 2 at
     * x = 20 + 200 - 156 = 64.
     */
    private static void drawChapterSelect(Graphics g, int sectionCount, int group) {
        drawBackground( g);
        g.setColor( 0 );

        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        for ( int k = 0; k < sectionCount; ++k ) {
            // k counts sections across all groups, so the cursor within the group is offset by 4
            // per earlier group. Earlier groups land off screen, for example group 2 puts k = 0 at
            // x = -136.
            if( k == MainCanvas.cursor + ( group - 1 ) * 4) {
                directGraphics.drawImage(Assets.images[ 8 ], 10 + k * 40 - ( group - 1 ) * 156, 69, 0 , DirectGraphics.FLIP_HORIZONTAL);
                g.drawImage(Assets.images[ 8 ], 20 + k * 40 - ( group - 1 ) * 156, 69, 0);
                directGraphics.drawImage(Assets.images[ 8 ], 20 + k * 40 - ( group - 1 ) * 156, 105, 0, DirectGraphics.FLIP_VERTICAL );
                directGraphics.drawImage(Assets.images[ 8 ], 10 + k * 40 - ( group - 1 ) * 156, 105, 0, DirectGraphics.ROTATE_180 );
            }
            Assets.drawVerticalText( g, ( group == 1 ) ? ( "第" + ( k + 1 ) + "节" ) : ( ( group == 2 ) ? ( "第" + ( k + 1 - 4 ) + "节" ) : ( "第" + ( k + 1 - 8 ) + "节" ) ), ( ( group == 1 || group == 2 ) ? 20 : 15 ) + k * 40 - ( group - 1 ) * 156, 89, 0, 0 );
        }

    }

    /**
     * Index 0 is the menu track and 1..3 are the stage tracks chosen by stageGroup; anything above
     * 3 plays nothing. Each call builds a new player that loops forever, so callers check
     * bgmPlayer is null first.
     */
    private void playMusic(int idx) {

            if (musicOff == 1) return;
            try {
            if (idx > 3) return;
            String[] musicFiles = {"/images/caidan.mid", "/images/1guan.mid", "/images/2guan.mid", "/images/3guan.mid"};
            bgmPlayer = createPlayer(musicFiles[idx]);
            bgmPlayer.realize();
            bgmPlayer.prefetch();
            bgmPlayer.setLoopCount(-1);
             bgmPlayer.start();
        } catch (MediaException e) {
        }


    }
    /**
     * Reads the MIDI resource from the jar and returns null when the stream cannot become a
     * player.
     */
    private final Player createPlayer(final String resource) {
        Player player = null;
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
        } catch (MediaException ex) {
        } catch (IOException io) {
        }
        return player;
    }

    /**
     * Closing releases the device, and setting null marks that no music is playing, which the lazy
     * restarts check.
     */
    private static void stopMusic() {
        if (bgmPlayer != null) {
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }

    public final void playerUpdate(final Player pr, final String event, final Object eventData) {
        // On end of media the player is rewound to the start.
        if (event.equals("endOfMedia")) {
            try {
                 pr.setMediaTime(0L);
            } catch (MediaException ex) {
            }
        }
    }


}
