package palio.application.editors;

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
     * Holds at most one listener: adding replaces the previous one, and removing clears it only
     * when given that same instance.
     */
    private ChangeListener l = null;

    private ChangeEvent e = new ChangeEvent(this);

    public void addContentChangeListener(ChangeListener l) {
        this.l = l;
    }

    public void removeContentChangeListener(ChangeListener l) {
        if (this.l == l) this.l = null;
    }

    protected void fireContentChanged() {
        if (this.l != null) this.l.stateChanged(e);
    }

    /**
     * Both default to doing nothing, so subclasses override only what they need.
     */
    public void setContent(Object object)  throws VetoException {}

    public void validate(Object object) throws ValidationException {}
}
