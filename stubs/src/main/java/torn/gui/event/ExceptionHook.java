// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.event;

public interface ExceptionHook {
    void unhandledException(Throwable ex);
}
