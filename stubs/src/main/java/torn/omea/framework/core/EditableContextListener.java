// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContextListener {
   void stateChanged(EditableContext c);
   void changesCanceled(EditableContext c);
   void changesCommited(EditableContext c);
   void objectChanged(EditableContext c, OmeaObjectId id);
   void errorOccurred(EditableContext c, OmeaException ex);
}
