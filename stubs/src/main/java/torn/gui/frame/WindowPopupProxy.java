// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.frame;

import java.awt.Window;

/** Hands out the window of a popup policy. */
public interface WindowPopupProxy {
    /** The window to show (created or reused by the policy). */
    Window getWindow();

    /** getWindow() made visible; returns that window. */
    Window popupWindow();
}
