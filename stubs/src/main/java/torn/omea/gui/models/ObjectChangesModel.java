// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

/** Tells its listeners which objects changed their contents. */
public interface ObjectChangesModel<T> {
    void addObjectChangesListener(ObjectChangesListener<T> listener);

    void removeObjectChangesListener(ObjectChangesListener<T> listener);
}
