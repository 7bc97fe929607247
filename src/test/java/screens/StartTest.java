package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughTheSplashToTheMainMenuWithSoundOn() throws Exception {
        Emulator.startToSoundQuestion();
        Class<?> canvas = Emulator.cls("screens.GameCanvas");
        assertFalse((Boolean) Emulator.call(canvas, "isHalted"));
        Emulator.startToMenu(Emulator.LEFT_SOFT);
        assertEquals("screens.GameScreen", Emulator.currentScreen().getClass().getName());
        assertEquals(3, Emulator.get(canvas, "soundEnabled"));
        assertEquals(0, Emulator.get(canvas, "musicTrack"));
    }
}
