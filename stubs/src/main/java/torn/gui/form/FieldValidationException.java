// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import torn.util.ValidationException;

public class FieldValidationException extends ValidationException {

    public FieldValidationException(String message) {
        super(message);
    }
}
