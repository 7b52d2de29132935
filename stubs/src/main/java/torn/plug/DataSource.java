// Small stand-in for the torn library, written from palio.application's calls.
package torn.plug;

import java.util.Collection;

public interface DataSource {
    Collection getFields();

    Object getField(Object fieldId);
}
