/*
 * Static drawing helpers shared by the screens: bevelled panels, a plain highlight bar, small
 * arrows, a scroll marker, and numbers drawn from a sprite font. The font helpers share state:
 * setFont stores the sheet, the frame index of digit zero and the spacing, drawNumber reads them,
 * and releaseFont clears the sheet, after which drawNumber draws nothing. The other helpers only
 * draw to the Graphics they are given and keep no state.
 */
package lib;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制工具类：提供各种通用绘制方法，管理字体资源
 */
public class Painter {

    public static SpriteSheet font;
    /**
     * Frame index in the font sheet that holds digit zero.
     */
    private static int fontBase;
    public static int fontSpacing;

    public static final void releaseFont() {
        font = null;
        System.gc();
    }

    /**
     * Used for the selection bar. Negative sizes draw nothing.
     */
    public static final void fillPanel(Graphics gc, int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        gc.setColor(5341610);
        gc.fillRect(x, y, w, h);
    }

    /**
     * A non-negative colour fills the body, with a 3-pixel top band in each channel doubled
     * (capped at 255) and a 3-pixel bottom band halved. For example, channel 0x80 becomes 255 on
     * top and 0x40 below. A negative colour skips the fill and draws only the outline, which lets
     * a caller redraw the border over content.
     */
    public static final void drawFramedPanel(Graphics gc, int x, int y, int w, int h, int color) {
        if (w < 4 || h < 4) {
            return;
        }
        if (color >= 0) {
            int r = (color & 0xff0000) >> 16;
            int g = (color & 0xff00) >> 8;
            int b = (color & 0xff);
            int hr = r << 1, hg = g << 1, hb = b << 1;
            int sr = r >> 1, sg = g >> 1, sb = b >> 1;

            gc.setColor(hr > 255 ? 255 : hr, hg > 255 ? 255 : hg, hb > 255 ? 255 : hb);
            gc.fillRect(x + 3, y + 3, w - 4, 3);
            gc.setColor(color);
            gc.fillRect(x + 3, y + 6, w - 4, h - 12);
            gc.setColor(sr > 255 ? 255 : sr, sg > 255 ? 255 : sg, sb > 255 ? 255 : sb);
            gc.fillRect(x + 3, y + h - 6, w - 4, 3);
        }
        // The outline is a grey inner border and a black outer border, with corners cut by short
        // diagonal steps so the panel looks rounded.
        gc.setColor(5592405);
        gc.drawRect(x + 2, y + 1, w - 5, 1);
        gc.drawRect(x + 2, y + h - 3, w - 5, 1);
        gc.drawRect(x + 1, y + 3, 1, h - 7);
        gc.drawRect(x + w - 3, y + 3, 1, h - 7);
        gc.setColor(0);
        gc.drawLine(x + 3, y, x + w - 4, y);
        gc.drawLine(x + 3, y + h - 1, x + w - 4, y + h - 1);
        gc.drawLine(x, y + 3, x, y + h - 4);
        gc.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 4);
        gc.drawLine(x + 1, y + 2, x + 2, y + 1);
        gc.drawLine(x + w - 3, y + 1, x + w - 2, y + 2);
        gc.drawLine(x + 2, y + h - 2, x + 1, y + h - 3);
        gc.drawLine(x + w - 3, y + h - 2, x + w - 2, y + h - 3);
    }

    /**
     * Direction 0 draws a scroll mark with its right edge at x and its top at y: an orange bar 3 by
     * 8 pixels in a black outline.
     */
    public static final void drawIndicator(Graphics gc, int x, int y, int direction) {
        switch (direction) {
        case 0:
            gc.setColor(0);
            gc.fillRect(x - 5, y - 1, 5, 10);
            gc.setColor(16737792);
            gc.fillRect(x - 4, y, 3, 8);
            break;
        // Any other direction draws nothing.
        default:
            break;
        }
    }

    public static final void drawProgressBar(Graphics gc, int x, int y, int w, int h, int progress) {
    }

    /**
     * Draws four lines that shrink from 7 pixels to 1, making a small triangle. Direction 0 points
     * down with its base at y - 1, 2 points up, 1 points right and 3 points left. Other directions
     * only set the colour.
     */
    public static final void drawArrow(Graphics gc, int x, int y, int direction, int color) {
        gc.setColor(color);
        for (int i = 0; i < 4; i++) {
            switch (direction) {
            case 0:
                gc.drawLine(x - 3 + i, y - 1 + i, x + 3 - i, y - 1 + i);
                break;
            case 1:
                gc.drawLine(x - 1 + i, y - 3 + i, x - 1 + i, y + 3 - i);
                break;
            case 2:
                gc.drawLine(x - 3 + i, y + 1 - i, x + 3 - i, y + 1 - i);
                break;
            case 3:
                gc.drawLine(x + 1 - i, y - 3 + i, x + 1 - i, y + 3 - i);
                break;
            }
        }
    }

    public static final void setFont(SpriteSheet f, int spacing, int base) {
        fontBase = base;
        font = f;
        fontSpacing = spacing;
    }

    /**
     * Draws digit strings with the sprite font, frame = fontBase + digit; anchors LEFT and RIGHT
     * grow right from or end at x, BOTTOM and TOP grow down from or end at y, HCENTER and VCENTER
     * centre horizontally or vertically.
     */
    public static final void drawNumber(Graphics gc, String str, int x, int y, int anchor) {
        // Each character becomes frame fontBase + (char - '0'). Every step uses frame 0's size
        // plus fontSpacing.
        if (font == null || str == null) {
            return;
        }
        switch (anchor) {
        case Graphics.LEFT:
            for (int i = str.length() - 1; i >= 0; i--) {
                font.drawFrame(gc, fontBase + str.charAt(i) - 48, x + i * (font.getFrameWidth(0) + fontSpacing), y);
            }
            break;
        // For example, "12" with frame width 8 and spacing 1 draws '2' at x - 9 and '1' at x - 18,
        // so the number ends just left of x.
        case Graphics.RIGHT:
            for (int i = str.length() - 1; i >= 0; i--) {
                font.drawFrame(gc, fontBase + str.charAt(i) - 48, x + (i - str.length()) * (font.getFrameWidth(0) + fontSpacing), y);
            }
            break;
        case Graphics.TOP:
            for (int i = str.length() - 1; i >= 0; i--) {
                font.drawFrame(gc, fontBase + str.charAt(i) - 48, x, y + (i - str.length()) * (font.getFrameHeight(0) + fontSpacing));
            }
            break;
        case Graphics.BOTTOM:
            for (int i = str.length() - 1; i >= 0; i--) {
                font.drawFrame(gc, fontBase + str.charAt(i) - 48, x, y + i * (font.getFrameHeight(0) + fontSpacing));
            }
            break;
        // The middle digit's left edge sits at x. For 3 digits, the offsets are -1, 0 and +1
        // steps.
        case Graphics.HCENTER:
            for (int i = str.length() - 1; i >= 0; i--) {
                font.drawFrame(gc, fontBase + str.charAt(i) - 48, x + (i - (str.length() >> 1)) * (font.getFrameWidth(0) + fontSpacing), y);
            }
            break;
        case Graphics.VCENTER:
            for (int i = str.length() - 1; i >= 0; i--) {
                font.drawFrame(gc, fontBase + str.charAt(i) - 48, x, y + (i - (str.length() >> 1)) * (font.getFrameHeight(0) + fontSpacing));
            }
            // Anchors other than these six single constants, including combined ones such as TOP |
            // LEFT, draw nothing.
            break;
        }
    }

    public static final void resetClip(Graphics gc) {
        gc.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Uses the Nokia DirectUtils graphics so the image can be drawn with a flip or rotation given
     * by manipulation.
     */
    public static final void drawDirectImage(Graphics gc, Image image, int x, int y, int anchor, int manipulation) {
        DirectUtils.getDirectGraphics(gc).drawImage(image, x, y, anchor, manipulation);
    }

    /**
     * Directions 1 to 5 map to fixed values, and anything else returns 0.
     */
    public static final int directionAngle(int direction) {
        switch (direction) {
        case 1:
            return 8192;
        case 2:
            return 16384;
        case 3:
            return 270;
        case 4:
            return 180;
        case 5:
            return 90;
        }
        return 0;
    }

}
