// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

/** Field editing a date and time as "yyyy-MM-dd HH:mm" text. */
public class TimestampField extends DateTextField {
    public TimestampField() {
        super("yyyy-MM-dd HH:mm");
    }
}
