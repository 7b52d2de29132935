// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.selectors;

public interface SelectedObjectListener<T> {
    void selectedObjectChanged(T previous, T next);
}
