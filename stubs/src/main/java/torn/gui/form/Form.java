// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import javax.swing.JComponent;

import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.util.Disposable;

public interface Form extends DataSource, DataTarget, Disposable {
    JComponent getPane();

    void setEnabled(boolean enabled);

    void addFormListener(FormListener l);

    void clear();

    void setField(Object fieldId, Object value);

    void validateContents() throws FieldValidationException;

    void acceptContents();

    void resetToAcceptedContents();

    void focusDefaultField();

    void setFieldSetMethod(Object fieldId, FieldSetMethod m);

    void setFieldGetMethod(Object fieldId, FieldGetMethod m);
}
