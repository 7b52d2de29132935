// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

public class NumberRange {
    private final Number min;
    private final Number max;

    public NumberRange(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(Number n) {
        if (n == null)
            return false;
        double v = n.doubleValue();
        return (min == null || v >= min.doubleValue()) && (max == null || v <= max.doubleValue());
    }

    public String toString() {
        return (min == null ? "" : min.toString()) + " - " + (max == null ? "" : max.toString());
    }
}
