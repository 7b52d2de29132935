// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContext extends OmeaContext {
   OmeaObject getEditable(OmeaObjectId id) throws OmeaException;
   OmeaObject newTransitoryObject(Query q) throws OmeaException;
   void notifyObjectChanged(OmeaObject object);
   void commitChanges() throws OmeaException;
   void cancelChanges();
   boolean isEditable();
   boolean isDirty();
   boolean isCommiting();
   void addEditableContextListener(EditableContextListener l);
   void removeEditableContextListener(EditableContextListener l);
}
