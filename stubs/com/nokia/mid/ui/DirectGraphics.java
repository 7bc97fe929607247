/*
 * Stand-in for the phone's Nokia UI API, which no registry serves: draws an image mirrored or
 * turned through MIDP 2.0's Graphics.drawRegion, for the values that lib.Painter.directionAngle
 * hands it (8192 mirror left to right, 16384 upside down, 90, 180 and 270 degrees
 * counterclockwise).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
        case 8192:
            transform = Sprite.TRANS_MIRROR;
            break;
        case 16384:
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;
        case 90:
            transform = Sprite.TRANS_ROT270;
            break;
        case 180:
            transform = Sprite.TRANS_ROT180;
            break;
        case 270:
            transform = Sprite.TRANS_ROT90;
            break;
        // Combined flags draw untransformed here, unlike Nokia's API, which applies both.
        default:
            transform = Sprite.TRANS_NONE;
            break;
        }
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

}
