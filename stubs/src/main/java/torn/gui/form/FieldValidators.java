// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import torn.util.NumberRange;

public class FieldValidators {

    public static FieldValidator notNull() {
        return new FieldValidator() {
            public void validate(String label, Object value) throws FieldValidationException {
                if (value == null || (value instanceof String && ((String) value).trim().length() == 0))
                    throw new FieldValidationException("Field \"" + label + "\" requires a value");
            }
        };
    }

    public static FieldValidator maxChars(final int n) {
        return new FieldValidator() {
            public void validate(String label, Object value) throws FieldValidationException {
                if (value != null && String.valueOf(value).length() > n)
                    throw new FieldValidationException("Field \"" + label + "\" accepts at most " + n + " characters");
            }
        };
    }

    public static FieldValidator withinRange(final NumberRange range) {
        return new FieldValidator() {
            public void validate(String label, Object value) throws FieldValidationException {
                if (value instanceof Number && !range.contains((Number) value))
                    throw new FieldValidationException("Field \"" + label + "\" must be within the range " + range);
            }
        };
    }
}
