// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static Object[] join(Object[] a, Object[] b) {
        Object[] result = new Object[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** Index of the first element equal to value, or -1. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++)
            if (value == null ? array[i] == null : value.equals(array[i]))
                return i;
        return -1;
    }

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) != -1;
    }
}
