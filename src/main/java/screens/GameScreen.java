/*
 * Shows the main menu: a background, one menu-item sprite for the selected entry, and two arrows
 * that animate briefly after each move. Input comes through handleEvent, which gives any open
 * overlay first refusal, moves the selection on key events, and turns the chosen item into an
 * action event of type 5. Those action events come back through handleEvent and open or close
 * overlays such as text panels or a confirmation menu. paint2 draws either the overlay alone or
 * the menu, and then advances the animation state through update().
 */
package screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Menu;
import lib.MenuList;
import lib.Event;
import lib.ResourceUtils;
import lib.Screen;
import lib.SpriteSheet;
import lib.TextPanel;

import midlet.Azrael;

//
// Экран главного меню
//
public class GameScreen extends Screen {

    /**
     * Текущий номер пункта меню.
     * 
     */
    int selectedIndex;

    /**
     * Анимация переключения пунктов меню
     */
    int animFrame;

    /**
     * Фоновая картинка
     */
    Image background;

    /**
     * Спрайты пунктов меню
     */
    SpriteSheet menuItemSprite;

    /**
     * Спрайты стрелок
     */
    SpriteSheet arrowSprite;

    /**
     * Признак паузы.
     */
    boolean paused = false;

    /**
     * Время на паузе
     */
    int pausedTicks;

    /**
     * Счетчик перерисовок экрана.
     */
    int frameCount;

    /**
     * Оверлей, рисуется поверх всего остального, см. ниже.
     */
    Screen overlay;
    Azrael midlet;

    /**
     * Picks music track 0 and resumes playback as soon as the menu object is built, before onShow
     * loads any images.
     */
    public GameScreen(Azrael midlet) {
  	this.midlet = midlet;

  	GameCanvas.selectMusic(0);
  	GameCanvas.resumeMusic();
    }

    //
    // Подготовка экрана к показу
    //
    public void onShow() {
  	// сбрасываем счетчик перерисовок экрана
  	frameCount = 0;

  	// грузим из ресурсов
  	if (background == null) {
  	    background = ResourceUtils.loadImage("mbk");
  	}

  	// спрайты
  	if (menuItemSprite == null) {
  	    // The item image is a vertical strip: frame i is the 89x32 region starting at y = i * 32,
  	    // so frame 3 starts at y = 96.
  	    menuItemSprite = new SpriteSheet(ResourceUtils.loadImage("mt"), 5);
  	    for (int i = 0; i < menuItemSprite.frameCount; i++) {
  		// создаем фреймы
  		menuItemSprite.addFrame(0, i * 32, 89, 32);
  	    }
  	}

  	// спрайты
  	if (arrowSprite == null) {
  	    arrowSprite = new SpriteSheet(ResourceUtils.loadImage("ma"), 4);
  	    // Arrow frames are added row by row, so index = i * 2 + j: frame 0 is at (0,0), 1 at
  	    // (24,0), 2 at (0,28) and 3 at (24,28).
  	    for (int i = 0; i < 2; i++) {
  		for (int j = 0; j < 2; j++) {
  		    // создаем фреймы
  		    arrowSprite.addFrame(j * 24, i * 28, 24, 28);
  		}
  	    }
  	}

  	// Resources are loaded only while their fields are null, so a second onShow reuses them unless
  	// release() has cleared them.
  	System.gc();

  	// сбрасываем тайм паузы
  	pausedTicks = 0;
    }

    //
    // Событие
    //
    public boolean handleEvent(Event event) {

  	// для начала делегируем обработку события оверлею
  	if (overlay != null && overlay.handleEvent(event))
  	    return true;

  	// Type 2 carries a key code; types 4 and 6 are answered below without any action, and type 5
  	// carries a menu action code.
  	if (event.type == 2) {
  	    // событие клавиши

  	    if (paused) {

  		// While paused, every key is swallowed, so nothing reaches the menu.
  		return true;
  	    }

  	    switch (event.code) {


  	    case 5:
  	    case 15:
  		// Wraps from 0 to 4 and steps over item 2, so from 3 the selection goes to 1. Setting
  		// animFrame to 1 starts the short animation for this direction.
  		selectedIndex = selectedIndex == 0 ? 4 : selectedIndex - 1;
  		// пункт 2 пропускается
  		if (selectedIndex == 2)
  		    selectedIndex--;

  		animFrame = 1;
  		break;

  	    case 7:
  	    case 16:
  		// Wraps from 4 to 0 and steps over item 2, so from 1 the selection goes to 3. The value
  		// 101 marks the other direction for update() and paint2.
  		selectedIndex = selectedIndex == 4 ? 0 : selectedIndex + 1;
  		// пункт 2 пропускается
  		if (selectedIndex == 2)
  		    selectedIndex++;

  		animFrame = 101;
  		break;
  	    case 6:
  	    case 17:
  		// Items 0 and 1 post the same action code with the item index as data. Items 2 and 3 post
  		// plain action codes, and item 4 opens a confirmation overlay.
  		switch (selectedIndex) {
  		case 0:
  		    postEventWithData(5, 133,
  			    new Integer(0));
  		    break;

  		case 1:
  		    postEventWithData(5, 133,
  			    new Integer(1));
  		    break;

  		case 2:
  		    postEvent(5,
  			    513);
  		    break;

  		case 3:
  		    postEvent(5, 514);
  		    break;

  		case 4:
  		    // Width is two thirds of the screen plus 10 pixels. For example, 240 - 80 + 10 = 170.
  		    MenuList menu = new MenuList(screenWidth - screenWidth
  			    / 3 + 10);

  		    menu.setText("Выйти из игры?");

  		    // 515 is the code that closes the overlay below, so "No" returns to the menu.
  		    menu.addItem(131, "Да");
  		    menu.addItem(515, "Нет");

  		    setOverlay(menu);
  		    break;
  		}
  		break;
  	    default:
  		return false;
  	    }

  	    // кнопка обработана
  	    return true;
  	} else if (event.type == 4) {
  	    return true;
  	} else if (event.type == 5) {
  	    // обработка выбранного действия из меню
  	    switch (event.code) {
  	    case 514:
  		TextPanel p = new TextPanel();
  		p.setSize(screenWidth, screenHeight);
  		p.setTitle("Помощь");
  		p.setScrollType(4);
  		p.setText(ResourceUtils.decodeUtf8(ResourceUtils
  			.readResource("/s", 0)));
  		p.setRightSoftKey(515, null);
  		p.setLeftSoftKey(515, null);
  		setOverlay(p);
  		break;

  	    case 513:
  		TextPanel st = new TextPanel();
  		st.setSize(screenWidth, screenHeight);
  		st.setTitle("На");
  		st.setScrollType(4);
  		st.setText(ResourceUtils.decodeUtf8(ResourceUtils
  			.readResource("/s", 0)));
  		st.setRightSoftKey(515, null);
  		st.setLeftSoftKey(515, null);

  		setOverlay(st);
  		break;

  	    case 515:
  	    case 516:
  		// закрываем оверлей
  		clearOverlay();
  		System.gc();
  		break;

  	    case 517:
  		// Pre-increment then modulo flips the value between 0 and 1: 0 becomes 1, and 1 becomes 2
  		// % 2 = 0. The label of item 0 in the open overlay is then rewritten to match.
  		GameCanvas.musicVolume = ++GameCanvas.musicVolume % 2;
  		((Menu) overlay)
  			.setItemText(
  				0,
  				"Вибрация"
  					+ "["
  					+ (GameCanvas.musicVolume == 0 ? "Выкл" : "Вкл") + "]");

  		break;

  	    case 518:
  		// Flips between 0 and 3 and rewrites item 1 of the overlay to show the new state.
  		GameCanvas.soundEnabled = GameCanvas.soundEnabled == 0 ? 3
  			: 0;
  		((Menu) overlay)
  			.setItemText(
  				1,
  				"Звук"
  					+ "["
  					+ (GameCanvas.soundEnabled == 0 ? "Выкл" : "Вкл") + "]");

  		break;

  	    default:
  		return false;
  	    }

  	    // событие обработано
  	    return true;
  	} else if (event.type == 6) {
  	    return false;
  	}

  	// не обработано
  	return false;
    }

    /**
     * Методы управления оверлеем
     * 
     * @param overlay
     *            Screen
     */
    private void setOverlay(Screen overlay) {
  	this.overlay = overlay;

  	if (this.overlay != null) {
  	    // The overlay is prepared through its own onShow before its first paint.
  	    this.overlay.onShow();
  	}
    }

    private void clearOverlay() {
  	// Drops only the reference. From the next event on, input and painting go back to the menu.
  	this.overlay = null;
    }

    //
    // Обновление состояния
    //
    public void update() {
  	// Values 101..103 and 1..3 each count up once per paint and fall back to 0 after three steps.
  	// For example, 101 becomes 102, then 103, then 104, which resets to 0.
  	if (animFrame > 100) {
  	    animFrame++;
  	    if (animFrame > 103) {
  		animFrame = 0;
  	    }
  	} else if (animFrame > 0) {
  	    animFrame++;
  	    if (animFrame > 3) {
  		animFrame = 0;
  	    }
  	}

  	if (paused) {
  	    pausedTicks++;
  	}

  	frameCount++;

    }

    //
    // Отрисовка
    //
    public void paint2(Graphics g) {

  	// если есть оверлей - рисуем только его
  	if (overlay != null) {
  	    overlay.paint2(g);
  	    return;
  	}

  	// рисуем все что нужно нарисовать
  	g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

  	// The left arrow ends at x = 78 and the right arrow starts just after the item sprite. Each
  	// animation direction swaps in one frame from the second row (3 for down, 2 for up).
  	if (animFrame > 100) {
  	    arrowSprite.drawFrame(g, 0, 78 - arrowSprite.getFrameWidth(0), 268);
  	    arrowSprite.drawFrame(g, 3, 78 + menuItemSprite.getFrameWidth(0), 268);
  	} else if (animFrame > 0) {
  	    arrowSprite.drawFrame(g, 2, 78 - arrowSprite.getFrameWidth(0), 268);
  	    arrowSprite.drawFrame(g, 1, 78 + menuItemSprite.getFrameWidth(0), 268);
  	} else {
  	    arrowSprite.drawFrame(g, 0, 78 - arrowSprite.getFrameWidth(0), 268);
  	    arrowSprite.drawFrame(g, 1, 78 + menuItemSprite.getFrameWidth(0), 268);
  	}
  	menuItemSprite.drawFrame(g, selectedIndex, 78, 266);

  	// обновление состояния
  	update();

    }

    //
    // Освобождение ресурсов
    //
    public void release() {

  	// Clears everything onShow loads lazily, so the next onShow reloads it.
  	overlay = null;

  	background = null;
  	menuItemSprite = null;

  	arrowSprite = null;

  	System.gc();

    }

}
