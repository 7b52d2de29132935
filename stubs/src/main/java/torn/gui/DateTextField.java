// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Text field editing a Date in a fixed pattern; empty or unreadable text reads as null. */
abstract class DateTextField extends ValueTextField {
    private final String pattern;

    DateTextField(String pattern) {
        super(pattern.length());
        this.pattern = pattern;
        setToolTipText(pattern);
    }

    public Date getValue() {
        String text = getText().trim();
        if (text.length() == 0)
            return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setValue(Date value) {
        setValueText(value == null ? "" : new SimpleDateFormat(pattern).format(value));
    }
}
