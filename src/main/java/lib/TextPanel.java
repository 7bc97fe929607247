/*
 * Shows wrapped text inside a bevelled panel and pages through it a screenful at a time, with an
 * optional title and one of four scroll markers. setSize must come before setTitle and setText,
 * because both use width. setSize and setTitle work out how many lines fit. handleEvent moves
 * topLine by whole pages, and the soft keys post their codes. paint2 draws the panel, marker,
 * title and visible lines, then ticks the marquee counter.
 */
package lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文本浏览器. 以软键回应事件, 可显示滚动指示
 */
public class TextPanel extends Screen {

    public static int titleColor = 16540164; // 标题文字的颜色
    public static int textColor = 16777215; // 正文文字的颜色
    public static byte linePadding = 2; // 行距

    int x;
    int y;
    int width;
    int height;
    String title;
    int titleStyle;
    int topLine;
    /**
     * Number of wrapped lines. Every scroll test compares topLine + visibleLines against it.
     */
    int lineCount;
    int visibleLines;
    int textOffsetX;
    String[] lines;
    /**
     * 1 draws arrows below the panel, 2 draws a drawn scroll bar, 3 draws the thumb image, and 4
     * draws a marker from Painter. Types above 1 take 4 pixels from the text width.
     */
    int scrollType;
    Image thumb;
    Image background;
    int tickCounter;

    /**
     * Eight pixels of frame and, with a title, one line plus double padding are taken before
     * dividing by the line pitch. For example, height 100, line height 12, padding 2 and a title
     * give (100 - 8 - 16) / 14 = 5 lines.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        visibleLines = (height - 8 - (titleStyle > 0 ? lineHeight + 2 * linePadding : 0)) / (lineHeight + linePadding);
    }

    public void setScrollType(int type) {
        this.scrollType = type;
    }

    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
            titleStyle = 1;
            // A title wider than the panel less 24 pixels gets style 17, which paint2 shows as a
            // marquee.
            if (TextWrap.textWidth(title) > width - 16 - 8) {
                titleStyle = 17;
            }
        }
        visibleLines = (height - 8 - (titleStyle > 0 ? lineHeight + 2 * linePadding : 0)) / (lineHeight + linePadding);
    }

    public void setText(String text) {
        if (text == null) {
            return;
        }
        lines = TextWrap.wrapText(text, width - 8 - ((scrollType > 1) ? 4 : 0));
        if (lines != null) {
            lineCount = lines.length;
            // Centres the block of whole CJK character cells that fits the wrap width.
            int charCount = (width - 8 - ((scrollType > 1) ? 4 : 0)) / cjkCharWidth;
            textOffsetX = (width - charCount * cjkCharWidth) >> 1;
        }
    }

    public boolean handleEvent(Event evt) {
        int code = evt.code;
        if (evt.type == 2) {
            switch (code) {
            case 9:
            case 14:
                // Paging stops at the last page instead of wrapping. Down moves only while lines
                // remain below the window, and up moves only if a full page fits above.
                if (topLine + visibleLines < lineCount) {
                    topLine += visibleLines;
                }
                break;
            case 3:
            case 13:
                if (topLine - visibleLines >= 0) {
                    topLine -= visibleLines;
                }
                break;
            }
            return true;
        }

        if (evt.type == 4) {
            if (code == 18) {
                if (leftKeyCode >= 0) {
                    postEvent(5, leftKeyCode);
                }
            } else if (code == 19 && rightKeyCode >= 0) {
                postEvent(5, rightKeyCode);
            }
            return true;
        }

        return false;
    }

    public void paint2(Graphics gc) {
        if (background != null) {
            gc.drawImage(background, 0, 0, 20);
        }

        // Scroll type 1 grows the panel by 15 pixels to make room for its arrows.
        Painter.drawFramedPanel(gc, x, y, width, (scrollType == 1) ? (height + 15) : height, backColor);

        switch (scrollType) {
        case 2:
            gc.setColor(0);
            gc.drawRect(x + width - 4 - 1, y + 4, 5, height + 1);
            gc.setColor(16737792);
            // The 25-pixel thumb moves in proportion to topLine and is pinned to the bottom on the
            // last page. For example, height 125, 20 lines and topLine 5 put it 25 pixels down.
            gc.fillRect(x + width - 4, y + 4 + 1 + ((topLine + visibleLines < lineCount) ? (topLine * (height - 25) / lineCount) : (height - 25)), 4, 25);
            break;
        case 3:
            if (thumb != null) {
                // Anchor 24 places the image's top-right corner at that point.
                gc.drawImage(thumb, x + width - 2, y + ((topLine + visibleLines < lineCount) ? (topLine * (height - 25) / lineCount) : (height - 25)), 24);
            }
            break;
        case 1:
            if (topLine != 0) {
                // The up arrow shows when topLine is not 0, and the down arrow 5 pixels lower
                // shows when more lines remain. Each arrow's grey level depends on how far the
                // text has scrolled.
                Painter.drawArrow(gc, screenWidth >> 1, y + height, 2, (topLine + visibleLines < lineCount) ? ((lineCount - topLine) * 255 / lineCount) : 0);
            }
            if (topLine + visibleLines < lineCount) {
                Painter.drawArrow(gc, screenWidth >> 1, y + height + 5, 0, (topLine + visibleLines < lineCount) ? ((topLine + 1) * 255 / lineCount) : 255);
            }
            break;
        case 4:
            Painter.drawIndicator(gc, x + width - 2, y + 4 + lineHeight + ((topLine + visibleLines < lineCount) ? (topLine * (height - 25) / lineCount) : (height - 25)), 0);
            break;
        }
        if (titleStyle > 1) {
            if (title != null) {
                gc.setColor(titleColor);
                int clipX = gc.getClipX();
                int clipY = gc.getClipY();
                int clipW = gc.getClipWidth();
                int clipH = gc.getClipHeight();
                gc.setClip(x + 8, y + 4, width - 16, rowHeight);
                int len = title.length();
                gc.drawString(title.substring(tickCounter / 10 % (len + 1)), x + 8, y + 4 + textOffset, 20);
                gc.setClip(clipX, clipY, clipW, clipH);
            }
        } else if (titleStyle > 0 && title != null) {
            gc.setColor(titleColor);
            gc.drawString(title, x + (width >> 1), y + 4 + textOffset, 17);
        }
        if (lines != null && lineCount != 0) {
            // Lines past lineCount on the last page are skipped.
            for (int i = topLine + visibleLines - 1; i >= topLine; i--) {
                if (i < lineCount) {
                    gc.setColor(textColor);
                    gc.drawString(lines[i], x + textOffsetX, (lineHeight + linePadding) * (i - topLine) + y + 4 + ((titleStyle > 0) ? (lineHeight + 2 * linePadding) : 0), 20);
                }
            }
            // Redraws only the outline, with a negative colour, so the frame stays on top of the
            // text.
            Painter.drawFramedPanel(gc, x, y, width, (scrollType == 1) ? (height + 15) : height, -1);
            // Soft keys and the marquee tick run only when there is text to show.
            paintSoftKeys(gc);

            tick();
        }
    }

    public void tick() {
        tickCounter++;
    }

    /**
     * Uses lineCount as the array length, which setText always sets together with lines.
     */
    public void release() {
        title = null;
        for (int i = 0; i < lineCount; i++) {
            lines[i] = null;
        }
        lines = null;
        background = null;
        System.gc();
    }

}
