package midlet;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import screens.GameCanvas;
import screens.SplashScreen;

/**
 * MIDlet entry point; the static flags are shared between the UI thread, the splash thread and the
 * game loop thread.
 */
public class Azrael extends MIDlet implements Runnable {
    public static Random random = new Random();
    public static boolean stopRequested;
    public static boolean splashFinished;

    /**
     * Экземпляр канвы с игрой
     */
    private static GameCanvas game = null;

    public static int startCount = 0;

    
    /**
     * startApp can be called again after a pause, so only the first call builds the canvas; later
     * calls only switch back to the splash or the game.
     */
    protected void startApp() {
  	if (startCount == 0) {
  	    // Стартуем игровую канву и игровой тред
  	    new GameCanvas(this, 0).startThread();
  	    startCount++;
  	} else {
  	    showStartScreen();
  	}
    }

    public void showGame() {
  	Display.getDisplay(this).setCurrent(game);
  	GameCanvas.quitRequested = false;
    }

    /**
     * Выход из игры
     */
    public void quit() {
  	// Clearing random makes later uses of Azrael.random fail, so quit must run only after the game
  	// loop has stopped.
  	random = null;
  	destroyApp(true);
  	notifyDestroyed();
    }

    
    protected void pauseApp() {
  	// в данной игре пауза не используется
    }

    //
    // Финализация
    //
    protected void destroyApp(boolean unconditional) {
  	if (game != null) {
  	    game.shutdownGame();
  	    game = null;
  	}
  	System.gc();
    }

    //
    // Игровой тред
    //
    public void run() {

  	// Runs on the thread started by SplashScreen once the splash has finished, so game must
  	// already be set by then.
  	game.showMainMenu();

  	showGame();

  	// игровой цикл
  	while (!stopRequested) {
  	    long t = System.currentTimeMillis();

  	    // The game check guards against destroyApp clearing game while the loop is still running;
  	    // the local copy keeps it from being cleared between the check and the call.
  	    GameCanvas current = game;
  	    if (!GameCanvas.quitRequested && current != null) {
  		// вычисления и отрисовка очередного фрейма
  		current.tickAndRepaint();
  	    }

  	    // если осталось время - спим остаток
  	    t = 80L - (System.currentTimeMillis() - t);
  	    // Frame budget is 80 ms; a frame that took 30 ms sleeps 50 ms, and a frame over budget
  	    // starts the next one with no sleep.
  	    if (t > 0) {

  		try {
  		    Thread.sleep(t);
  		} catch (Exception ex) {
  		}
  	    }
  	}

  	// выходим
  	quit();
    }

    /**
     * Стартовать новую игру.
     */
    public void startGame() {
  	// если нет экземпляра канвы - создаем новую игровую канву
  	if (game == null) {
  	    // Collecting before allocating the new canvas frees memory left by the previous one.
  	    System.gc();
  	    game = new GameCanvas(this);
  	}
  	// выставляем флаг канвы
  	GameCanvas.quitRequested = true;
    }

    // Переключение на заставку
    public void showStartScreen() {
  	// The splash and the sound question run once; later calls go straight to the game canvas.
  	if (!splashFinished) {
  	    Display.getDisplay(this).setCurrent(new SplashScreen(this));
  	} else {
  	    showGame();
  	}
    }

    /**
     * Колбеки меню.
     */
    public void startGameFromMenu() {
  	startGame();
    }

    public void showStartScreenAgain() {
  	showStartScreen();
    }

}
