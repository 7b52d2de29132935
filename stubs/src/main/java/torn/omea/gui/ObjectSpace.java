// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui;

/** Says which objects belong to a model. */
public interface ObjectSpace<T> {
    boolean contains(Object object);
}
