// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

/** Checks a field's value; the label names the field in the message. */
public interface FieldValidator {
    void validate(String label, Object value) throws FieldValidationException;
}
