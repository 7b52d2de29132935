// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.presentation;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ResultUnavailableException;

/** Presents each object with the first part whose space holds it. */
public class CompoundPresentation extends AbstractPresentation<Object> {
    private final ObjectPresentation[] parts;

    public CompoundPresentation(final ObjectPresentation[] parts) {
        super(new ObjectSpace<Object>() {
            public boolean contains(Object object) {
                for (ObjectPresentation p : parts)
                    if (p.getSpace().contains(object))
                        return true;
                return false;
            }
        });
        this.parts = parts.clone();
    }

    private ObjectPresentation partFor(Object object) throws ResultUnavailableException {
        for (ObjectPresentation p : parts)
            if (p.getSpace().contains(object))
                return p;
        throw new ResultUnavailableException("no presentation for " + object);
    }

    public String getTitle(Object object) throws ResultUnavailableException {
        return partFor(object).getTitle(object);
    }

    public Icon getIcon(Object object) throws ResultUnavailableException {
        return partFor(object).getIcon(object);
    }
}
