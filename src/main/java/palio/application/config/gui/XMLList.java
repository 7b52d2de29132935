/*
 * Shows the children of a chosen element that carry a given name in a JList, sorted by a
 * comparator. setContentRoot detaches the previous root, then chains a children model, a sorted
 * SetBasedListModel and a Swing list model set directly on the JList. Content changes below the
 * root are reported as changes of the affected entry. setElement throws, so the list is a view
 * only.
 */
package palio.application.config.gui;

import java.util.Comparator;

import javax.swing.JList;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.omea.gui.Comparators;
import torn.omea.gui.functions.ThisFunction;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingModels;

public class XMLList implements XMLControl, ConfigurationListener
{
    // === Fields ==============================================================

    private final JList control;

    /**
     * Created once and handed to each Swing list model built in setContentRoot, so entry changes
     * raised in contentChanged reach the current model.
     */
    private final ObjectChangesSupport<Configuration.Element> changes =
        new ObjectChangesSupport(Spaces.javaClass(Configuration.Element.class));

    private Configuration.Element contentRoot = null;

    private ConfigurationElementChildrenModel children = null;

    private SetBasedListModel<Configuration.Element> list = null;


    // === Constructors ========================================================

    public XMLList(JList control)
    {
        this.control = control;
    }


    // === ConfigurationListener Implementation ================================

    public void contentChanged(Configuration.Element source)
    {
        // Climbs until the parent is contentRoot and reports that direct child as changed. With
        // root > item > title, a change of title steps to item and refreshes item's row. A walk
        // ending at a parentless element reports nothing.
        for(;;)
        {
            Configuration.Element parent = (Configuration.Element)source.getParent();

            if(parent == null) return;

            if(parent == contentRoot)
            {
                changes.objectChanged(source);
                return;
            }

            source = parent;
        }
    }

    public void childAdded(Configuration.Element parent, Configuration.Element child)
    {
        //No-op
    }

    public void childRemoved(Configuration.Element parent, Configuration.Element child)
    {
        //No-op
    }


    // === XMLControl Implementation ===========================================

    public void setElement(Configuration.Element element)
    {
        throw new RuntimeException("This control cannot be hooked to any element - it's just a view");
    }


    // === Public API ==========================================================

    public void setContentRoot(Configuration.Element element, String childName)
    {
        setContentRoot(element, childName, Comparators.default_ascending);
    }

    public void setContentRoot(Configuration.Element element, String childName, Comparator comparator)
    {
        if(contentRoot != null)
        {
            // Both this view and the old children model are removed and the old list disposed
            // before the fields are replaced, so the previous root stops notifying them.
            contentRoot.removeConfigurationListener(this);
            contentRoot.removeConfigurationListener(children);
            list.dispose();
        }

        contentRoot = element;

        control.setEnabled(element != null);

        if(element != null)
        {
            children = new ConfigurationElementChildrenModel(element, childName);

            contentRoot.addConfigurationListener(this);

            // ThisFunction maps each element to itself, so rows are the elements themselves,
            // ordered by the comparator, which is ascending through the two-argument overload.
            list = new SetBasedListModel(children, (ObjectFunctionModel)new ThisFunction(Spaces.javaClass(Configuration.Element.class)), comparator);

            control.setModel(SwingModels.createList(list, changes));

            control.setEnabled(true);
        }
        else
        {
            children = null;
            list = null;
        }
    }

    public ObjectListModel<Configuration.Element> getModel()
    {
        return list;
    }

    public boolean isEditable()
    {
        // Editability is mapped to the enabled state, since a JList offers no editing of its own.
        return control.isEnabled();
    }

    public void setEditable(boolean editable)
    {
        control.setEnabled(editable);
    }

    public JList getPane()
    {
        return control;
    }

    /**
     * Undoes the registrations made in setContentRoot for the current root, and does nothing when
     * no root was set.
     */
    public void dispose()
    {
        if(contentRoot == null) return;

        contentRoot.removeConfigurationListener(this);
        contentRoot.removeConfigurationListener(children);
        list.dispose();
    }
}
