// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.form;

import java.awt.Component;

public interface ControlStyle {
    void setupComponent(Component c, int flags);
}
