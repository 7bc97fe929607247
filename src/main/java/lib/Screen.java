/*
 * Base for all screens. It fixes the 240x320 layout, the small system font and row metrics, and a
 * static event queue that postEvent and postEventWithData append to. Subclasses implement paint2,
 * handleEvent and release. The soft key codes and labels set here are drawn by paintSoftKeys and
 * read by subclasses when those keys are pressed.
 */
package lib;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public static final Font defaultFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    /**
     * Width of one CJK ideograph in the default font, truncated to a byte.
     */
    public static final byte cjkCharWidth = ( byte ) defaultFont.stringWidth( "\u4e00" );
    public static final byte lineHeight = ( byte ) defaultFont.getHeight();
    public static final byte rowHeight = 24;
    /**
     * Vertical offset that centers text in a 24-pixel row. For example, a 14-pixel font gives
     * (24+5-14)>>1 = 7.
     */
    public static final byte textOffset = ( byte ) ( ( rowHeight + 5 - defaultFont.getHeight() ) >> 1 );
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    public static final int softKeyWidth = 50;
    public static final int softKeyHeight = 30;
    public static final int softKeyTop = screenHeight - softKeyHeight;
    /**
     * Static and shared by every screen; events are appended in posting order.
     */
    public static final Vector eventQueue = new Vector();
    protected int backColor = 0xaaaaaa;
    
    protected String leftLabel, rightLabel;
    /**
     * -1 means no code is set. Menu then sends the selected item for the left key and nothing for
     * the right key.
     */
    protected int leftKeyCode = -1, rightKeyCode = -1;
    
    public Screen() {
    }
    
    public abstract void release();
    
    public abstract void paint2( Graphics g );
    
    public abstract boolean handleEvent( Event event );
    
    public static void postEvent( int type, int code ) {
	eventQueue.addElement( new Event( type, code ) );
    }
    
    public static void postEventWithData( int type, int code, Object data ) {
	eventQueue.addElement( new Event( type, code, data ) );
    }
    
    public void setLeftSoftKey( int code, String label ) {
	leftKeyCode = code;
	leftLabel = label;
    }
    
    public void setRightSoftKey( int code, String label ) {
	rightKeyCode = code;
	rightLabel = label;
    }
    
    
    /**
     * Each set label gets a framed 50x30 panel in its bottom corner. The text is drawn in black
     * one pixel right and once one pixel down, then in white on top, which gives a shadow. Its y
     * is 290 + ((30+1-24)>>1) + textOffset = 293 + textOffset.
     */
    public void paintSoftKeys( Graphics g ) {
	if ( leftLabel != null ) {
	    Painter
		.drawFramedPanel( g, 0, softKeyTop, softKeyWidth, softKeyHeight,
				  backColor );
	    g.setColor( 0 );
	    g.drawString( leftLabel, ( softKeyWidth >> 1 ) + 1, softKeyTop
			  + ( ( softKeyHeight + 1 - rowHeight ) >> 1 )
			  + textOffset, 17 );
	    g.drawString( leftLabel, ( softKeyWidth >> 1 ), softKeyTop
			  + ( ( softKeyHeight + 1 - rowHeight ) >> 1 )
			  + textOffset + 1, 17 );
	    g.setColor( 0xffffff );
	    g.drawString( leftLabel, ( softKeyWidth >> 1 ), softKeyTop
			  + ( ( softKeyHeight + 1 - rowHeight ) >> 1 )
			  + textOffset, 17 );
	}
	if ( rightLabel != null ) {
	    Painter.drawFramedPanel( g, screenWidth - softKeyWidth,
				     softKeyTop, softKeyWidth, softKeyHeight,
				     backColor );
	    g.setColor( 0 );
	    g.drawString( rightLabel, screenWidth - ( softKeyWidth >> 1 ) + 1,
			  softKeyTop + ( ( softKeyHeight + 1 - rowHeight ) >> 1 )
			  + textOffset, 17 );
	    g.drawString( rightLabel, screenWidth - ( softKeyWidth >> 1 ),
			  softKeyTop + ( ( softKeyHeight + 1 - rowHeight ) >> 1 )
			  + textOffset + 1, 17 );
	    g.setColor( 0xffffff );
	    g.drawString( rightLabel, screenWidth - ( softKeyWidth >> 1 ),
			  softKeyTop + ( ( softKeyHeight + 1 - rowHeight ) >> 1 )
			  + textOffset, 17 );
	}
    }
    
    public void onShow() {
    }
    
}
