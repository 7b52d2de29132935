// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui;

import java.util.Comparator;

public class Comparators {
    private Comparators() {
    }

    /** Natural order for mutually comparable values, otherwise by toString(); nulls first. */
    public static final Comparator default_ascending = new Comparator() {
        public int compare(Object a, Object b) {
            if (a == null || b == null)
                return a == null ? (b == null ? 0 : -1) : 1;
            if (a instanceof Comparable && a.getClass() == b.getClass())
                return ((Comparable) a).compareTo(b);
            return a.toString().compareTo(b.toString());
        }
    };

    /** By toString(); nulls first. */
    public static final Comparator default_ascending_toString = new Comparator() {
        public int compare(Object a, Object b) {
            if (a == null || b == null)
                return a == null ? (b == null ? 0 : -1) : 1;
            return a.toString().compareTo(b.toString());
        }
    };
}
