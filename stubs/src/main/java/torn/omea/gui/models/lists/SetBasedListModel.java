// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.util.Disposable;

/** The elements of a set, ordered by a comparator over a function's value, following the set's events. */
public class SetBasedListModel<T> extends AbstractListModel<T> implements ObjectListModel<T>, Disposable {
    private final ObjectSetModel<T> set;
    private final ObjectFunctionModel<T, ?> function;
    private final Comparator comparator;
    private final List<T> elements = new ArrayList<T>();
    private final Comparator<T> order = new Comparator<T>() {
        public int compare(T a, T b) {
            return comparator.compare(valueOf(a), valueOf(b));
        }
    };
    private final ObjectSetListener listener = new ObjectSetListener() {
        public void contentChanged() {
            reload();
        }

        public void objectInserted(Object object) {
            insert((T) object);
        }

        public void objectRemoved(Object object) {
            int index = elements.indexOf(object);
            if (index != -1) {
                elements.remove(index);
                fireIntervalRemoved(SetBasedListModel.this, index, index);
            }
        }
    };

    public SetBasedListModel(ObjectSetModel<T> set, ObjectFunctionModel<T, ?> function, Comparator comparator) {
        this.set = set;
        this.function = function;
        this.comparator = comparator;
        set.addObjectSetListener(listener);
        reload();
        set.startLazyLoading();
    }

    /** A value the function cannot give sorts as null. */
    private Object valueOf(T object) {
        try {
            return function.getResult(object);
        } catch (ResultUnavailableException e) {
            return null;
        }
    }

    private void reload() {
        int oldSize = elements.size();
        elements.clear();
        if (oldSize > 0)
            fireIntervalRemoved(this, 0, oldSize - 1);
        elements.addAll(set.getObjects());
        Collections.sort(elements, order);
        if (!elements.isEmpty())
            fireIntervalAdded(this, 0, elements.size() - 1);
    }

    private void insert(T object) {
        if (elements.contains(object))
            return;
        int index = Collections.binarySearch(elements, object, order);
        if (index < 0)
            index = -index - 1;
        else
            while (index < elements.size() && order.compare(elements.get(index), object) == 0)
                index++;
        elements.add(index, object);
        fireIntervalAdded(this, index, index);
    }

    public int getSize() {
        return elements.size();
    }

    public T getElementAt(int index) {
        return elements.get(index);
    }

    /** Detaches from the set and empties the list. */
    public void dispose() {
        set.removeObjectSetListener(listener);
        int oldSize = elements.size();
        elements.clear();
        if (oldSize > 0)
            fireIntervalRemoved(this, 0, oldSize - 1);
    }
}
