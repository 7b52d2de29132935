// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

public interface Disposable {
    void dispose();
}
