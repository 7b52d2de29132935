// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.Component;

/** A look applied to a component (button) after it is created. */
public interface ComponentStyle {
    void setupComponent(Component c);
}
