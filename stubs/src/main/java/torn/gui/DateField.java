// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

/** Field editing a date as "yyyy-MM-dd" text. */
public class DateField extends DateTextField {
    public DateField() {
        super("yyyy-MM-dd");
    }
}
