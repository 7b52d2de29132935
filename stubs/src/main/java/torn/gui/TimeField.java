// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

/** Field editing a time of day as "HH:mm" text. */
public class TimeField extends DateTextField {
    public TimeField() {
        super("HH:mm");
    }
}
