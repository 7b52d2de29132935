// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.utils;

/** Work run by a thread; performProcess ends early with CanceledException once cancel() was called. */
public abstract class BackgroundProcess implements Runnable {
    public static class CanceledException extends Exception {
        public CanceledException() {
        }
    }

    private final String name;
    private volatile boolean canceled;

    protected BackgroundProcess(String name) {
        this.name = name;
    }

    protected abstract void performProcess() throws CanceledException;

    public void run() {
        try {
            performProcess();
        } catch (CanceledException ex) {
            // cancelled work just ends
        }
    }

    /** Not synchronized: a subclass's synchronized isCanceled may wait for the event thread, which may call this. */
    public void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public String toString() {
        return name;
    }
}
