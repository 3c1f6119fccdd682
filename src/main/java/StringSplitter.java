import java.util.Vector;

public final class StringSplitter {
    public static String []split(String str, String splitBy){
     Vector tokens = new Vector();
     int splitIndex = splitBy.length() == 0 ? -1 : str.indexOf( splitBy );
     int starIndex = 0;
     String startStr = str;

     while(splitIndex!=-1)
     {
       tokens.addElement(startStr.substring(0,splitIndex));
       startStr = startStr.substring(splitIndex+splitBy.length());
       splitIndex = startStr.indexOf( splitBy );
     }
     tokens.addElement(startStr.substring(splitIndex+1));
     String[] tmp = new String[tokens.size()];
     for (int k=0;k<tmp.length;k++) {
       tmp[k]=tokens.elementAt(k)+"";
     }
     return tmp;
  }
}
