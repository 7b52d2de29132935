// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.text.ParseException;

public class FormatHandlers {
    private FormatHandlers() {
    }

    public static FormatHandler booleanFormatHandler() {
        return new FormatHandler() {
            public String format(Object value) {
                return value == null ? null : value.toString();
            }

            public Object parse(String text) throws ParseException {
                String t = text.trim();
                if (t.equalsIgnoreCase("true"))
                    return Boolean.TRUE;
                if (t.equalsIgnoreCase("false"))
                    return Boolean.FALSE;
                throw new ParseException("Not a boolean: " + text, 0);
            }
        };
    }

    public static FormatHandler integerFormatHandler() {
        return new FormatHandler() {
            public String format(Object value) {
                return value == null ? null : value.toString();
            }

            public Object parse(String text) throws ParseException {
                try {
                    return Integer.valueOf(text.trim());
                } catch (NumberFormatException ex) {
                    throw new ParseException("Not an integer: " + text, 0);
                }
            }
        };
    }

    public static FormatHandler stringFormatHandler() {
        return new FormatHandler() {
            public String format(Object value) {
                return (String) value;
            }

            public Object parse(String text) {
                return text;
            }
        };
    }
}
