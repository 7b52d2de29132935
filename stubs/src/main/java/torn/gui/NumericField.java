// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.math.BigDecimal;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingConstants;

/** Field editing a number of one class (Integer, Long, Double, BigDecimal, ...); empty text is null. */
public class NumericField extends ValueTextField {
    private final Class numericClass;

    public NumericField(Class numericClass) {
        super(10);
        this.numericClass = numericClass;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Empty text gives null. nullIfInvalid = true: unparsable text also gives null;
     * false: unparsable text throws NumberFormatException.
     */
    public Number getValue(boolean nullIfInvalid) {
        String text = getText().trim();
        if (text.length() == 0)
            return null;
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            if (nullIfInvalid)
                return null;
            throw e;
        }
    }

    public void setValue(Number value) {
        String text;
        if (value == null)
            text = "";
        else if (value instanceof BigDecimal)
            text = ((BigDecimal)value).toPlainString();
        else
            text = value.toString();
        setValueText(text);
    }

    private Number parse(String text) {
        // Integer, Long, Short, Byte, Double, Float, BigInteger and BigDecimal all have a (String) constructor.
        Class c = numericClass == Number.class ? BigDecimal.class : numericClass;
        try {
            return (Number)c.getConstructor(String.class).newInstance(text);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof NumberFormatException)
                throw (NumberFormatException)e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a parsable number class: " + c.getName(), e);
        }
    }
}
