// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.models;

/** A function over the objects of a model: gives a value for an object. */
public interface ObjectFunctionModel<I, O> {
    O getResult(I object) throws ResultUnavailableException;
}
