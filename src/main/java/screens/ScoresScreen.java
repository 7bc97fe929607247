/*
 * Shows the leaderboard: five rows of a rank and a score drawn with a digit-sprite font. The
 * constructor turns GameCanvas.highScores into zero-padded strings once and loads the images, so
 * the scores shown are those present when the screen was created. Keys are swallowed, and both
 * soft keys post action 132.
 */
package screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import lib.Event;
import lib.Painter;
import lib.ResourceUtils;
import lib.Screen;
import lib.SpriteSheet;

/**
 * Экран таблицы лидеров.
 * 
 */

public class ScoresScreen extends Screen {

    /**
     * Фоновое изображение
     */
    private Image background;

    /**
     * Заголовок экрана.
     */
    private Image titleImage;

    /**
     * Спрайт-шрифт цифр
     */
    private SpriteSheet digitSprite;

    /**
     * Значения очков
     */
    private String[] scoreLines;
    
    private MIDlet midlet;

    public ScoresScreen(MIDlet midlet) {
      	this.midlet = midlet;
  	// кнопки
  	setLeftSoftKey(132, null);
  	// Both soft keys carry the same action code, so either one leaves the screen the same way.
  	setRightSoftKey(132, null);

  	// формируем строки-значения очков, дополняя нулями до 6 знаков
  	scoreLines = new String[5];
  	StringBuffer b = new StringBuffer();
  	for (int i = 0; i < GameCanvas.highScores.length; i++) {
  	    b.append(GameCanvas.highScores[i]);

  	    // Pads on the left to six characters: 1234 becomes "001234". A value that already has six
  	    // or more digits stays as it is.
  	    while (b.length() < 6) {
  		b.insert(0, '0');
  	    }

  	    scoreLines[i] = b.toString();
  	    // Empties the shared buffer so the next score does not append to this one.
  	    b.delete(0, b.length());
  	}

  	loadImages();

    }

    //
    // Загрузка изображений
    //
    private void loadImages() {
  	// грузим из ресурсов
  	background = ResourceUtils.loadImage("bk0");

  	titleImage = ResourceUtils.loadImage("pn");

  	// спрайты чисел
  	digitSprite = new SpriteSheet(ResourceUtils.loadImage("gf"),
  		10);
  	// The digit image is one row of ten 14x20 cells, so frame i starts at x = i * 14.
  	for (int i = 0; i < digitSprite.frameCount; i++) {
  	    // создаем фреймы
  	    digitSprite.addFrame(i * 14, 0, 14, 20);
  	}

    }

    //
    // Освобождение ресурсов
    //
    public void release() {
  	background = null;

    }

    public boolean handleEvent(Event event) {
  	if (event.type == 2) {
  	    // событие поглощается

  	    return true;
  	} else if (event.type == 4) {
  	    // софт-кнопки

  	    if (event.code == 18) {
  		// левая кнопка - вернуться
  		if (leftKeyCode != -1) {
  		    // A code of -1 means no action is set for that key, and the press is then only
  		    // consumed.
  		    postEvent(5, leftKeyCode);
  		}
  	    } else if (event.code == 19) {
  		// правая кнопка - вернуться
  		if (rightKeyCode != -1) {
  		    postEvent(5, rightKeyCode);
  		}
  	    }

  	    return true;
  	}

  	return false;
    }

    //
    // Отрисовка
    //
    public void paint2(Graphics g) {
  	g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
  	g.drawImage(titleImage, screenWidth >> 1, 28,
  		Graphics.HCENTER | Graphics.TOP);

  	// сам список
  	Painter.setFont(digitSprite, 0, 0);
  	// Rows are 40 pixels apart, from y = 100 to y = 260. The rank is left-aligned at x = 50 and
  	// the score right-aligned at x = 190.
  	for (int i = 0; i < 5; i++) {
  	    // номер позиции
  	    Painter.drawNumber(g, "" + (i + 1), 50, 100 + i * 40,
  		    Graphics.LEFT);

  	    // очки
  	    Painter.drawNumber(g, scoreLines[i], 190, 100 + i * 40,
  		    Graphics.RIGHT);
  	}
    }

}
