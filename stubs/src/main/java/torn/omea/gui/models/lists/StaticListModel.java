// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import torn.omea.gui.ObjectSpace;

/** A list filled by addObject, in the order of the calls. */
public class StaticListModel<T> extends AbstractListModel<T> implements ObjectListModel<T> {
    private final ObjectSpace<T> space;
    private final List<T> objects = new ArrayList<T>();

    public StaticListModel(ObjectSpace<T> space) {
        this.space = space;
    }

    public void addObject(T object) {
        if (!space.contains(object))
            throw new IllegalArgumentException(object + " is outside " + space);
        objects.add(object);
        fireIntervalAdded(this, objects.size() - 1, objects.size() - 1);
    }

    public int getSize() {
        return objects.size();
    }

    public T getElementAt(int index) {
        return objects.get(index);
    }
}
