// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models.sets;

public interface ObjectSetListener {
    /** The whole contents may have changed (e.g. after a reload). */
    void contentChanged();

    void objectInserted(Object object);

    void objectRemoved(Object object);
}
