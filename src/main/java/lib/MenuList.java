/*
 * Builds a centred dialog box that stacks an optional title, wrapped text, an optional progress
 * bar and up to five selectable items, within a budget of eight rows. setText and addItem size the
 * box, and they call relayout when the rows overflow, which splits the budget between text and
 * items. handleEvent moves the selection or posts the chosen item's id, and each move or choice
 * also calls notifyListener to restart the shared music. paint2 draws everything and then calls
 * tick, so countdowns, the title marquee and text scrolling advance once per repaint. Modes 1 and
 * 2 count down in seconds and post timerValue when time runs out, and modes 2 and 3 reserve one
 * row for the progress bar.
 */
package lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import screens.GameCanvas;

/**
 * 带文本、进度条与选项的对话框界面.
 */
public class MenuList extends BoxedScreen {

    String title;
    /**
     * 0 means no title row, 1 draws the title centred, and any value above 1 scrolls it as a
     * marquee.
     */
    int titleStyle;

    /**
     * Each page is an array of wrapped lines. setText always builds exactly one page.
     */
    String[][] pages;
    int pageIndex;
    /**
     * True when a page has more lines than maxTextLines, so tick scrolls the page upward through
     * the text window.
     */
    boolean paged;
    boolean pageAdvance;

    int visibleTextLines;
    int textOffsetX;
    /**
     * Pixel offset added to every text line. tick lowers it by one per frame while paged.
     */
    int textScrollY;

    /**
     * Upper limit on text rows. relayout lowers it so that title, text, progress and item rows fit
     * in eight rows.
     */
    int maxTextLines = 5;

    // full items; maximum 5
    MenuItem[] items;
    /**
     * Index of the highlighted item. -1 means nothing is selected, and the next move then lands on
     * item 0.
     */
    int selected = 0;
    byte itemCount;

    int visibleItems = 5;
    /**
     * First item shown when the list scrolls. The move methods keep selected inside topIndex to
     * topIndex + visibleItems - 1.
     */
    public int topIndex = 0;
    public boolean scrollable;
    /**
     * 1 is a countdown with no bar, 2 is a countdown with a progress bar, and 3 shows the bar
     * without a timer. Other values add nothing.
     */
    int mode;

    int progress;
    int timerValue;
    long lastTick;
    int remaining;
    /**
     * Countdown length in seconds. Mode 2 divides by it to get a percentage.
     */
    int duration;

    /**
     * Counts paint frames since the text last changed. Text scrolling waits until it passes 40,
     * and the title marquee steps every 10 frames.
     */
    int frameCounter;
    Image background;

    static MusicPlayer bgmComponent; // MenuList共享音乐控制部件
    static int bgmMode; // 音乐模式

    /**
     * Widths under 114 are raised to 114. The box is centred horizontally.
     */
    public MenuList(int width) {
        if (width < 114) {
            width = 114;
        }
        this.boxWidth = width;
        // Fits whole CJK character cells into the width minus 24 pixels of margin, then centres
        // that block. For example, width 114 and a cell width of 12 gives 7 cells, so the offset
        // is (114 - 84) >> 1 = 15.
        int charCount = (boxWidth - 24) / cjkCharWidth;
        textOffsetX = (boxWidth - charCount * cjkCharWidth) >> 1;
        items = new MenuItem[5];
        posX = (screenWidth - boxWidth) >> 1;
    }

    public void setText(String text) {
        if (text == null) {
            return;
        }
        pages = new String[1][];
        pages[0] = TextWrap.wrapText(text, boxWidth - 24);
        if (pages == null) {
            return;
        }
        // Text that fits is shown whole. Longer text shows maxTextLines rows and scrolls, and
        // frameCounter restarts the 40-frame wait.
        if (pages[0].length <= maxTextLines) {
            visibleTextLines = pages[0].length;
            paged = false;
        } else {
            visibleTextLines = maxTextLines;
            paged = true;
            frameCounter = 0;
        }
        pageAdvance = false;
        pageIndex = 0;
        if (visibleTextLines > 0) {
            // Rows in use are the item rows, plus one for a title, plus the text rows, plus one
            // for the progress bar in modes 2 and 3. If the item rows exceed what remains of
            // eight, relayout shrinks the text or item area.
            if ((scrollable ? visibleItems : itemCount) > 8 - ((titleStyle > 0 ? 1 : 0) + visibleTextLines + (mode != 2 && mode != 3 ? 0 : 1))) {
                relayout();
            }
        }
        // Box height is one rowHeight per row plus 24 pixels, which is the 12-pixel inset that
        // paint2 uses at top and bottom. posY centres the box vertically.
        boxHeight = rowHeight * ((scrollable ? visibleItems : itemCount) + (titleStyle > 0 ? 1 : 0) + visibleTextLines + (mode != 2 && mode != 3 ? 0 : 1)) + 24;
        posY = (screenHeight - boxHeight) >> 1;
    }

    /**
     * Items past the fifth are dropped without notice. The box is still resized on every call, so
     * adding items after setText keeps the layout current.
     */
    public void addItem(int code, String label) {
        if (itemCount < 5) {
            items[itemCount] = new MenuItem(code, label, true);
            itemCount++;
        }
        if (itemCount > 0) {
            // Once there are more items than visible rows, only visibleItems rows are drawn and
            // the list scrolls.
            if (itemCount > visibleItems) {
                scrollable = true;
            }
            if ((scrollable ? visibleItems : itemCount) > 8 - ((titleStyle > 0 ? 1 : 0) + visibleTextLines + (mode != 2 && mode != 3 ? 0 : 1))) {
                relayout();
            }
        }
        boxHeight = rowHeight * ((scrollable ? visibleItems : itemCount) + (titleStyle > 0 ? 1 : 0) + visibleTextLines + (mode != 2 && mode != 3 ? 0 : 1)) + 24;
        posY = (screenHeight - boxHeight) >> 1;
    }

    /**
     * Wraps from the first item to the last and skips items whose enabled flag is false; at least
     * one enabled item must exist or the loop never ends.
     */
    public void moveUp() {
        if (selected != -1) {
            do {
                selected--;
                if (selected < 0) {
                    selected = itemCount - 1;
                }
                // When the selection wraps to the last item, topIndex jumps so that item is the
                // bottom visible row. For example, with 5 items and 3 visible, moving up from 0
                // gives selected 4 and topIndex 2.
                if (selected < topIndex) {
                    topIndex--;
                } else if (selected >= topIndex + visibleItems) {
                    topIndex = selected - visibleItems + 1;
                }
            } while (!items[selected].enabled);
        } else {
            selected = 0;
        }
        notifyListener();
    }

    public void moveDown() {
        // Navigation down is ignored whenever GameCanvas.isCheck10Mismatch reports true.
        if (GameCanvas.isCheck10Mismatch()) {
            return;
        }
        if (selected != -1) {
            do {
                selected++;
                // Wrapping to item 0 makes selected < topIndex, so the window jumps back to the
                // top.
                if (selected >= itemCount) {
                    selected = 0;
                }
                if (selected >= topIndex + visibleItems) {
                    topIndex++;
                } else if (selected < topIndex) {
                    topIndex = selected;
                }
            } while (!items[selected].enabled);
        } else {
            selected = 0;
        }
        notifyListener();
    }

    public void tick() {
        long ticks;
        // Mode 1 only counts seconds. Its event fires on the first second that takes remaining
        // below 0.
        switch (mode) {
            case 1:
                if (GameCanvas.currentTimeMs() - lastTick >= 1000L) {
                    lastTick = GameCanvas.currentTimeMs();
                    remaining--;
                    if (remaining < 0) {
                        postEvent(5, timerValue);
                    }
                }
                break;

            case 2:
                // The first call in mode 2 only records a start time, so the bar begins at the
                // next frame.
                if (lastTick == 0L) {
                    lastTick = GameCanvas.currentTimeMs();
                    break;
                }
                // The percentage comes from whole seconds already used plus milliseconds into the
                // current second. For example, duration 10, remaining 7 and 500 ms elapsed give
                // (3000 + 500) / 10 / 10 = 35.
                ticks = (duration - remaining) * 1000;
                progress = (int) (ticks + (GameCanvas.currentTimeMs() - lastTick)) / duration / 10;
                if (GameCanvas.currentTimeMs() - lastTick >= 1000L) {
                    lastTick = GameCanvas.currentTimeMs();
                    remaining--;
                    if (remaining <= 0) {
                        postEvent(5, timerValue);
                    }
                }
                break;
            default:
                break;
        }
        // Text stays still for the first 40 frames after it changes.
        if (frameCounter > 40) {
            if (paged) {
                textScrollY--;
                // Once the last line has scrolled above the window top, the text restarts from
                // just below the window's bottom edge. If pageAdvance is set, the next page is
                // shown first, wrapping after the last.
                if (pages != null && pages[pageIndex] != null && 2 - textScrollY > rowHeight * pages[pageIndex].length) {
                    if (pageAdvance) {
                        pageIndex = ++pageIndex % pages.length;
                        if (pages[pageIndex].length <= maxTextLines) {
                            visibleTextLines = pages[pageIndex].length;
                            paged = false;
                        } else {
                            visibleTextLines = maxTextLines;
                            paged = true;
                        }
                        frameCounter = 0;
                    }
                    textScrollY = rowHeight * maxTextLines - 1;
                }
            } else if (pageAdvance) {
                pageIndex = ++pageIndex % pages.length;
                if (pages[pageIndex].length <= maxTextLines) {
                    visibleTextLines = pages[pageIndex].length;
                    paged = false;
                } else {
                    visibleTextLines = maxTextLines;
                    paged = true;
                }
                frameCounter = 0;
            }
        }
        frameCounter++;
    }

    public boolean handleEvent(Event evt) {
        int code = evt.code;
        // Codes 9 and 14 move down, codes 3 and 13 move up, and codes 6 and 17 choose the selected
        // item. Disabled or out-of-range selections post nothing. In mode 1 any such event ends
        // the countdown at once.
        if (evt.type == 2) {
            if (mode == 1) {
                postEvent(5, timerValue);
                return true;
            }
            switch (code) {
                case 9:
                case 14:
                    if (itemCount > 0) {
                        moveDown();
                    }
                    break;
                case 3:
                case 13:
                    if (itemCount > 0) {
                        moveUp();
                    }
                    break;
                case 17:
                case 6:
                    if (selected >= 0 && selected < itemCount && items[selected].enabled) {
                        postEventWithData(5, items[selected].id, items[selected]);
                        notifyListener();
                    }
                    break;
            }
            return true;
        }
        // Code 18 posts leftKeyCode when it is set. Otherwise it chooses the selected item, and
        // unlike code 6 it does not check enabled. Code 19 posts rightKeyCode when it is set.
        if (evt.type == 4) {
            if (mode == 1) {
                postEvent(5, timerValue);
                return true;
            }
            if (code == 18) {
                if (leftKeyCode >= 0) {
                    postEvent(5, leftKeyCode);
                } else if (selected >= 0 && selected < itemCount) {
                    postEventWithData(5, items[selected].id, items[selected]);
                    notifyListener();
                }
            } else if (code == 19 && rightKeyCode >= 0) {
                postEvent(5, rightKeyCode);
            }
            return true;
        }
        // Event types other than 2 and 4 are not consumed.
        return false;
    }

    public void paint2(Graphics gc) {
        if (background != null) {
            gc.drawImage(background, 0, 0, 20);
        } else {
            gc.setColor(13421772);
            // Without a background image, the screen is hatched with lines on odd y values, from 1
            // down to about screenHeight + 1.
            for (int i = screenHeight >> 1; i >= 0; i--) {
                gc.drawLine(0, (i << 1) + 1, screenWidth, (i << 1) + 1);
            }
        }
        Painter.drawFramedPanel(gc, posX, posY, boxWidth, boxHeight, backColor);
        if (titleStyle > 1) {
            if (title != null) {
                gc.setColor(171004);
                int clipX = gc.getClipX();
                int clipY = gc.getClipY();
                int clipW = gc.getClipWidth();
                int clipH = gc.getClipHeight();
                gc.setClip(posX + 12 + 4, posY + 12, boxWidth - 24 - 8, rowHeight);
                int titleLength = title.length();
                // The marquee drops one leading character every 10 frames, shows an empty string,
                // and then starts over. For a 4-character title, frames 0 to 9 show all of it and
                // frames 40 to 49 show nothing. The clip is saved and restored so it does not cut
                // off later drawing.
                gc.drawString(title.substring(frameCounter / 10 % (titleLength + 1)), posX + 12 + 4, posY + 12 + textOffset, 20);
                gc.setClip(clipX, clipY, clipW, clipH);
            }
        } else if (titleStyle > 0 && title != null) {
            gc.setColor(171004);
            gc.drawString(title, posX + (boxWidth >> 1), posY + 12 + textOffset, 17);
        }
        if (pages != null && visibleTextLines > 0) {
            int clipX = gc.getClipX();
            int clipY = gc.getClipY();
            int clipW = gc.getClipWidth();
            int clipH = gc.getClipHeight();

            // The clip covers only the visible text rows, so every line of the page can be drawn
            // at its scrolled y and the lines outside the window are hidden.
            gc.setClip(posX, rowHeight * (titleStyle > 0 ? 1 : 0) + posY + 12, boxWidth, rowHeight * visibleTextLines - 1);
            gc.setColor(16540164);
            for (int i = pages[pageIndex].length - 1; i >= 0; i--) {
                if (pages[pageIndex][i] != null) {
                    gc.drawString(pages[pageIndex][i], posX + textOffsetX, rowHeight * ((titleStyle > 0 ? 1 : 0) + i) + posY + 12 + textOffset + textScrollY, 20);
                }
            }
            gc.setClip(clipX, clipY, clipW, clipH);
        }
        if (mode == 2 || mode == 3) {
            // The 110 by 10 bar is centred in the row after the text.
            Painter.drawProgressBar(gc, posX + (boxWidth - 110 >> 1), rowHeight * ((titleStyle > 0 ? 1 : 0) + visibleTextLines) + posY + 12 + (rowHeight - 10 >> 1), 110, 10, progress);
        }
        if (selected >= 0 && selected < itemCount) {
            // The highlight and item rows are placed after the title, text and progress rows. They
            // are offset by topIndex so the first visible item takes the first item row.
            Painter.fillPanel(gc, posX + 3, rowHeight * (selected - topIndex + (titleStyle > 0 ? 1 : 0) + visibleTextLines + ((mode == 2 || mode == 3) ? 1 : 0)) + posY + 12, boxWidth - 6, rowHeight);
        }
        for (int i = topIndex; i < (scrollable ? topIndex + visibleItems : itemCount); i++) {
            if (items[i].enabled) {
                gc.setColor(16777215);
            } else {
                gc.setColor(8947848);
            }
            gc.drawString(items[i].label, posX + (boxWidth >> 1), rowHeight * (i - topIndex + (titleStyle > 0 ? 1 : 0) + visibleTextLines + ((mode == 2 || mode == 3) ? 1 : 0)) + posY + 12 + textOffset, 17);
        }
        // The down arrow below the items shows while the selection is not the last item. Its grey
        // grows lighter as the selection moves down, for example selected 2 of 5 gives 102 in each
        // channel.
        if (scrollable && itemCount > 0 && selected < itemCount - 1) {
            int color = 255 * selected / itemCount;
            Painter.drawArrow(gc, posX + (boxWidth >> 1), rowHeight * ((scrollable ? visibleItems : itemCount) + (titleStyle > 0 ? 1 : 0) + visibleTextLines + ((mode == 2 || mode == 3) ? 1 : 0)) + posY + 12, 0, color << 16 | color << 8 | color);
        }
        paintSoftKeys(gc);
        // Painting drives all timing, so countdowns and scrolling pause when the screen is not
        // repainted.
        tick();
    }

    /**
     * Restarts the shared music if a music mode is set and it has stopped.
     */
    public void notifyListener() {
        if (bgmMode > 0 && bgmComponent != null && !bgmComponent.isPlaying()) {
            bgmComponent.start();
        }
    }

    /**
     * Once this runs, the menu must not be painted or navigated, because items and pages are gone.
     */
    public void release() {
        pages = null;
        items = null;
        background = null;
        System.gc();
    }

    /**
     * Reads pages[0], so it relies on setText having run. reserved counts the title and progress
     * rows taken from the eight-row budget.
     */
    void relayout() {
        int reserved = 0;
        if (titleStyle > 0) {
            reserved++;
        }
        if (mode == 2 || mode == 3) {
            reserved++;
        }
        if ((scrollable ? visibleItems : itemCount) > 8 - reserved) {
            // When the items alone overflow the budget, text is capped at half the free rows (at
            // least one), and the items get the rest.
            if (visibleTextLines > (8 - reserved) >> 1) {
                maxTextLines = (8 - reserved) >> 1;
                if (maxTextLines <= 0) {
                    maxTextLines = 1;
                }
                if (pages[0].length <= maxTextLines) {
                    visibleTextLines = pages[0].length;
                    paged = false;
                } else {
                    visibleTextLines = maxTextLines;
                    paged = true;
                    frameCounter = 0;
                }
            }
            visibleItems = 8 - reserved - visibleTextLines;
            if (itemCount > visibleItems) {
                scrollable = true;
            }
        } else {
            // Otherwise, if the items would leave no row for text, items are cut to half the free
            // rows (at least two). Text then takes what remains. For example, a title, 5 items and
            // 4 text lines give a free budget of 7, so maxTextLines is 2 and the text becomes
            // paged, for 8 rows in total.
            if ((scrollable ? visibleItems : itemCount) > 8 - reserved - 1) {
                visibleItems = (8 - reserved) >> 1;
                if (visibleItems <= 2) {
                    visibleItems = 2;
                }
                if (itemCount > visibleItems) {
                    scrollable = true;
                }
            }
            maxTextLines = 8 - reserved - (scrollable ? visibleItems : itemCount);
            if (maxTextLines <= 0) {
                maxTextLines = 1;
            }
            if (pages[0].length <= maxTextLines) {
                visibleTextLines = pages[0].length;
                paged = false;
            } else {
                visibleTextLines = maxTextLines;
                paged = true;
                frameCounter = 0;
            }
        }
    }

}
