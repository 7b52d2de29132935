// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

public interface FieldGetMethod {
    Object get(FormField field);
}
