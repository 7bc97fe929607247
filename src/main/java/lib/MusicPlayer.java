/*
 * Wraps an MMAPI Player for a MIDI stream. The constructor creates, realizes and prefetches the
 * player with a loop count and fetches its volume control, ignoring IO and media errors, so player
 * may stay null. start, stop, isPlaying and setVolume check for null first. release deallocates
 * and closes the player, after which start skips it because its state is CLOSED.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import screens.GameCanvas;

public class MusicPlayer implements PlayerListener 
{
    public Player player;
    private VolumeControl volumeControl;
    private int volume;
    
    public MusicPlayer( InputStream is, int loop ) 
    {
	try {
	    player = Manager.createPlayer( is, "audio/midi" );
	    
	    player.addPlayerListener( this );
	    player.stop();
	    player.realize();
	    player.prefetch();
	    // Passed straight to setLoopCount, where MMAPI treats -1 as looping forever.
	    player.setLoopCount( loop );
	    volumeControl = (VolumeControl) player.getControl( "VolumeControl" );
	}
	
	catch (IOException ioe) 
	{
	} catch (MediaException me) 
	{
	}
    }
    
    public MusicPlayer( String name, int loop ) 
    {
	this( GameCanvas.openResource( name.getClass(), name ), loop );
    }
    
    
    public final void stop() 
    {
	try 
	{
	    if (player != null && player.getState() == Player.STARTED)
	    {
		player.stop();
	    }
	} catch (MediaException e) {
	    e.printStackTrace();
	}
    }
    
    
    public final void start() 
    {
	try 
	{
	    // A closed player is never restarted.
	    if ( player != null && player.getState() != Player.CLOSED && player.getState() != Player.STARTED ) 
	    {
		player.start();
	    }
	} catch (MediaException e) 
	{
	    e.printStackTrace();
	}
    }
    
    
    public final void release() 
    {
	try {
	    if (player != null) 
	    {
		player.deallocate();
		player.close();
	    }
	    if ( volumeControl != null ) 
	    {
		volumeControl = null;
	    }
	    System.gc();
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
    }
    
    public void playerUpdate( Player p, String s, Object o ) 
    {
    }
    
    /**
     * Without a volume control the call is ignored and volume is not stored. The level goes to
     * VolumeControl, which uses 0..100.
     */
    public final void setVolume( int v ) 
    {
	if (volumeControl != null) 
	{
	    volume = v;
	    volumeControl.setLevel( volume );
	}
    }
    
    public final boolean isPlaying() 
    {
	return (player != null && player.getState() == Player.STARTED);
    }
}
