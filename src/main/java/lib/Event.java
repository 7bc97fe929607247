/*
 * Carries a posted event: a numeric type and code, plus optional data such as a chosen menu item.
 */
package lib;

public class Event 
{
	public int type;
	public int code;
	public Object data;
	
	public Event( int type, int code ) 
	{
		this.type = type;
		this.code = code;
	}
	
	public Event( int type, int code, Object data ) 
	{
		this.type = type;
		this.code = code;
		this.data = data;
	}
}
