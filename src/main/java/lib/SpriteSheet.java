/*
 * Cuts frames out of one image by rectangle. addFrame records up to frameCount x, y, width and
 * height entries in order. drawFrame clips to a frame's rectangle and draws the whole image
 * shifted so only that frame shows. Slots that were never filled stay all zero.
 */
package lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Luokka spriteille.
 * 
 */
public class SpriteSheet {

	public int					frameCount;
	private int						filled;
	private Image 					image;
	private int[][] 				rects;
	
	
	/**
	 * Luo spritesheetin, johon mahtuu frameCount framea.
	 * @param image kuva, josta framet leikataan
	 * @param frameCount framejen enimmaismaara
	 */
	public SpriteSheet(Image image, int frameCount) {
		this.frameCount = frameCount;
		this.rects = new int[frameCount][4];
		this.filled = 0;
		this.image = image;
	}
	
	public final boolean addFrame( int x, int y, int width, int height ) {
		// lisataan spriteen frame, kunnes ei ole enaa tilaa
		if ( this.filled < this.frameCount ) {
			// A zero or negative size means the whole image. With no image, a 1x1 image is created
			// instead and the slot stays zero.
			if (width > 0 && height > 0) {
				rects[ this.filled][0] = x;
				rects[ this.filled][1] = y;
				rects[ this.filled][2] = width;
				rects[ this.filled][3] = height;
			} else {
				if ( this.image == null ) {
					this.image = Image.createImage( 1, 1 );
				} else {
					rects[ this.filled ][0] = 0;
					rects[ this.filled ][1] = 0;
					rects[ this.filled ][2] = image.getWidth();
					rects[ this.filled ][3] = image.getHeight();
				}
			}
			this.filled++;
		}
		// false, jos framet taynna
		if (this.filled >= this.frameCount) {
			return false;
		} else {
			return true;
		}
	}

    /**
     * Both size getters test the stored width, so a zero-width slot reports the image's full width
     * and height.
     */
    public final int getFrameWidth(int frame) {
    	if (this.rects[frame][2] == 0) return this.image.getWidth();
        return this.rects[frame][2];
    }

    public final int getFrameHeight(int frame) {
    	if (this.rects[frame][2] == 0) return this.image.getHeight();
        return this.rects[frame][3];
    }

    public final void drawFrame( Graphics g, int id, int x, int y ) 
    {
    	// The clip is replaced and not restored, so callers see it changed afterwards.
    	g.setClip( x, y, this.rects[id][2], this.rects[id][3] );
        g.drawImage( image, x - this.rects[id][0], y - this.rects[id][1], 20 );
    }

}
