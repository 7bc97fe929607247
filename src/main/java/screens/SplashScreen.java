package screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.ResourceUtils;
import lib.Screen;

import midlet.Azrael;

//
// Класс, отвечающий за показ логотипов и вопроса о включении звука
//
public class SplashScreen extends Canvas implements Runnable {
    /**
     * Runs its own thread through three timed logos and then a sound question; the game thread
     * starts only after this finishes.
     */
    Azrael midlet;

    // Логотипы
    Image splashImage;

    // Флаги отвечающие за состояние показа
    boolean firstSplash, secondSplash, holdScreen, skipRequested;

    // Время фаз показа
    long phaseStart;

    // Конструктор
    public SplashScreen(Azrael midlet) {
  	super();
  	this.midlet = midlet;
  	this.firstSplash = true;

  	// ставим фулл скрин
  	setFullScreenMode(true);

  	// загружаем начальный логотип
  	splashImage = ResourceUtils.loadImage("bbx");

  	// запускаем поток
  	new Thread(this).start();
    }

    // Перехват нажатий клавиш
    protected void keyPressed(int keyCode) {
  	// Keys are ignored while any logo is showing; only the final question reacts.
  	if (!firstSplash && !secondSplash && !holdScreen) {
  	    switch (keyCode) {
  	    // Handles both soft-key code sets: -22/-7 choose "No" (sound 0), while -21/-6 and the fire
  	    // key -5 choose "Yes" (sound 3).
  	    case -22:
  	    case -7:
  		// Нет
  		skipRequested = true;
  		GameCanvas.soundEnabled = 0;
  		break;
  	    case -21:
  	    case -6:
  	    case -5:
  		// Да
  		skipRequested = true;
  		GameCanvas.soundEnabled = 3;
  		break;
  	    }
  	}
    }

    // Отрисовка
    protected void paint(Graphics g) {
  	if (firstSplash) {
  	    // рисуем первое лого
  	    g.setColor(0xffffff);
  	    g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
  	    if (splashImage != null) {
  		g.drawImage(splashImage, Screen.screenWidth >> 1, Screen.screenHeight >> 1,
  			Graphics.HCENTER | Graphics.VCENTER);
  	    }
  	} else if (secondSplash) {
  	    // рисуем второе лого
  	    g.setColor(0xffffff);
  	    g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
  	    if (splashImage != null) {
  		g.drawImage(splashImage, Screen.screenWidth >> 1, Screen.screenHeight >> 1,
  			Graphics.HCENTER | Graphics.VCENTER);
  	    }
  	} else if (holdScreen) {
  	    // рисуем третье лого
  	    g.setColor(0xffffff);
  	    g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
  	    if (splashImage != null) {
  		g.drawImage(splashImage, Screen.screenWidth >> 1, Screen.screenHeight >> 1,
  			Graphics.HCENTER | Graphics.VCENTER);
  	    }
  	} else {
  	    g.setFont(Screen.defaultFont);
  	    g.setColor(0xffffff);
  	    g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

  	    // ждем нажатие
  	    g.setColor(0x0);
  	    g.drawString("Включить звук?",
  		    Screen.screenWidth >> 1, Screen.screenHeight - 100, Graphics.HCENTER
  			    | Graphics.TOP);

  	    g.drawString("Да", 4, Screen.screenHeight - 4,
  		    Graphics.LEFT | Graphics.BOTTOM);

  	    g.drawString("Нет", Screen.screenWidth - 4,
  		    Screen.screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
  	}
    }

    // Основной цикл
    public void run() {
  	phaseStart = GameCanvas.currentTimeMs();
  	// The loop ends only on a key answer, so the game never starts without an answer to the sound
  	// question.
  	while (!skipRequested) {
  	    if (firstSplash) {
  		// Если после таймаута - показать второе лого и отпустить
  		// ресурсы первого
  		if ((GameCanvas.currentTimeMs() - phaseStart) >= 1800l) {
  		    firstSplash = false;
  		    secondSplash = true;
  		    // The old image is dropped and collected before the next one loads, so two logos never
  		    // sit in memory together.
  		    splashImage = null;
  		    System.gc();

  		    splashImage = ResourceUtils.loadImage("splogo");
  		    phaseStart = GameCanvas.currentTimeMs();
  		}
  	    }
  	    if (secondSplash) {
  		// Если после таймаута - показать третье лого и отпустить
  		// ресурсы второго
  		if ((GameCanvas.currentTimeMs() - phaseStart) >= 1800l) {
  		    secondSplash = false;
  		    holdScreen = true;
  		    splashImage = null;
  		    System.gc();

  		    splashImage = ResourceUtils.loadImage("logo");
  		    phaseStart = GameCanvas.currentTimeMs();
  		}
  	    }

  	    if (holdScreen) {
  		// Если после таймаута - перейти к вопросу о звуке
  		if ((GameCanvas.currentTimeMs() - phaseStart) >= 1600l) {
  		    holdScreen = false;
  		}
  	    }

  	    repaint();
  	    serviceRepaints();

  	    // даем поспать
  	    try {
  		// Polls about 10 times a second, so phase changes and key answers are picked up within
  		// roughly 100 ms.
  		Thread.sleep(100);
  	    } catch (Exception sle) {
  	    }
  	}

  	// отпускаем ресурсы
  	splashImage = null;

  	// отдаем мусор
  	System.gc();

  	// Устанавливаем флаг, чтоб больше не повторяться
  	Azrael.splashFinished = true;

  	// запускаем игровой тред
  	new Thread(midlet).start();

    }
}
