/*
 * Filters pool objects by a reference slot, keeping those whose reference is among the items
 * picked in a Selector. A checkbox switches the restriction on. Toggling the checkbox always
 * raises a change event, while a selection change raises one only while the box is checked.
 */
package palio.application.filters;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

import palio.application.gui.Swing;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.selectors.SelectionListener;
import torn.omea.gui.selectors.Selector;

public class ReferenceFilter extends AbstractFilter implements ItemListener, SelectionListener
{
	private final OmeaPool      pool;
	private final String        slot;
	private final String        title;
	private  final JCheckBox    selectFromList;
	private final JComponent    pane;
	private final Selector selector;
	
	public OmeaPool getPool()
	{
	    return (pool);
	}
	
	public ReferenceFilter(OmeaPool pool, String slot, String title, String info, Selector selector)
	{
		this.pool = pool;
		this.slot = slot;
		this.title = title;
		this.selector = selector;
		
		// The slot must be a reference slot; this is checked only when assertions are enabled.
		assert(pool.isReference(slot));
		
		selectFromList = new JCheckBox(info+':');
		pane = Swing.borderVertical(8, Swing.borderHorizontal(8, selectFromList, null, null)
		        , selector.getPane(), null);
		
		selectFromList.addItemListener(this);
		selector.addSelectionListener(this);
	}
	
	public Query getQuery()
	{
		if (!selectFromList.isSelected()) return (Queries.all(pool));
		Collection selected = selector.getSelectedItems();
		// If the box is checked but nothing is selected, the filter still imposes no restriction
		// rather than matching nothing.
		if (selected.isEmpty()) return (Queries.all(pool));
		return (Queries.refAccessOneOf(pool, slot, selected));
	}
	
	public String getTitle()
	{
		return (title);
	}
	
	public Component getPane()
	{
		return (pane);
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		fireChangeEvent(new ChangeEvent(e.getSource()));
	}

	public void selectionChanged()
	{
	    // While the box is unchecked the selection does not affect getQuery, so no event is
	    // raised.
	    if (!selectFromList.isSelected()) return;
	    fireChangeEvent(new ChangeEvent(selector.getPane()));
	}

	public void someSelectionRemoved(Collection items)
	{
	    selectionChanged();
	}

	public void someSelectionAdded(Collection items)
	{
	    selectionChanged();
	}
	
	public void clear()
	{
		// The selector's current selection is kept; only the checkbox is reset.
		selectFromList.setSelected(false);
	}
}
