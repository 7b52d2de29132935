// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.gui.ObjectSpace;

/** Base of set models: objects come from createObjects() (a live view), listeners are told by the fire methods. */
public abstract class AbstractObjectSetModel<T> implements ObjectSetModel<T> {
    protected final ObjectSpace<T> space;
    private final List<ObjectSetListener> listeners = new CopyOnWriteArrayList<ObjectSetListener>();
    private Set<T> objects;

    public AbstractObjectSetModel(ObjectSpace<T> space) {
        this.space = space;
    }

    public abstract void startLazyLoading();

    public abstract void resetAll();

    protected abstract Set<T> createObjects();

    public abstract int getObjectCount();

    public abstract boolean contains(Object object);

    public Collection<T> getObjects() {
        if (objects == null)
            objects = createObjects();
        return objects;
    }

    public void addObjectSetListener(ObjectSetListener listener) {
        listeners.add(listener);
    }

    public void removeObjectSetListener(ObjectSetListener listener) {
        listeners.remove(listener);
    }

    protected void fireObjectInserted(T object) {
        for (ObjectSetListener l : listeners)
            l.objectInserted(object);
    }

    protected void fireObjectRemoved(T object) {
        for (ObjectSetListener l : listeners)
            l.objectRemoved(object);
    }

    protected void fireContentChanged() {
        for (ObjectSetListener l : listeners)
            l.contentChanged();
    }
}
