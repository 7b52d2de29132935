// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

/** A form field; the Impl accessors read and write the control directly. */
public interface FormField {
    Object getContentsImpl();

    void setContentsImpl(Object value);
}
