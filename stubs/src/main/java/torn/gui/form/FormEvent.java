// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import java.util.EventObject;

public class FormEvent extends EventObject {
    FormEvent(Form source) {
        super(source);
    }
}
