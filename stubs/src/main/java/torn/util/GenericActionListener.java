// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torn.dynamic.MethodInvocation;

/** Calls the target's no-arg method of the given name on every action. */
public class GenericActionListener implements ActionListener {
    private final MethodInvocation invocation;

    public GenericActionListener(Object target, String methodName) {
        invocation = new MethodInvocation(target, methodName);
    }

    public void actionPerformed(ActionEvent e) {
        invocation.invoke();
    }
}
