// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import java.util.List;

public interface QueryResult {
   List<OmeaObject> getObjects();
}
