/*
 * Plays frame animations read from a binary stream. `load` fills three tables: part rectangles in
 * the sheet image (frameBounds), per-frame lists of draw commands of four shorts each (part index,
 * flip bits, x offset, y offset), and sequences of (frame id, tick count) byte pairs.
 * `setSequence` picks a sequence, `advance` or `advanceNoLoop` step through it one tick per call,
 * and `paint` draws each command of currentFrame by clipping to the part and offsetting the image.
 * `load` must run first, because the other methods index the arrays it creates.
 */
package lib;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animoitu sprite. Metodeita:<br>
 * void <b>setSequence</b>( int, boolean ) - vaihtaa spriten animaatiokuviosarjaa.<br>
 * void <b>translate</b>( int, int ) - siirtää spritee suhteessa omaan paikkaansa.<br>
 * void <b>setPosition</b>( int, int) - asettaa spriten paikan.<br>
 * <br>
 */

public class AnimatedSprite {
    /**
     * Four entries per part: x, y, width and height in the sheet image, each read as an unsigned
     * byte, so every value is in 0..255.
     */
    short[]			frameBounds;
    private byte[]		frameTags;
    private short[][]	frameCommands;
    private byte[][]	sequences;
    
    // koordinaatit ja ankkuri.
    public int posX, posY;
    public int anchorX, anchorY;
    /**
     * Index 0 mirrors the whole sprite horizontally and index 1 vertically; paint reads only these
     * two slots.
     */
    boolean[] flipped = new boolean[4];
    
    public int layer;
    
    /**
     * Index into frameCommands, always recomputed from sequence and frameStep through getFrameId.
     */
    int currentFrame;
    int sequence;
    int frameStep;
    /**
     * Number of advance calls spent on the current step, compared against that step's duration
     * byte.
     */
    byte frameTicks;
    
    public boolean visible = true;
    
    
    public AnimatedSprite() 
    {
	
    }
    
    /**
     * With interrupt true the sprite restarts at step 0 of newSequence, even if that sequence is
     * already playing. With interrupt false, naming the current sequence returns with nothing
     * changed; otherwise only currentFrame is recomputed from the stored sequence and step.
     */
    public void setSequence( int newSequence, boolean interrupt ) 
    {
	if ( interrupt ) 
	{
	    sequence = newSequence;
	    frameStep = 0;
	    frameTicks = 0;
	} else if ( sequence == newSequence )
	    return;
	currentFrame = getFrameId( sequence, frameStep );
    }
    
    public void setPosition( int x, int y ) 
    {
	posX = x;
	posY = y;	
    }
    
    public void setAnchor( int x, int y ) {
	anchorX = x;
	anchorY = y;
    }
    
    public void translate( int x, int y ) 
    {
	posX += x;
	posY += y;	
    }
    
    /**
     * Reads the stream in this order: a flags byte, an unsigned-short part count with four
     * unsigned bytes per part, an unsigned-byte frame count with each frame's commands, then an
     * unsigned-byte sequence count with its pairs. Any exception is caught and ignored, so the
     * arrays built up to that point stay as they are.
     */
    public void load( DataInputStream dis ) 
    {
	try 
	{
	    // Bit 0x10 makes each command's x offset a signed short instead of a byte, and 0x20 does
	    // the same for the y offset. A clear 0x40 means four tag bytes follow each frame, and a
	    // clear 0x80 means four reference-pixel bytes follow.
	    byte flags = dis.readByte();
	    int colCmdCount;
	    
	    int count = dis.readUnsignedShort();
	    frameBounds = new short[count * 4];
	    for (int i = 0; i < count; i++) 
	    {
		frameBounds[ ( i << 2 ) ] = (short) ( dis.readByte() & 0xFF );	// x
		frameBounds[ ( i << 2 ) + 1 ] = (short) ( dis.readByte() & 0xFF );	// y
		frameBounds[ ( i << 2 ) + 2 ] = ( short ) ( dis.readByte() & 0xFF );	// w
		frameBounds[ ( i << 2 ) + 3 ] = ( short ) ( dis.readByte() & 0xFF );	// h
	    }
	    count = dis.readUnsignedByte();
	    
	    if ( ( flags & 64 ) == 0 )
		frameTags = new byte[count << 2];
	    else
		frameTags = null;
	    
	    // Local only: these bytes are read so the stream stays aligned, but they are not kept
	    // after load returns.
	    byte[] refPixels;
	    if ( ( flags & 128 ) == 0 )
		refPixels = new byte[count << 2];
	    else
		refPixels = null;
	    
	    frameCommands = new short[count][];
	    for (int i = 0; i < count; i++) {
		// Each command takes four shorts. The part index and flag bytes are read signed, which is
		// why paint masks the index with 0xff.
		frameCommands[i] = new short[(colCmdCount = dis
						 .readUnsignedByte()) << 2];
		for (int j = 0; j < colCmdCount; j++) {
		    frameCommands[i][ ( j << 2 ) ]     = dis.readByte();
		    frameCommands[i][ ( j << 2 ) + 1 ] = dis.readByte();
		    
		    if ( ( flags & 0x10 ) != 0 )
			frameCommands[i][ (j << 2) + 2 ] = dis.readShort();		 
		    else frameCommands[i][ ( (j << 2) + 2 )] = dis.readByte();
		    
		    if ( ( flags & 0x20 ) != 0 )
			frameCommands[i][ (j << 2) + 3 ] = dis.readShort();		    
		    else frameCommands[i][ ( (j << 2) + 3 )] = dis.readByte();
		}
		if ( ( flags & 64 ) == 0 )
		    dis.readFully( frameTags, i << 2, 4 );
		
		if ( ( flags & 128 ) == 0 )
		    dis.readFully( refPixels, i << 2, 4 );
	    }
	    count = dis.readUnsignedByte();
	    this.sequences = new byte[count][];
	    for (int i = 0; i < count; i++) {
		// Each step is two bytes, frame id then display ticks, so a sequence of 3 steps gives a
		// 6-byte array.
		this.sequences[i] = new byte[ ( colCmdCount = dis.readUnsignedByte() ) * 2];
		dis.readFully( this.sequences[i], 0, colCmdCount * 2 );
	    }
	    
	} catch (Exception exception) 
	{
	}
    }
    
    /**
     * Draws at the given x and y; posX, posY and the anchor are not read here. This assumes load
     * succeeded and currentFrame is valid.
     */
    public void paint( Graphics g, Image img, int x, int y ) 
    {
	if ( img == null ) return;
	
	short[] fc = frameCommands[currentFrame];
	int i = 0, tmpclip_x, tmpclip_y, tmpclip_w, tmpclip_h;
	int srcX, srcY, partWidth, partHeight;
	int drawX, drawY;
	int flip, flipBits, addBounds;
	
	// tallennetaan kliippi talteen ja palautetaan lopuksi.
	tmpclip_x = g.getClipX();
	tmpclip_y = g.getClipY();
	tmpclip_w = g.getClipWidth();
	tmpclip_h = g.getClipHeight();
	
	while ( i < fc.length ) 
	{
	    // The part index is masked to 0..255 and multiplied by 4 to find its rectangle in
	    // frameBounds.
	    int fcBits = fc[i + 1];
	    addBounds = ( fc[i] & 0xff ) << 2;
	    srcX = this.frameBounds[addBounds];
	    srcY = this.frameBounds[ ++addBounds ];
	    partWidth = this.frameBounds[ ++addBounds ];
	    partHeight = this.frameBounds[ ++addBounds ];
	    
	    // framen oma peilaus yhdistettynä koko spriten peilaukseen
	    flip = fcBits & 0x1;
	    if ( this.flipped[0] ) flip ^= 0x1;
	    flipBits = flip;
	    
	    flip = fcBits & 0x2;
	    if ( this.flipped[1] ) flip ^= 0x2;
	    flipBits |= flip;
	    
	    // Whole-sprite flipping mirrors the command offset around the origin. For example, offset
	    // 10 at x 100 gives 90 instead of 110.
	    if ( this.flipped[0] ) drawX = x - fc[i + 2];
	    else drawX = x + fc[i + 2];
	    
	    if ( this.flipped[1] ) drawY = y - fc[i + 3];
	    else drawY = y + fc[i + 3];
	    
	    i += 4;
	    
	    // A mirrored part extends left of drawX by its width, and its source x is mirrored across
	    // the full image width. For example, an image 128 wide with srcX 16 and width 32 gives 128
	    // - 16 - 32 = 80.
	    if ( ( flipBits & 0x1 ) != 0 )
	    {
		drawX -= partWidth;
		srcX = img.getWidth() - srcX - partWidth;
	    }
	    if ( ( flipBits & 0x2 ) != 0 )
	    {
		drawY -= partHeight;
		srcY = img.getHeight() - srcY - partHeight;
	    }
	    
	    int transform = getTransform( ( flipBits & 1 ) != 0, ( flipBits & 2 ) != 0 );
	    
	    // Parts lying wholly above or left of the origin's screen area are skipped; parts past the
	    // right or bottom edge are still clipped and drawn.
	    if ( ( drawY + partHeight < 0 ) || ( drawX + partWidth < 0 ) )
		continue;
	    
	    // Clipping to the part's rectangle while drawing the whole image shifted by (srcX, srcY)
	    // leaves only that part visible. Anchor 20 is TOP|LEFT.
	    g.setClip( drawX, drawY, partWidth, partHeight );
	    
	    if ( transform == 0 ) 
	    {
		g.drawImage( img, drawX - srcX, drawY - srcY, 20 );
	    } else
		Painter.drawDirectImage( g, img, drawX - srcX,
						drawY - srcY,
						20, transform );
	}
	
	// Restores the clip that was saved before the loop.
	g.setClip( tmpclip_x, tmpclip_y, tmpclip_w, tmpclip_h );
    }
    
    /**
     * Each call counts one tick, and the step advances once the tick count reaches that step's
     * duration, wrapping to 0 after the last step. For example, pairs (5,2),(6,3) show frame 5 for
     * 2 calls, then frame 6 for 3 calls.
     */
    public final void advance() 
    {
	frameTicks++;
	
	if ( frameTicks < this.sequences[sequence][ ( ( frameStep << 1 ) + 1) ] ) return;
	
	frameStep++;
	if ( frameStep > (this.sequences[sequence].length >> 1) - 1 )
	    frameStep = 0;
	currentFrame = getFrameId( sequence, frameStep );
	frameTicks = 0;
    }
    
    
    /**
     * Paivittaa kuvaa tietyn sekvenssin loppuun asti - sitten loppuu.
     * @return false, kun sekvenssi on loppunut.
     */
    public final boolean advanceNoLoop() 
    {
	frameTicks++;
	
	if ( frameTicks < this.sequences[sequence][ ( ( frameStep << 1 ) + 1) ] )
	    return true;
	
	frameStep++;
	
	// Past the last step, frameStep is stepped back and false is returned. The last frame stays
	// shown, and frameTicks is not reset.
	if ( frameStep > ( this.sequences[sequence].length >> 1 ) - 1 )
	{
	    frameStep--;
	    return false;
	}
	
	currentFrame = getFrameId( sequence, frameStep );
	frameTicks = 0;
	
	return true;
    }
    
    public final int getSequence() 
    {
	return this.sequence;
    }
    
    /**
     * Returns the step's frame id as 0..255, with no bounds check on sequence or step.
     */
    public final int getFrameId( int sequence, int step ) 
    {
	return sequences[sequence][ (step << 1) ] & 0xff;
    }
    
    /**
     * Passes 1, 2 or 4 to Painter.directionAngle for horizontal, vertical or both mirrors. 0 means
     * no mirroring, which paint draws with plain drawImage.
     */
    static final int getTransform( boolean flipX, boolean flipY )
    {
	if ( !flipX && !flipY ) return 0;
	else if ( flipX && !flipY ) return Painter.directionAngle( 1 );
	else if ( !flipX && flipY ) return Painter.directionAngle( 2 );
	else return Painter.directionAngle( 4 );
    }
    
    /**
     * The copy shares the loaded tables and the flipped array with this sprite, so changing
     * flipped on either affects both. The anchor and visible are not copied, which leaves the copy
     * with anchor 0,0 and visible true.
     */
    public final AnimatedSprite copy() 
    {
	AnimatedSprite as = new AnimatedSprite();
	as.posX = this.posX;
	as.posY = this.posY;
	as.layer = this.layer;
	as.flipped = flipped;
	as.frameBounds = this.frameBounds;
	as.frameTags = this.frameTags;
	as.frameCommands = this.frameCommands;
	as.sequences = this.sequences;
	as.currentFrame = this.currentFrame;
	as.sequence = this.sequence;
	as.frameStep = this.frameStep;
	as.frameTicks = this.frameTicks;
	return as;
    }
}
