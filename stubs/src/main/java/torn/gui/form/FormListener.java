// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import java.util.EventListener;

public interface FormListener extends EventListener {
    void fieldAdded(FormEvent e);

    void dataChanged(FormEvent e);
}
