// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.event;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/** Replaces the event queue with one that reports what escapes event dispatch to the hooks. */
public class HookedEventManager {
    private static volatile ExceptionHook unhandledExceptionHook;
    private static volatile ExceptionHook errorHook;
    private static boolean installed;

    private HookedEventManager() {
    }

    public static synchronized void install() {
        if (installed)
            return;
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new HookedQueue());
        installed = true;
    }

    public static void setUnhandledExceptionHook(ExceptionHook h) {
        unhandledExceptionHook = h;
    }

    public static void setErrorHook(ExceptionHook h) {
        errorHook = h;
    }

    private static class HookedQueue extends EventQueue {
        protected void dispatchEvent(AWTEvent event) {
            try {
                super.dispatchEvent(event);
            } catch (Throwable ex) {
                ExceptionHook hook = ex instanceof Error ? errorHook : unhandledExceptionHook;
                if (hook != null)
                    hook.unhandledException(ex);
                else
                    ex.printStackTrace();
            }
        }
    }
}
