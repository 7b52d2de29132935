// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.sets;

import java.util.Collection;

/** A live set of objects that tells its listeners about changes. */
public interface ObjectSetModel<T> {
    void addObjectSetListener(ObjectSetListener listener);

    void removeObjectSetListener(ObjectSetListener listener);

    /** Asks the set to load its contents if it has not done so; views call it when they attach. */
    void startLazyLoading();

    void resetAll();

    Collection<T> getObjects();

    int getObjectCount();

    boolean contains(Object object);
}
