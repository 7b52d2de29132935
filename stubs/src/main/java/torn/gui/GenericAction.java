// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import torn.dynamic.MethodInvocation;
import torn.util.Function;
import torn.util.Property;

/**
 * An action named name: the leading Property arguments become Action values, the last argument
 * (a MethodInvocation, or a Function of arity 0 or 1) is what actionPerformed runs.
 */
public class GenericAction extends AbstractAction {
    private final Object target;

    public GenericAction(String name, Object... propertiesThenTarget) {
        super(name);
        int last = propertiesThenTarget.length - 1;
        for (int i = 0; i < last; i++) {
            Property p = (Property)propertiesThenTarget[i];
            putValue(p.getKey(), p.getValue());
        }
        target = propertiesThenTarget[last];
        if (!(target instanceof MethodInvocation || target instanceof Function))
            throw new IllegalArgumentException("GenericAction needs a MethodInvocation or a Function last");
    }

    public void actionPerformed(ActionEvent e) {
        if (target instanceof MethodInvocation)
            ((MethodInvocation)target).invoke();
        else {
            Function f = (Function)target;
            if (f.getArity() == 0)
                f.invoke();
            else
                f.invoke(e);
        }
    }
}
