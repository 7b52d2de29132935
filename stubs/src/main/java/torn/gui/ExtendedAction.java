// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

/** An action named name, carrying each Property as an Action value; subclasses write actionPerformed. */
public abstract class ExtendedAction extends AbstractAction {
    public ExtendedAction(String name, Property... properties) {
        super(name);
        for (Property p : properties)
            putValue(p.getKey(), p.getValue());
    }
}
