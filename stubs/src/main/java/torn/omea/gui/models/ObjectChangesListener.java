// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

public interface ObjectChangesListener<T> {
    void objectChanged(T object);

    void allObjectsChanged();
}
