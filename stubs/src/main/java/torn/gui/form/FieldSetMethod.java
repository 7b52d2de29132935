// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

public interface FieldSetMethod {
    void set(FormField field, Object value);
}
