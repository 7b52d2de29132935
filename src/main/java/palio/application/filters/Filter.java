/*
 * Common contract for a filter: it builds a query over one pool, notifies change listeners, and
 * supplies a titled pane and a reset.
 */
package palio.application.filters;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;

public interface Filter
{
	public OmeaPool getPool();
	
	public Query getQuery();
	
	public void addChangeListener(ChangeListener listener);
	
	public void removeChangeListener(ChangeListener listener);
	
	public String getTitle();
	
	public Component getPane();
	
	public void clear();
}
