/*
 * Combines several filters into one. A list on the left shows each filter with a checkbox marking
 * whether it currently restricts anything, and selecting an entry shows that filter's pane on the
 * right. A change inside a filter only repaints the list and enables the Apply button. Listeners
 * of this pane hear nothing until Apply is pressed or flush is called.
 */
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;

import torn.gui.DataModels;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.QueryUtils;

public class FilterPane extends AbstractFilter implements ChangeListener, ListCellRenderer
                                                        , ListSelectionListener, ActionListener
{
	/**
	 * A single checkbox is reconfigured and returned for every list cell.
	 */
	private final     JCheckBox   renderer = new JCheckBox();
	private   final   Filter[]    filters;
	private final JPanel container;
	private final     JSplitPane    pane;
	private final     JList         list;
	private final JButton       button;
	private final JPanel leftPane;
	
	public FilterPane(Filter ... filters)
	{
	    this.filters = filters;
	    // Listening to every sub-filter is what lets stateChanged enable Apply.
	    for (Filter filter : this.filters) filter.addChangeListener(this);
	    container = new JPanel(new BorderLayout());
		list = new JList(DataModels.createListModel(filters));
		list.setCellRenderer(this);
		list.getSelectionModel().addListSelectionListener(this);
		button = new JButton(CommonsLanguage.getText("generics.apply"));
		button.addActionListener(this);
		button.setEnabled(false);
		button.setAlignmentX(0.5f);
		leftPane = new JPanel(null);
		leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
		JScrollPane listView = new JScrollPane(list);
		listView.setMinimumSize(new Dimension(200, 100));
		listView.setBorder(null);
		leftPane.add(listView);
		leftPane.add(Box.createVerticalStrut(8));
		leftPane.add(button);
		pane = Swing.splitHorizontal(leftPane, container);
		pane.setPreferredSize(new Dimension(200, 100));
		list.setBackground(pane.getBackground());
	}
	
	public JComponent getLeftPane()
	{ return (leftPane); }
	
	public OmeaPool getPool()
	{
	    // Delegates to the first filter, so at least one filter is required; the pools of the
	    // other filters are not consulted.
	    return (filters[0].getPool());
	}
	
	public Query getQuery()
	{
		Query all = null;
		for (Filter filter : filters) {
		    Query query = filter.getQuery();
		    // Always-true sub-queries are skipped, and an always-false one empties the whole
		    // result. Example: date filter unchecked, reference query R and timestamp query T give
		    // and(R, T); if no filter restricts, all(pool) is returned.
		    if (QueryUtils.isAlwaysTrue(query)) continue;
		    if (QueryUtils.isAlwaysFalse(query)) return (Queries.none(getPool()));
		    all = all != null ? Queries.and(all, query) : query;
		}
		return (all != null ? all : Queries.all(getPool()));
	}
	
	public String getTitle()
	{
	    return (null);
	}
	
	public Component getPane()
	{
	    return (pane);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
	    // Ignore intermediate events while the selection is still adjusting.
	    if (e.getValueIsAdjusting()) return;
	    Filter filter = (Filter) list.getSelectedValue();
	    setActiveFilter(filter);
	}
	
	public void setActiveFilter(Filter filter)
	{
	    // The old pane is removed first, and a null filter leaves the area empty; validate and
	    // repaint are needed because the children changed on a visible container.
	    container.removeAll();
	    if (filter != null) {
	        // getPane must return a JComponent or this cast fails; the filter's own border is
	        // dropped and its title goes on the container's titled border.
	        JComponent filterView = (JComponent) filter.getPane();
	        filterView.setBorder(null);
	        container.add(filterView, BorderLayout.CENTER);
	        container.setBorder(new TitledBorder(filter.getTitle()));
	    }
	    //  Updating GUI
	    container.validate();
	    container.repaint();
	}

    public void stateChanged(ChangeEvent e)
    {
        list.repaint();
        button.setEnabled(true);
    }
	
	public Component getListCellRendererComponent(JList list, Object value, int index
	        , boolean isSelected, boolean cellHasFocus)
	{
	    Filter filter = (Filter) value;
	    // The box is ticked when the filter restricts, that is, when its query is not always true.
	    renderer.setSelected(!QueryUtils.isAlwaysTrue(filter.getQuery()));
	    renderer.setText(filter.getTitle());
	    renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		return (renderer);
	}
	
	public void actionPerformed(ActionEvent e)
	{ flush(); }
	
	public void flush()
	{
		// Apply is disabled again before this pane's listeners are notified, with the pane as the
		// event source.
		button.setEnabled(false);
		fireChangeEvent(new ChangeEvent(this));
	}
	
	public void clear()
	{
		// Sub-filters whose checkboxes actually change report back through stateChanged, which
		// re-enables Apply; no event leaves this pane until flush.
		for (Filter filter : filters) filter.clear();
	}
	
}
