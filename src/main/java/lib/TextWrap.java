package lib;

import java.util.Vector;

public class TextWrap 
{
    public static final int textWidth( String s )
    {
	return Screen.defaultFont.stringWidth( s );
    }
    
    /**
     * Generate a list of strings that, if drawn below each other, form the string
     * <code>s</code> wrapped to a maximum width <code>maxWidth</code>
     * @param s string to wrap
     * @param maxWidth maximum width for the strings
     * @return array of strings of text fitting in the width specified.
     */
    public static final String[] wrapText( String s, int maxWidth )
    {
	// Wraps greedily by measuring one character at a time; newlines always end a line, and a
	// trailing newline yields a final empty line only when the whole string fits.
	Vector array = new Vector();
	StringBuffer tmp = new StringBuffer();
	int pos = 0, end = 0;
	String[] result = null;
	
	// mahtuu leveyteen: jaetaan vain rivinvaihdoista
	if ( textWidth( s ) <= maxWidth )
	{
	    // Fast path: the whole string fits, so only split on newlines; setting pos to the length
	    // skips the loop below.
	    while ( ( end = s.indexOf( '\n', pos ) ) != -1 ) 
	    {
		array.addElement( s.substring( pos, end ) );
		pos = end + 1;
	    }
	    array.addElement( s.substring( pos, s.length() ) );
	    pos = s.length();
	}
	
	while ( pos < s.length() ) {
	    if ( s.charAt( pos ) == '\n' ) {
		array.addElement( tmp.toString() );
		tmp = new StringBuffer();
		pos++;
		continue;
	    }
	    tmp.append( s.charAt( pos ) );
	    int len = textWidth( tmp.toString() );
	    pos++;
	    
	    // tarkistetaan, mahtuuko rivi maxWidth leveyteen.
	    if ( len > maxWidth && tmp.length() > 1 ) 
	    {
		// The last character overflowed, so it is dropped and pos rewound to start the next line
		// with it; a single character wider than maxWidth stays alone on its line.
		tmp.setLength( tmp.length() - 1 );
		pos--;
		// ....ja laitetaan listaan
		array.addElement( tmp.toString() );
		tmp = new StringBuffer();
	    } 
	    
	    // Flush the remainder once input is consumed; an empty tail is not added.
	    if ( pos == s.length() ) 
	    {
		if ( tmp.length() > 0 )
		    array.addElement( tmp.toString() );
	    }
	    
	}
	
	result = new String[ array.size() ];
	for ( int i=0; i < array.size(); i++ )
	    result[i] = ( String )array.elementAt( i );
	
	array = null;
	tmp = null;
	return result;
    }
}
