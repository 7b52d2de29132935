/*
 * Shows, read-only, the children of a chosen element that carry a given name as combo box entries,
 * sorted by a comparator. setContentRoot detaches the previous root, then chains a children model,
 * a sorted SetBasedListModel and a Swing combo box model. Content changes below the root are
 * reported as changes of the affected entry. setElement throws.
 */
package palio.application.config.gui;

import java.util.Comparator;

import javax.swing.JComboBox;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.gui.DataModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.ThisFunction;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingModels;

public class XMLComboBox implements XMLControl, ConfigurationListener
{
    // === Fields ==============================================================

    private final JComboBox control;

    /**
     * Created once and passed to each Swing list model built in setContentRoot, so row changes
     * raised in contentChanged reach whichever model is current.
     */
    private final ObjectChangesSupport<Configuration.Element> changes =
        new ObjectChangesSupport(Spaces.javaClass(Configuration.Element.class));

    private Configuration.Element contentRoot = null;

    private ConfigurationElementChildrenModel children = null;

    private SetBasedListModel<Configuration.Element> list = null;


    // === Constructors ========================================================

    public XMLComboBox(JComboBox control)
    {
        this.control = control;
        // Not editable, so users pick one of the listed elements instead of typing a value.
        control.setEditable(false);
    }


    // === ConfigurationListener Implementation ================================

    public void contentChanged(Configuration.Element source)
    {
        // Walks up to the ancestor that is a direct child of contentRoot and reports that entry as
        // changed. With root > item > title, an edit of title steps to item, whose parent is root,
        // so item is refreshed. Reaching a parentless element first reports nothing.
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
            // This view and the old children model must be detached and the old list disposed
            // before the fields are overwritten, or the old root keeps notifying them.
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

            // ThisFunction maps each element to itself, so the list holds the elements directly,
            // ordered by the comparator, which is ascending when the two-argument overload is
            // used.
            list = new SetBasedListModel(children, (ObjectFunctionModel)new ThisFunction(Spaces.javaClass(Configuration.Element.class)), comparator);

            control.setModel(DataModels.createComboBoxModel(SwingModels.createList(list, changes)));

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
        // Editability is mapped to the enabled state, since typing is already switched off in the
        // constructor.
        return control.isEnabled();
    }

    public void setEditable(boolean editable)
    {
        control.setEnabled(editable);
    }

    public JComboBox getPane()
    {
        return control;
    }

    public void dispose()
    {
        if(contentRoot == null) return;

        contentRoot.removeConfigurationListener(this);
        contentRoot.removeConfigurationListener(children);
        list.dispose();
    }
}
