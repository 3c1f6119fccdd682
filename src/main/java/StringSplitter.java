/*
 * Splits a string on each literal separator, keeping empty pieces: "a,,b" on "," gives "a", "",
 * "b". An empty separator returns the whole string as its only element.
 */
import java.util.Vector;

public final class StringSplitter {
    public static String []split(String str, String splitBy){
     Vector tokens = new Vector();
     int splitIndex = splitBy.length() == 0 ? -1 : str.indexOf( splitBy );
     String rest = str;

     while(splitIndex!=-1)
     {
       tokens.addElement(rest.substring(0,splitIndex));
       rest = rest.substring(splitIndex+splitBy.length());
       splitIndex = rest.indexOf( splitBy );
     }
     tokens.addElement(rest.substring(splitIndex+1));
     String[] parts = new String[tokens.size()];
     for (int k=0;k<parts.length;k++) {
       parts[k]=tokens.elementAt(k)+"";
     }
     return parts;
  }
}
