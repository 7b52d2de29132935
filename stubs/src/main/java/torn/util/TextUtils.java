// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.util.ArrayList;
import java.util.List;

public class TextUtils {
    private TextUtils() {
    }

    public static String removeChars(String s, char c) {
        StringBuilder result = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) != c)
                result.append(s.charAt(i));
        return result.toString();
    }

    /** Pieces between separators, empty ones included ("a\n\nb" gives "a", "", "b"). */
    public static String[] split(String s, char separator) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, start)) {
            pieces.add(s.substring(start, i));
            start = i + 1;
        }
        pieces.add(s.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }
}
