// Small stand-in for the torn library, written from palio.application's calls.
package torn.plug;

public interface DataTarget {
    void importData(DataSource source);
}
