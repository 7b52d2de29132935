// Small stand-in for the torn library, written from palio.application's calls.
package torn.dynamic;

public interface Factory {
    Object createObject();
}
