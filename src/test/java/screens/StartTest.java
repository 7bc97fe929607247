/*
 * Walks a first start through the splash to the sound question, where the game loop is not halted,
 * then answers with sound on. It checks that the menu plays track 0 and that stage and high scores
 * start at their first-run values.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughTheSplashToTheMainMenuWithSoundOn() throws Exception {
        Emulator.startToSoundQuestion();
        Class<?> canvas = Emulator.cls("screens.GameCanvas");
        assertFalse((Boolean) Emulator.call(canvas, "isHalted"));
        // The emulator is already at the sound question, so startToMenu only answers it and waits
        // for the menu.
        Emulator.startToMenu(Emulator.LEFT_SOFT);
        assertEquals("screens.GameScreen", Emulator.currentScreen().getClass().getName());
        assertEquals(3, Emulator.get(canvas, "soundEnabled"));
        assertEquals(0, Emulator.get(canvas, "musicTrack"));
        assertNotNull(Emulator.get(canvas, "musicPlayer"));
        // a first start seeds stage 1 and zero scores
        assertEquals(1, Emulator.get(canvas, "stage"));
        assertArrayEquals(new int[5], (int[]) Emulator.get(canvas, "highScores"));
    }
}
