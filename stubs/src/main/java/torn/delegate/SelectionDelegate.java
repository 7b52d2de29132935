// Small stand-in for the torn library, written from palio.application's calls.
package torn.delegate;

public interface SelectionDelegate {
    void objectSelected(Object object);
}
