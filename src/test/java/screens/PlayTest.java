/*
 * Starts a new game from the main menu with sound off, then sets the PlayScreen's board and fields
 * directly and drives it with key presses and frames. The tests cover walking, pulling and pushing
 * blocks, eating and bursts, bonuses, rising rows and losing, winning and bonus levels, items, the
 * in-game menu, sound switching and sprite loading. Helpers mirror player actions: board and put
 * lay out cells, walkTo, pull, push and carry move blocks, and tickUntil runs frames until a
 * condition holds. grid is the screen's own array, so writing to it changes the running game.
 */
package screens;

import static org.junit.Assert.*;
import static screens.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** The game screen, driven as GameCanvas drives it: key presses and frames. */
public class PlayTest {
    Object play;
    byte[][][] grid;

    /** With sound off: this machine has no audio device, and a started track never ends here. */
    @Before
    public void newGame() throws Exception {
        // RIGHT_SOFT answers the sound question with sound off; FIRE on the menu's first item then
        // starts a level, and settle waits out its transition before play is read.
        startToMenu(RIGHT_SOFT);
        toMainMenu();
        key(FIRE);
        settle();
        play = currentScreen();
        grid = (byte[][][]) get(play, "grid");
    }

    int num(String field) throws Exception {
        return (Integer) get(play, field);
    }

    boolean flag(String field) throws Exception {
        return (Boolean) get(play, field);
    }

    /** Lays out the board, row 0 first: '.' empty, '1' small, '2' medium, '3' large. */
    void board(String... rows) throws Exception {
        // The board is always 6 by 6, and cells past a short or missing row are empty; '.' minus
        // '0' is -2, which put treats as empty because only types above 0 are placed.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                put(r, c, r < rows.length && c < rows[r].length() ? rows[r].charAt(c) - '0' : 0);
            }
        }
        set(play, "dropTimer", 0);
        set(play, "createTimer", 0);
        set(play, "bottomRowFull", false);
    }

    void put(int row, int col, int type) throws Exception {
        // The cell and both of its sprites are cleared first, so no sprite from an earlier block
        // stays behind; a type above 0 then gets a copy of template type - 1, so type 1 uses
        // template 0.
        call(play, "clearCell", row, col);
        ((Object[][]) get(play, "effectSprites"))[row][col] = null;
        ((Object[][]) get(play, "blockSprites"))[row][col] = null;
        if (type > 0) {
            grid[row][col][1] = (byte) type;
            Object template = ((Object[]) get(play, "blockTemplates"))[type - 1];
            ((Object[][]) get(play, "blockSprites"))[row][col] = call(template, "copy");
        }
    }

    void walkTo(int col) throws Exception {
        // Each key moves one column, and tick(3) lets the step finish before standCol is read
        // again.
        while (num("standCol") != col) {
            key(col < num("standCol") ? LEFT : RIGHT);
            tick(3);
        }
    }

    /**
     * UP with nothing held pulls; the wait ends once collided is clear and the player's sequence
     * is below 2.
     */
    void pull() throws Exception {
        key(UP);
        tickUntil(() -> !flag("collided") && (Integer) call(get(play, "player"), "getSequence") < 2);
    }

    /**
     * UP while a block is held pushes it; the wait ends when pushing clears.
     */
    void push() throws Exception {
        key(UP);
        tickUntil(() -> !flag("pushing"));
    }

    /** Carries the lowest block of the player's column to another column. */
    void carry(int toCol) throws Exception {
        // Pull must come before the walk and the push, since push acts on the block that pull
        // took.
        pull();
        walkTo(toCol);
        push();
    }

    /** Waits for a started burst to end and the blocks under the gap to have moved up. */
    void burstEnds() throws Exception {
        // The burst is over when no occupied cell has a nonzero slot 0 and blockDisappeared is
        // false.
        tickUntil(() -> {
            for (byte[][] row : grid) {
                for (byte[] cell : row) {
                    if (cell[1] != 0 && cell[0] != 0) {
                        return false;
                    }
                }
            }
            return !flag("blockDisappeared");
        });
    }

    /** Lets the game place an item until it lands on the given cell. */
    void placeItem(int row, int col) throws Exception {
        // The level is read once; setting createTimer to 1200 * (level + 1) - 1, e.g. 1199 on
        // level 0, makes the next frame place an item, and clearing every item mark first means
        // only the new placement is seen.
        int level = num("level");
        for (int i = 0; i < 2000 && grid[row][col][6] == 0; i++) {
            for (byte[][] cells : grid) {
                for (byte[] cell : cells) {
                    cell[6] = 0;
                }
            }
            set(play, "createTimer", 1200 * (level + 1) - 1);
            tick(1);
        }
        assertEquals(1, grid[row][col][6]);
    }

    @Test
    public void startsALevelFromTheMainMenu() throws Exception {
        // A new game is playing (state 0) on level "1" with the player in column 5, and its
        // starting blocks are packed toward row 0 in at most three rows.
        assertEquals("screens.PlayScreen", play.getClass().getName());
        assertEquals(0, num("state"));
        assertEquals("1", get(play, "levelText"));
        assertEquals(5, num("standCol"));
        assertEquals(1, get(cls("screens.GameCanvas"), "musicTrack"));
        assertEquals(6, grid.length);
        for (int c = 0; c < 6; c++) {
            for (int r = 1; r < 6; r++) {
                assertTrue("packed toward the top", grid[r][c][1] == 0 || grid[r - 1][c][1] != 0);
                assertTrue("three rows at most", r < 3 || grid[r][c][1] == 0);
            }
        }
    }

    @Test
    public void walksOneColumnAStepAndStopsAtTheEdges() throws Exception {
        // The player starts at the right edge, so RIGHT leaves it in column 5; LEFT moves one
        // column, 33 pixels left.
        int x = (Integer) get(get(play, "player"), "posX");
        key(RIGHT);
        tick(3);
        assertEquals(5, num("standCol"));
        key(LEFT);
        tick(3);
        assertEquals(4, num("standCol"));
        assertEquals(x - 33, get(get(play, "player"), "posX"));
        // At column 0 LEFT does nothing; RIGHT from there turns the player to sequence 1, and the
        // middle pixel must match the left-facing one.
        walkTo(0);
        key(LEFT);
        tick(3);
        assertEquals(0, num("standCol"));
        int facingLeft = playerColour();
        key(RIGHT);
        tick(3);
        assertEquals(1, call(get(play, "player"), "getSequence"));
        assertEquals("a right-facing player is drawn mirrored", facingLeft, playerColour());
    }

    /** The colour painted at the middle of the player's box. */
    int playerColour() throws Exception {
        Object player = get(play, "player");
        int[] pixel = new int[1];
        paint().getRGB(pixel, 0, 1, (Integer) get(player, "posX"), (Integer) get(player, "posY") + 164, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    public void pullsTheLowestIdleBlockAndPushesItBack() throws Exception {
        // Column 5 holds a large block at row 0 and a small one at row 1; pull takes the lowest,
        // the small one, and push returns it below the large one.
        board(".....3", ".....1");
        pull();
        assertEquals(0, grid[1][5][1]);
        assertTrue(flag("pulling"));
        push();
        assertEquals(1, grid[1][5][1]);
        assertEquals(3, grid[0][5][1]);
        assertNull(get(play, "pulledBlock"));
    }

    @Test
    public void eatsSmallIntoMediumAndMediumIntoLargeAndStacksOtherPairings() throws Exception {
        // Each case starts at column 5 with the carried block at (0,5) and the target at (0,4);
        // e.g. {1, 2, 1, 0}: a small carried onto a medium leaves the medium with eaten count 1
        // and nothing below it, while {1, 1, 0, 1} stacks the small under the other small.
        int[][] cases = {
            // carried, target, eaten count of the target after, type below the target after
            {1, 2, 1, 0}, {2, 3, 2, 0}, {1, 1, 0, 1}, {1, 3, 0, 1}, {2, 2, 0, 2}, {3, 2, 0, 3}};
        for (int[] c : cases) {
            walkTo(5);
            board("....." + c[0]);
            put(0, 4, c[1]);
            carry(4);
            assertEquals(c[1], grid[0][4][1]);
            assertEquals(c[2], grid[0][4][3]);
            assertEquals(c[3], grid[1][4][1]);
        }
    }

    @Test
    public void aFullColumnTakesNothingAndAnEmptyOneTakesTheBlockAtTheTop() throws Exception {
        // Column 4 is full in all six rows, so the push fails: the small block stays held and
        // (5,4) keeps its small block. Column 3 is empty, so a push there puts the block at row 0.
        board("....21", "....1.", "....2.", "....1.", "....2.", "....1.");
        carry(4);
        assertTrue(flag("pulling"));
        assertEquals(1, grid[5][4][1]);
        walkTo(3);
        push();
        assertEquals(1, grid[0][3][1]);
        assertFalse(flag("pulling"));
    }

    @Test
    public void burstsAConnectedGroupMovesUpTheBlocksUnderItAndDropsABonus() throws Exception {
        board("...22.", "...3.1");
        grid[0][4][3] = 1;
        // The small from (1,5) goes to the medium at (0,4), which already ate 1; that medium and
        // the medium beside it at (0,3) form the group that bursts, and the large at (1,3) then
        // moves up to (0,3).
        carry(4);
        tickUntil(() -> flag("blockDisappeared"));
        Object bonus = ((Object[]) get(play, "bonuses"))[0];
        assertEquals(2, get(bonus, "layer"));
        // a medium that has eaten 2 gives 10, and 20 for each of the 2 blocks of the group
        assertEquals(50, num("currentScore"));
        burstEnds();
        assertEquals(0, grid[0][4][1]);
        assertEquals(3, grid[0][3][1]);
        assertEquals(0, grid[1][3][1]);
        // the bonus falls onto the player's column
        tickUntil(() -> ((Object[]) get(play, "bonuses"))[0] == null);
        assertEquals(50, num("score"));
    }

    @Test
    public void aLargeBlockThatAteFourBurstsAloneIntoTheLastFreeBonusSlot() throws Exception {
        // The medium from (1,5) is eaten by the large at (0,4), which already ate 2, and it bursts
        // alone for 40 + 50 = 90, its bonus going to slot 1 while slot 0 stays empty.
        board("....3.", ".....2");
        grid[0][4][3] = 2;
        carry(4);
        tickUntil(() -> flag("blockDisappeared"));
        assertEquals(40 + 50, num("currentScore"));
        Object[] bonuses = (Object[]) get(play, "bonuses");
        assertNull(bonuses[0]);
        assertEquals(0, get(bonuses[1], "layer"));
    }

    @Test
    public void aBonusGrabbedInTheAirIsPulledDownAndScores() throws Exception {
        // On an empty board the copy of bonus template 1 is placed at x 36 + 33 * 5 = 201, the
        // column-5 x with 33-pixel columns, and y 47 + 31 * 2 = 109.
        board();
        Object bonus = call(((Object[]) get(play, "bonusTemplates"))[1], "copy");
        call(bonus, "setPosition", 36 + 33 * 5, 47 + 31 * 2);
        ((Object[]) get(play, "bonuses"))[0] = bonus;
        key(UP);
        assertTrue(flag("goldGot"));
        // Once pullStep reaches 5, each frame moves the bonus 10 pixels down until it is taken,
        // for 30 points.
        tickUntil(() -> num("pullStep") == 5);
        int y = (Integer) get(bonus, "posY");
        tick(1);
        assertEquals(y + 10, get(bonus, "posY"));
        tickUntil(() -> ((Object[]) get(play, "bonuses"))[0] == null);
        assertEquals(30, num("score"));
    }

    @Test
    public void aNewRowPushesTheColumnsDownAndTheNextOneEndsTheGameWhileTheBottomRowIsFull() throws Exception {
        // Column 0 holds five blocks; the interval is 300 - level * 10, e.g. 300 on level 0, so a
        // dropTimer one below it adds a row on the next frame.
        board("1.....", "2.....", "3.....", "1.....", "2.....");
        int interval = 300 - num("level") * 10;
        set(play, "dropTimer", interval - 1);
        tick(1);
        tickUntil(() -> !flag("fallingDown"));
        // The new row pushed column 0 down by one, so (4,0) moved to (5,0) and (0,0) to (1,0), and
        // the new row 0 is filled with types 1 to 3.
        assertEquals(2, grid[5][0][1]);
        assertEquals(1, grid[1][0][1]);
        for (int c = 0; c < 6; c++) {
            assertTrue(grid[0][c][1] >= 1 && grid[0][c][1] <= 3);
        }
        assertTrue(flag("bottomRowFull"));
        tick(1);
        // While the bottom row is full, scrollX flips sign from one frame to the next, so the
        // board shakes.
        int shake = num("scrollX");
        tick(1);
        assertEquals(-shake, num("scrollX"));
        assertNotEquals(0, shake);
        set(play, "dropTimer", interval - 1);
        tick(1);
        tickUntil(() -> num("state") == 1);
        assertEquals(2, num("mode"));
        assertEquals(4, get(cls("screens.GameCanvas"), "musicTrack"));
    }

    /**
     * A full column 0 with bottomRowFull set loses the game on the next frame, because 299 is one
     * below 300 - level * 10 when level is 0.
     */
    void loseWithScore(int score) throws Exception {
        set(play, "score", score);
        board("1.....", "2.....", "3.....", "1.....", "2.....", "3.....");
        set(play, "bottomRowFull", true);
        set(play, "dropTimer", 299);
        tick(1);
        tickUntil(() -> !"screens.PlayScreen".equals(currentName()));
        settle();
    }

    @Test
    public void aLostGameEntersTheHighScoresOnlyWhenTheScoreBeatsOneOfThem() throws Exception {
        Class<?> canvas = cls("screens.GameCanvas");
        set(canvas, "highScores", new int[] {500, 400, 300, 200, 100});
        // 100 only ties the lowest score, so the game goes back to the menu and the table is
        // unchanged.
        loseWithScore(100);
        assertEquals("screens.GameScreen", currentName());
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, (int[]) get(canvas, "highScores"));
        newGame();
        set(canvas, "highScores", new int[] {500, 400, 300, 200, 0});
        loseWithScore(100);
        assertEquals("screens.ScoresScreen", currentName());
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, (int[]) get(canvas, "highScores"));
        set(canvas, "highScores", new int[5]);
        call(canvas, "loadRecords");
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, (int[]) get(canvas, "highScores"));
    }

    /** Bursts a lone medium block that has eaten one, from the block in column 5. */
    void burstOneMedium() throws Exception {
        // Puts a medium that ate 1 at (0,4) and a small at (1,5); carrying the small onto the
        // medium makes it burst alone.
        walkTo(5);
        put(0, 4, 2);
        grid[0][4][3] = 1;
        put(1, 5, 1);
        carry(4);
    }

    void winLevel() throws Exception {
        set(play, "currentScore", num("targetScore") - 30);
        burstOneMedium();
        tickUntil(() -> num("state") == 1);
    }

    /** Waits past the level's end picture until the next level shows, its transition over. */
    void nextLevelStarts() throws Exception {
        // State 0 again means the next level is playing, after its end picture.
        tickUntil(() -> num("state") == 0);
        settle();
    }

    @Test
    public void reachingTheTargetWinsTheLevelEvenWithAnItemOnTheBoardAndStartsTheNext() throws Exception {
        // Winning raises stage from 1 to 2 and saves it, since loadRecords restores 2 after stage
        // is zeroed; the item placed at (0,0) does not stop the win.
        Class<?> canvas = cls("screens.GameCanvas");
        set(canvas, "stage", 1);
        board("3");
        placeItem(0, 0);
        winLevel();
        assertEquals(1, num("mode"));
        assertEquals(3, get(canvas, "musicTrack"));
        assertEquals(2, get(canvas, "stage"));
        set(canvas, "stage", 0);
        call(canvas, "loadRecords");
        assertEquals(2, get(canvas, "stage"));
        nextLevelStarts();
        assertEquals("2", get(play, "levelText"));
        assertEquals(1, get(canvas, "musicTrack"));
    }

    @Test
    public void everyFourthLevelIsABonusLevelThatEndsWhenItsPushesRunOut() throws Exception {
        set(play, "level", 2);
        board();
        winLevel();
        nextLevelStarts();
        assertTrue(flag("bonusLevel"));
        assertEquals(3, num("currentScore"));
        assertEquals(2, grid[2][2][1]);
        assertEquals(1, grid[0][5][1]);
        for (int pushes = 3; pushes > 0; pushes--) {
            pull();
            push();
        }
        tickUntil(() -> num("state") == 1);
        assertEquals(2, num("mode"));
    }

    @Test
    public void clearingTheLastLevelReturnsToTheMainMenu() throws Exception {
        set(play, "level", 10);
        board();
        winLevel();
        nextLevelStarts();
        assertTrue(flag("bonusLevel"));
        board();
        burstOneMedium();
        tickUntil(() -> num("state") == 1);
        assertEquals(4, num("mode"));
        tickUntil(() -> "screens.GameScreen".equals(currentName()));
    }

    @Test
    public void anItemFallsFromABurstingBlockAndClearsTheLowestBlockOfAColumn() throws Exception {
        // The medium at (0,4) gets the item and has eaten 1, so the small carried from (1,5) makes
        // it burst and drop the item, which the player picks up.
        board("...32.", ".....1");
        placeItem(0, 4);
        grid[0][4][3] = 1;
        carry(4);
        tickUntil(() -> get(play, "pickedItem") != null);
        // reaching into an empty column first leaves no row aimed at
        walkTo(2);
        key(UP);
        walkTo(3);
        // FIRE with the item clears the lowest block of column 3, the large at (0,3), and uses up
        // the item.
        key(FIRE);
        tickUntil(() -> !flag("pushing"));
        assertEquals(0, grid[0][3][1]);
        assertNull(get(play, "pickedItem"));
    }

    @Test
    public void theRowItemLeavesOnlyTheLowestRowAtTheTopAndItsBlocksCanStillBePulled() throws Exception {
        // Row 2, the lowest occupied row, holds blocks only in columns 2 and 5; the row item
        // removes every other block and moves those two up to row 0.
        board("1.2...", "3.1...", "..2..3");
        set(play, "pickedItem", call(((Object[]) get(play, "itemTemplates"))[0], "copy"));
        key(FIRE);
        tickUntil(() -> !flag("pushing"));
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                assertEquals(r == 0 && c == 2 ? 2 : r == 0 && c == 5 ? 3 : 0, grid[r][c][1]);
            }
        }
        walkTo(2);
        pull();
        assertTrue(flag("pulling"));
        push();
        assertEquals(2, grid[0][2][1]);
    }

    /**
     * Reads the label of one item of the in-game menu.
     */
    String label(Object menu, int item) throws Exception {
        return (String) get(((Object[]) get(menu, "items"))[item], "label");
    }

    @Test
    public void theGameMenuOpensOnTheRightSoftKeyOrWhenHiddenAndContinuesHelpsAndLeaves() throws Exception {
        // The right soft key opens the four-item menu; FIRE on Continue closes it and hideNotify
        // reopens the same menu object.
        key(RIGHT_SOFT);
        Object menu = get(play, "popup");
        assertEquals("lib.Menu", menu.getClass().getName());
        String[] labels = {"Продолжить", "Помощь", "Звук[Выкл]", "Главное меню"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], label(menu, i));
        }
        key(FIRE);
        assertNull(get(play, "popup"));
        call(canvas(), "hideNotify");
        assertSame(menu, get(play, "popup"));
        // DOWN then FIRE opens help in the popup, where DOWN scrolls one page, and the left soft
        // key closes the popup altogether.
        key(DOWN);
        key(FIRE);
        Object help = get(play, "popup");
        assertEquals("lib.TextPanel", help.getClass().getName());
        key(DOWN);
        assertEquals(get(help, "visibleLines"), get(help, "topLine"));
        key(LEFT_SOFT);
        assertNull(get(play, "popup"));
        // The reopened menu is the same object and is still on item 1, so two DOWNs reach item 3,
        // the main menu.
        key(RIGHT_SOFT);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        settle();
        assertEquals("screens.GameScreen", currentName());
    }

    @Test
    public void withSoundOffNoTrackIsLoadedUntilTheSoundItemTurnsItOnAndThenTheLastPickedOnePlays() throws Exception {
        // With sound off, track 1 is picked but no player is loaded; the sound item, reached with
        // two DOWNs from Continue, switches soundEnabled to 3 and changes its label.
        Class<?> canvas = cls("screens.GameCanvas");
        assertEquals(1, get(canvas, "musicTrack"));
        assertNull(get(canvas, "musicPlayer"));
        key(RIGHT_SOFT);
        Object menu = get(play, "popup");
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(3, get(canvas, "soundEnabled"));
        assertEquals("Звук[Вкл]", label(menu, 2));
        // Going back up to Continue and closing the menu loads the player for track 1.
        key(UP);
        key(UP);
        key(FIRE);
        assertNull(get(play, "popup"));
        assertNotNull(get(canvas, "musicPlayer"));
        key(RIGHT_SOFT);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(0, get(canvas, "soundEnabled"));
        assertEquals("Звук[Выкл]", label(menu, 2));
        // a level's end picks its track while sound is off
        call(canvas, "selectMusic", 2);
        key(FIRE);
        key(UP);
        key(UP);
        key(FIRE);
        assertTrue((Boolean) call(canvas, "isMusicPlaying"));
        set(canvas, "soundEnabled", 0);
    }

    @Test
    public void aSpriteWithoutTagBytesStillReadsItsReferenceBytesAndSequences() throws Exception {
        // flag 64 alone: one part, one frame of one command, its four reference bytes, one
        // sequence of one step
        byte[] data = {64, 0, 1, 0, 0, 8, 8, 1, 1, 0, 0, 0, 0, 1, 2, 3, 4, 1, 1, 0, 1};
        // Built with new rather than through cls, so it does not go through the running game's
        // class loader.
        lib.AnimatedSprite sprite = new lib.AnimatedSprite();
        sprite.load(new DataInputStream(new ByteArrayInputStream(data)));
        sprite.setSequence(0, true);
        assertEquals(0, sprite.getSequence());
    }
}
