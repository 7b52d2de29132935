// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.gui.ObjectSpace;

public class ObjectChangesSupport<T> implements ObjectChangesModel<T> {
    private final ObjectSpace<T> space;
    private final List<ObjectChangesListener<T>> listeners = new CopyOnWriteArrayList<ObjectChangesListener<T>>();

    public ObjectChangesSupport(ObjectSpace<T> space) {
        this.space = space;
    }

    public void addObjectChangesListener(ObjectChangesListener<T> listener) {
        listeners.add(listener);
    }

    public void removeObjectChangesListener(ObjectChangesListener<T> listener) {
        listeners.remove(listener);
    }

    /** Reports a change of an object of this space to every listener. */
    public void objectChanged(T object) {
        if (!space.contains(object))
            throw new IllegalArgumentException(object + " is outside " + space);
        for (ObjectChangesListener<T> l : listeners)
            l.objectChanged(object);
    }
}
