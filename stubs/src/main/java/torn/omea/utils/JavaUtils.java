// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.utils;

public class JavaUtils {
    private JavaUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
