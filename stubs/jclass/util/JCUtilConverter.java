/*
 * Stand-in for the commercial widget library's string converter: splits a list of
 * tab labels written as one string.
 */
package jclass.util;

import java.util.Vector;

public class JCUtilConverter
{
    /** Splits s on commas. */
    public static String[] toStringList(String s) {
        return toStringList(s, ',');
    }

    /** Splits s on the given character; "a,b" gives {"a", "b"}, "" gives no items. */
    public static String[] toStringList(String s, char separator) {
        Vector items = new Vector();
        if (s != null && s.length() > 0) {
            int start = 0;
            int end;
            while ((end = s.indexOf(separator, start)) != -1) {
                items.addElement(s.substring(start, end));
                start = end + 1;
            }
            items.addElement(s.substring(start));
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }
}
