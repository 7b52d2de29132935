package palio.application.util;

import javax.swing.JMenuItem;

/**
 *  Implemented by objects that can be presented as a menu item.
 */
public interface MenuCapable
{
	/** Creates a menu item for this object. */
	public JMenuItem createMenuElement();
}
