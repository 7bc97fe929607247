/*
 * A centered boxed list of up to ten text rows, with optional title, scrolling and soft keys.
 * addItem grows the box and re-centers it. handleEvent moves the shared selected/scrollOffset
 * state on type 2 keys and posts type 5 events with the chosen item's id. paint2 draws the
 * backdrop, panel, highlight bar, visible rows and scroll arrow from that state. addItem reads
 * hasTitle when sizing, so a title flag set afterwards is only reflected by the next addItem.
 */
package lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends BoxedScreen 
{
    public String title;
    public MenuItem[] items;
    /**
     * Laatikossa olevien valintojen m&auml;&auml;r&auml;.
     */
    public byte itemCount;
    public boolean hasTitle;
    
    public int selected = 0;	// valittu valikon optio. talla hetkella korostettuna.
    int visibleCount = 9; // kuinka monta itemOptionia on nakyvissa samaan aikaan.
    public int scrollOffset = 0;	  // mihin offsettiin valikko on scrollattu.
    public boolean scrollable;
    Image background;
    
    static MusicPlayer music;
    
    public Menu() 
    {
	// Fixed capacity of ten; addItem silently ignores further items.
	items = new MenuItem[10];
    }
    
  
    /**
     * Lisaa laatikkoon uuden elementin.
     * @param eventID lahetettavan eventin numero
     * @param item valikon rivin teksti
     */
    public void addItem( int eventID, String item ) 
    {
	if (itemCount < 10)
	{
	    items[itemCount] = new MenuItem( eventID, item, true );
	    itemCount++;
	}
	
	// rivit eivat mahdu laatikkoon - valikosta tulee vieritettava
	if ( itemCount > 9 - (hasTitle ? 1 : 0) ) 
	{
	    visibleCount = 9 - (hasTitle ? 1 : 0);
	    scrollable = true;
	}
	// Height is visible rows times 24 plus 24 of padding. For example, 3 items with a title give
	// 24*4+24 = 120.
	boxHeight = Screen.rowHeight * ( scrollable ? visibleCount 
		: itemCount + (hasTitle ? 1 : 0 ) ) + 24;
	
	// Width only grows, to the widest label plus 36 pixels.
	int w = TextWrap.textWidth( item ) + 36;
	boxWidth = w > boxWidth ? w : boxWidth;
	posX = ( Screen.screenWidth - boxWidth ) >> 1;
	posY = ( Screen.screenHeight - boxHeight ) >> 1;
    }
    
    /**
     * Asettaa valikon rivin uudeksi tekstiksi
     * @param index valikon rivin indeksi, jonka tekstiä muutetaan
     * @param newText uusi teksti
     */
    public void setItemText( int index, String newText ) 
    {
	if (index < 0 || index >= itemCount) return;
	items[index].label = newText;
    }
    
    /**
     * Moves up with wrap to the last item, repeating until an enabled item is reached, and keeps
     * scrollOffset so the selection stays visible. A selection of -1 becomes 0.
     */
    public void selectPrevious() 
    {
	if ( selected != -1 ) 
	{
	    do {
		selected--;
		if ( selected < 0 )
		    selected = itemCount - 1;
		// tsekataan reunat ja vieritetaan tarvittaessa
		if ( selected < scrollOffset )
		    scrollOffset--;
		else if ( selected >= scrollOffset + visibleCount )
		    scrollOffset = selected - visibleCount + 1;
	    } while ( !items[selected].enabled ); // ohitetaan valitsemattomissa olevat
	}
	else selected = 0;
    }
    
    public void selectNext() 
    {
	if ( selected != -1 ) 
	{
	    do {
		selected++;
		if ( selected >= itemCount )
		    selected = 0;
		// Stepping past the bottom scrolls down one row, and wrapping to item 0 resets
		// scrollOffset to 0.
		if ( selected >= scrollOffset + visibleCount )
		    scrollOffset++;
		else if ( selected < scrollOffset )
		    scrollOffset = selected;
	    } while ( !items[selected].enabled );
	} else	selected = 0;
    }
    
    /**
     * Type 2 codes 3/13 move up, 9/14 move down, and 6/17 post the enabled selected item as a type
     * 5 event carrying the item; every type 2 event counts as handled. Type 4 code 18 posts the
     * left soft key code, or the selected item if that code is unset. Code 19 posts the right soft
     * key code if it is set. Any other event type returns false.
     */
    public boolean handleEvent( Event event ) 
    {
	if ( event.type == 2 ) {
	    switch ( event.code ) 
	    {
	    case 3:
	    case 13:
		selectPrevious();
		startMusic();
		break;
	    case 9:
	    case 14:
		selectNext();
		startMusic();
		break;
	    case 6:
	    case 17:
		// jos valittu jotain, lahetetaan valikon eventti
		if ( selected >= 0 && selected < itemCount && items[selected].enabled  )
		{
		    postEventWithData( 5, items[selected].id, items[selected] );
		    startMusic();
		}
		break;
	    }
	    return true;
	} 
	else if ( event.type == 4 ) 
	{
	    if ( event.code == 18 ) {
		if ( leftKeyCode >= 0 )
		    postEvent( 5, leftKeyCode );
		else if ( selected >= 0 && selected < itemCount )
		    postEventWithData( 5, items[selected].id, items[selected] );
	    } else if ( event.code == 19 ) {
		if ( rightKeyCode >= 0 ) postEvent( 5, rightKeyCode );
	    }
	    return true;
	}
	return false;
    }
    
    public void paint2( Graphics g ) 
    {
 	// Without a background image, every second pixel row is drawn light grey, which stripes the
 	// screen.
 	if ( background != null )
 	    g.drawImage( background, 0, 0, 20 );
 	else {
 	    g.setColor( 0xcccccc );
 	    for ( int i = Screen.screenHeight >> 1; i >= 0; i-- )
 		g.drawLine( 0, ( i << 1 ) + 1, Screen.screenWidth, ( i << 1 ) + 1 );
 	}	
 	
 	Painter.drawFramedPanel( g, posX, posY, boxWidth, boxHeight, backColor );
 	
 	if ( hasTitle && title != null ) 
 	{
 	    g.setColor( 0xfc6204 );
 	    g.drawString( title, posX + ( boxWidth >> 1 ), posY + 12, 17 );
 	}
 	
 	// The highlight bar sits at the selected row's position relative to scrollOffset, one row
 	// lower when there is a title.
 	if ( selected >= 0 && selected < itemCount )
 	    Painter.fillPanel( g, posX + 3,
 			       ( selected - scrollOffset + ( hasTitle ? 1 : 0 ) ) * rowHeight + posY + 12,
 			       boxWidth - 6, rowHeight );
 	
 	// Non-scrollable menus draw every item; scrollable ones draw visibleCount rows starting at
 	// scrollOffset.
 	for ( int i = scrollOffset; i < ( scrollable ? scrollOffset + visibleCount : itemCount ) ; i++ ) 
 	{
 	    if ( items[i].enabled ) 
		g.setColor( 0xffffff );
 	    else
 		g.setColor( 0x888844 );
 	    
 	    g.drawString( items[i].label, posX + ( boxWidth >> 1 ), ( i - scrollOffset + ( hasTitle ? 1 : 0 ) ) * rowHeight + posY + 12 + textOffset, 17 );
 	}
 	
 	// vieritettavan valikon nuoli alareunaan
 	if ( scrollable && itemCount > 0 && selected < itemCount - 1 ) 
 	{
 	    int c = 255 * selected / itemCount;
 	    Painter.drawArrow( g, posX + ( boxWidth >> 1 ),
 				 posY + 12 + ( scrollable
 						   ? visibleCount
 						   : itemCount )
 				 * rowHeight
 				 + ( hasTitle ? rowHeight : 0 ), 0, c << 16 | c << 8 | c );
 	}
	
	// piirretaan softkeyt
	paintSoftKeys(g);
    }
    
    /**
     * Starts the shared static player when one is set and not already playing. handleEvent calls
     * this after each navigation or firing key.
     */
    public void startMusic() 
    {
	if ( music != null && !music.isPlaying() ) 
	{
	    music.start();
	}
    }
    
    
    /**
     * The menu cannot be painted or handle events afterwards, because items becomes null.
     */
    public void release() 
    {
 	title = null;
 	for ( int i = items.length - 1; i >= 0; i-- )
	    items[i] = null;
 	items = null;
 	background = null;
 	System.gc();
    }
}
