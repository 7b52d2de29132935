package palio.application.util;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

/**
 *  A simple one-method <code>interface</code> that is used
 *  for implementation of OMEA operations. It can be used
 *  for bulk initialization of OMEA objects.
 */
public interface OmeaObjectSetup
{
	/**
	 *  Performs an action on the given object.
	 * 
	 *  @param	omeaObject	the object to setup; may be not in valid state
	 *  @throws	OmeaException	if failure occured when setuping this object
	 */  
	public void performAction(OmeaObject omeaObject) throws OmeaException;
}
