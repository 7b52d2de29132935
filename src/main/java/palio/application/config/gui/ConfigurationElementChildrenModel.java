/*
 * Exposes the children of one root element that carry a given name as an observable set. The
 * constructor subscribes to the root. Matching additions and removals keep a lazily computed count
 * in step and fire insert or remove events, and the set view iterates the root's matching children
 * on demand.
 */
package palio.application.config.gui;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.AbstractObjectSetModel;

public class ConfigurationElementChildrenModel extends AbstractObjectSetModel<Configuration.Element>
    implements ConfigurationListener
{
    // === Fields ==============================================================

    private final Configuration.Element root;

    private final String childName;


    // === Constructor =========================================================

    public ConfigurationElementChildrenModel(Configuration.Element root, String childName)
    {
        super(Spaces.javaClass(Configuration.Element.class));

        this.root = root;
        this.childName = childName;

        // Registration happens here, so the owner must remove this model from the root when done,
        // as XMLComboBox and XMLList do.
        root.addConfigurationListener(this);
    }


    // === AbstractObjectSetModel Implementation ===============================

    public void startLazyLoading()
    {
        //No-op
    }

    public void resetAll()
    {
        //No-op
    }


    // === AbstractObjectModel Implementation ==================================

    private int objectCount = -1;

    protected Set<Configuration.Element> createObjects()
    {
        return new AbstractSet<Configuration.Element>()
        {
            public @Override Iterator<Configuration.Element> iterator()
            {
                return root.elementIterator(childName);
            }

            public @Override int size()
            {
                return getObjectCount();
            }
        };
    }

    public int getObjectCount()
    {
        // Counted on first request. With three matching children it becomes 3, and a later
        // matching childAdded raises it to 4 without recounting.
        if(objectCount == -1)
            objectCount = root.elements(childName).size();

        return objectCount;
    }


    // === ConfigurationListener Implementation ================================

    public void contentChanged(Configuration.Element source)
    {
        //No-op
    }

    public void childAdded(Configuration.Element parent, Configuration.Element child)
    {
        // Compared by identity, so events for any other parent are ignored, as are children with
        // another name.
        if(parent != root) return;
        if(!child.getName().equals(childName)) return;

        // A count still at minus one stays so, and the next getObjectCount counts afresh, already
        // including this child.
        if(objectCount != -1) objectCount++;
        fireObjectInserted(child);
    }

    public void childRemoved(Configuration.Element parent, Configuration.Element child)
    {
        if(parent != root) return;
        if(!child.getName().equals(childName)) return;

        if(objectCount != -1) objectCount--;
        fireObjectRemoved(child);
    }


    // === Checking API ========================================================

    public boolean contains(Object object)
    {
        if(object instanceof Configuration.Element == false)
            return false;

        Configuration.Element element = (Configuration.Element)object;

        if(!element.getName().equals(childName))
            return false;

        // Both the name and root.indexOf must match; a same-named element that indexOf does not
        // find is rejected.
        if(root.indexOf(element) != -1)
            return true;

        return false;
    }
}
