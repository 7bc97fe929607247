/*
 * Covers the main menu's item stepping, the help panel and its scroll mark, the high-score screen,
 * the music track each screen picks, and GameCanvas's record saving, loading and score table
 * insertion. All the tests share one emulated game in the JVM, so each starts from the menu that
 * @Before brings back, on its first item with sound on.
 */
package screens;

import static org.junit.Assert.*;
import static screens.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The main menu and what it opens, with sound on. */
public class MenuTest {
    Object menu;

    @Before
    public void mainMenu() throws Exception {
        // LEFT_SOFT answers the sound question with sound on; once a menu has shown in this JVM,
        // startToMenu returns at once and toMainMenu alone brings the menu back.
        startToMenu(LEFT_SOFT);
        toMainMenu();
        menu = currentScreen();
    }

    int selected() throws Exception {
        return (Integer) get(menu, "selectedIndex");
    }

    @Test
    public void stepsThroughItsItemsSkippingTheThirdAndWrapping() throws Exception {
        // From item 0, RIGHT visits 1, 3 and 4, then wraps to 0; item 2 is never selected.
        int[] right = {1, 3, 4, 0};
        for (int item : right) {
            key(RIGHT);
            assertEquals(item, selected());
        }
        // Right after the wrap animFrame is above 100, and three more frames bring it back to 0.
        assertTrue((Integer) get(menu, "animFrame") > 100);
        tick(3);
        assertEquals(0, get(menu, "animFrame"));
        // LEFT retraces the same items in reverse, again skipping item 2.
        int[] left = {4, 3, 1, 0};
        for (int item : left) {
            key(LEFT);
            assertEquals(item, selected());
        }
        assertTrue((Integer) get(menu, "animFrame") > 0);
        // The digit keys step like the arrows: from item 0, '6' selects 1 and '4' returns to 0.
        key('6');
        assertEquals(1, selected());
        key('4');
        assertEquals(0, selected());
    }

    /** The row of the help panel's scroll mark, found by its colour. */
    static int indicatorRow() throws Exception {
        Image shot = paint();
        int[] column = new int[320];
        // Reads the single pixel column at x 235 over all 320 rows; the first row whose colour,
        // alpha masked off, is 0xff6600 is the mark's top, and -1 means the mark was not drawn.
        shot.getRGB(column, 0, 1, 235, 0, 1, 320);
        for (int y = 0; y < 320; y++) {
            if ((column[y] & 0xffffff) == 0xff6600) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void helpTurnsItsPagesWithTheIndicatorAndASoftKeyClosesIt() throws Exception {
        set(menu, "selectedIndex", 3);
        key(FIRE);
        Object help = get(menu, "overlay");
        assertEquals("lib.TextPanel", help.getClass().getName());
        assertEquals("Управление", ((String[]) get(help, "lines"))[0]);
        // visibleLines is one page; lineCount being larger means there is more than one page to
        // scroll.
        int page = (Integer) get(help, "visibleLines");
        assertTrue((Integer) get(help, "lineCount") > page);
        int top = indicatorRow();
        assertTrue(top >= 0);
        // DOWN scrolls a whole page, so topLine becomes visibleLines and the mark is drawn lower.
        key(DOWN);
        assertEquals(page, get(help, "topLine"));
        int last = indicatorRow();
        assertTrue(last > top);
        // A second DOWN leaves topLine at one page, so scrolling stops there.
        key(DOWN);
        assertEquals(page, get(help, "topLine"));
        key(UP);
        assertEquals(0, get(help, "topLine"));
        assertEquals(top, indicatorRow());
        key(RIGHT_SOFT);
        assertNull(get(menu, "overlay"));
    }

    /**
     * The timeout fails the test instead of hanging if wrapText never finishes; with width 1, "ab"
     * must split into one character per line.
     */
    @Test(timeout = 10000)
    public void helpWrapsACharacterWiderThanTheLineOntoALineOfItsOwn() throws Exception {
        assertArrayEquals(new String[] {"a", "b"}, (String[]) call(cls("lib.TextWrap"), "wrapText", "ab", 1));
    }

    @Test
    public void showsTheHighScoresPaddedToSixDigitsAndASoftKeyReturns() throws Exception {
        set(cls("screens.GameCanvas"), "highScores", new int[] {1234567, 420, 99, 5, 0});
        set(menu, "selectedIndex", 1);
        key(FIRE);
        settle();
        assertEquals("screens.ScoresScreen", currentName());
        // Each score is left-padded with zeros to six digits, and one that is longer, such as
        // 1234567, is kept whole.
        assertArrayEquals(new String[] {"1234567", "000420", "000099", "000005", "000000"},
                (String[]) get(currentScreen(), "scoreLines"));
        key(LEFT_SOFT);
        settle();
        assertEquals("screens.GameScreen", currentName());
    }

    @Test
    public void eachScreenSelectsItsTrackWithSoundOn() throws Exception {
        // The menu plays track 0 with a player loaded; FIRE on item 0 starts a game, which
        // switches to track 1 with a different player object.
        Class<?> canvas = cls("screens.GameCanvas");
        assertEquals(0, get(canvas, "musicTrack"));
        Object menuMusic = get(canvas, "musicPlayer");
        assertNotNull(menuMusic);
        key(FIRE);
        settle();
        assertEquals(1, get(canvas, "musicTrack"));
        assertNotNull(get(canvas, "musicPlayer"));
        assertNotSame(menuMusic, get(canvas, "musicPlayer"));
    }

    @Test
    public void savesTheSettingsStageScoresAndCheckpointInWriteRecordsOrderAndReadsThemBack() throws Exception {
        // Every field gets a distinct value, so the byte comparison below checks the order of the
        // writes as well as the values.
        Class<?> canvas = cls("screens.GameCanvas");
        set(canvas, "musicVolume", 1);
        set(canvas, "soundEnabled", 3);
        set(canvas, "stage", 5);
        set(canvas, "highScores", new int[] {9, 8, 7, 6, 5});
        set(canvas, "checkpoint", (byte) 2);
        call(canvas, "saveRecords");
        // Expected record: the three settings as single bytes, the five scores as big-endian ints
        // in table order, then the checkpoint byte, 3 + 20 + 1 = 24 bytes.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.write(new byte[] {1, 3, 5});
        for (int score = 9; score >= 5; score--) {
            out.writeInt(score);
        }
        out.write(2);
        RecordStore store = RecordStore.openRecordStore("Bridal", false);
        assertArrayEquals(expected.toByteArray(), store.getRecord(1));
        store.closeRecordStore();
        set(canvas, "musicVolume", 0);
        set(canvas, "stage", 0);
        set(canvas, "highScores", new int[5]);
        set(canvas, "checkpoint", (byte) 0);
        // loadRecords must restore every field zeroed above; soundEnabled was left at 3, so it is
        // not checked here.
        call(canvas, "loadRecords");
        assertEquals(1, get(canvas, "musicVolume"));
        assertEquals(5, get(canvas, "stage"));
        assertArrayEquals(new int[] {9, 8, 7, 6, 5}, (int[]) get(canvas, "highScores"));
        assertEquals((byte) 2, get(canvas, "checkpoint"));
    }

    @Test
    public void addScoreKeepsTheTableSortedAndTakesOnlyAScoreThatBeatsOneOfItsFive() throws Exception {
        Class<?> canvas = cls("screens.GameCanvas");
        set(canvas, "highScores", new int[] {50, 40, 30, 20, 10});
        // 25 beats 20, so it is inserted at index 3, 20 moves down one place and 10 drops off the
        // end.
        assertTrue((Boolean) call(canvas, "addScore", 25));
        assertArrayEquals(new int[] {50, 40, 30, 25, 20}, (int[]) get(canvas, "highScores"));
        assertTrue((Boolean) call(canvas, "addScore", 22));
        assertArrayEquals(new int[] {50, 40, 30, 25, 22}, (int[]) get(canvas, "highScores"));
        // A second 22 only ties the lowest score, so it is refused with false and the table stays
        // as it was.
        assertFalse((Boolean) call(canvas, "addScore", 22));
        assertArrayEquals(new int[] {50, 40, 30, 25, 22}, (int[]) get(canvas, "highScores"));
    }
}
