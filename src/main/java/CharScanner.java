/**
 * Holds a string's characters as an array with a position starting at zero.
 */
public final class CharScanner  
{
	char[] chars;
	int    position = 0;
       
	public  CharScanner(String longString) 
	{
		chars = longString.toCharArray();
	}
	
   private CharScanner() {}
}
