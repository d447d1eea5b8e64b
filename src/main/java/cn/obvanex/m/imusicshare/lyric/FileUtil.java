package cn.obvanex.m.imusicshare.lyric;

import java.util.Arrays;

public class FileUtil {
	  /** 
     * Pad a string with spaces.  
     * @param s  The string to pad out.  
     * @param length  The size to pad to.  
     */ 
	public static String padString(final String s, final int length) {  
        return padString(s, ' ', length);  
    }
	/** 
     * Pad a String with a specific character.  
     * @param s  The string to pad out.  
     * @param padChar  The character to pad the substring with.  
     * @param length  The size to pad to.  
     */ 
    public static String padString(final String s, final char padChar, final int length) {  
        // Keeps the first length characters and pads on the right. For example, ("ab", '*', 4)
        // gives "ab**", ("abcdef", ' ', 4) gives "abcd", and null gives length pad chars. length
        // must not be negative.
        String str = s;
        int numPads = 0;
        if (str == null) {  
            str = "";  
            numPads = length;
        }else {  
        	int strlen = str.length();
        	if (strlen > length) {  
            	str = str.substring(0, length);  
            } else if (strlen < length) {  
                numPads = length - strlen;  
            }  
        }
        
        
        // When no padding is needed, the string is returned without building a new one.
        if (numPads != 0) {  
            final char[] buf = new char[numPads];  
            Arrays.fill(buf, padChar);  
            str = str + new String(buf);  
        }  
        return str;  
    } 
    
    /** 
     * Pad a string with spaces.  
     * @param s - the string to pad out  
     * @param length - the size to pad to  
     */ 
	 public static String rightPadString(final String s, final int length) {  
         return rightPadString(s, ' ', length);  
     }
    
   
    /**
     * Despite the name, this pads on the left and keeps the last length characters. For example,
     * ("ab", '0', 4) gives "00ab" and ("abcdef", ' ', 4) gives "cdef". length must not be
     * negative.
     */
    public static String rightPadString(final String s, final char padChar, final int length) {  
        String str = s;
        int numPads = 0;
        if (str == null) {  
            str = "";  
            numPads = length;
        }else {  
        	int strlen = str.length();
        	if (strlen > length) {  
            	str = str.substring(strlen - length);  
            } else if (strlen < length) {  
                numPads = length - strlen;  
            }  
        }
        
        
        if (numPads != 0) {  
            final char[] buf = new char[numPads];  
            Arrays.fill(buf, padChar);  
            str =  new String(buf) + str;  
        }  
        return str;  
    } 
}
