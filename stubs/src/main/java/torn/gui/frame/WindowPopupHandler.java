// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.frame;

import java.awt.Window;

/** Prepares a window each time before it pops up. */
public interface WindowPopupHandler {
    void prepareWindow(Window window);
}
