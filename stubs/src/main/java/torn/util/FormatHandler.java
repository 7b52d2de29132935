// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.text.ParseException;

public interface FormatHandler {
    String format(Object value);

    Object parse(String text) throws ParseException;
}
