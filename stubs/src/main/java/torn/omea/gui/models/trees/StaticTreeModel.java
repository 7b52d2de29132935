// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** A tree built by addChild; each node's children are kept in childOrder. */
public class StaticTreeModel implements ObjectTreeModel {
    private final Comparator childOrder;
    private final Map<Object, List<Object>> children = new HashMap<Object, List<Object>>();
    private final EventListenerList listeners = new EventListenerList();

    public StaticTreeModel(Comparator childOrder) {
        this.childOrder = childOrder;
    }

    public void addChild(Object parent, Object child) {
        List<Object> list = children.get(parent);
        if (list == null)
            children.put(parent, list = new ArrayList<Object>());
        int index = Collections.binarySearch(list, child, childOrder);
        list.add(index < 0 ? -index - 1 : index + 1, child);
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class))
            l.stateChanged(event);
    }

    public List<Object> getChildren(Object parent) {
        List<Object> list = children.get(parent);
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }
}
