// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/** Runs dispatchEvent() once on the event thread for any number of invokeLater() calls made before it runs. */
public abstract class SmartSwingDispatcher {
    private final AtomicBoolean pending = new AtomicBoolean();

    protected abstract void dispatchEvent();

    public void invokeLater() {
        if (!pending.compareAndSet(false, true))
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pending.set(false);
                dispatchEvent();
            }
        });
    }
}
