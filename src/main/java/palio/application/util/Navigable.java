package palio.application.util;

/**
 *  Implemented by objects that can navigate to a given item.
 */
public interface Navigable
{
	/** 
	 *  Shows the given item.
	 * 
	 *  @param	item	item to be displayed.
	 */
	public void showItem(Object item);
}
