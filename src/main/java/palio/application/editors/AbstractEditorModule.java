/*
 * Base for editor modules. It stores the module name and keeps a list of content-change listeners
 * that subclasses notify through fireContentChanged. setContent and validate do nothing by
 * default, so they accept any object.
 */
package palio.application.editors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ValidationException;
import torn.util.VetoException;

public abstract class AbstractEditorModule implements EditorModule {

    private final String name;

    public AbstractEditorModule(String name) {

        this.name = name;
    }

    public String getName() {
         return name;
    }

    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while fireContentChanged is
     * iterating, without a ConcurrentModificationException.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * A single event, whose source is this module, is reused for every notification.
     */
    private ChangeEvent event = new ChangeEvent(this);

    public void addContentChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeContentChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    protected void fireContentChanged() {
        for (ChangeListener l : listeners) l.stateChanged(event);
    }

    public void setContent(Object object)  throws VetoException {}

    public void validate(Object object) throws ValidationException {}
}
