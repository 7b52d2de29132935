// Small stand-in for the torn library, written from palio.application's calls.
package torn.debug;

public class BugReport {
    private BugReport() {
    }

    /** The innermost cause of the exception (the exception itself when it has none). */
    public static Throwable getSourceCause(Throwable ex) {
        Throwable source = ex;
        while (source.getCause() != null && source.getCause() != source)
            source = source.getCause();
        return source;
    }
}
