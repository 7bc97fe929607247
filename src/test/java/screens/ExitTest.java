/*
 * Opens the quit dialog from the main menu's fifth item, checks that its second answer only closes
 * it, then confirms quitting and waits for the MIDlet to end. It finally reads record 1 of the
 * record store to prove that a high score set just before quitting was saved.
 */
package screens;

import static org.junit.Assert.*;
import static screens.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {

    @Test
    public void theExitDialogClosesOnNoAndEndsTheGameSavingTheRecordsOnYes() throws Exception {
        startToMenu(RIGHT_SOFT);
        Object menu = currentScreen();
        set(menu, "selectedIndex", 4);
        key(FIRE);
        Object dialog = get(menu, "overlay");
        assertEquals("lib.MenuList", dialog.getClass().getName());
        assertEquals("Выйти из игры?", ((String[][]) get(dialog, "pages"))[0][0]);
        // DOWN then FIRE picks the dialog's second answer, which the next assertion shows closes
        // the overlay without quitting.
        key(DOWN);
        key(FIRE);
        assertNull(get(menu, "overlay"));
        key(FIRE);
        set(cls("screens.GameCanvas"), "highScores", new int[] {777, 0, 0, 0, 0});
        key(FIRE);
        Class<?> azrael = cls("midlet.Azrael");
        // The MIDlet winds down on its own, so the loop polls for up to 5 seconds rather than
        // ticking frames.
        long end = System.currentTimeMillis() + 5000;
        // quit() clears random, then destroyApp shuts the game down, saving, and clears game.
        while (get(azrael, "game") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull("the game loop ended and the MIDlet quit", get(azrael, "random"));
        assertNull(get(azrael, "game"));
        RecordStore store = RecordStore.openRecordStore("Bridal", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // The record starts with three single bytes (music volume, sound, stage, as MenuTest
        // writes them), so the first high score is the int after them.
        record.skipBytes(3);
        assertEquals(777, record.readInt());
    }
}
