// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.cache;

import java.util.Collections;
import java.util.List;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryResult;

class ListResult implements QueryResult {
   private final List<OmeaObject> objects;

   ListResult(List<OmeaObject> objects) {
      this.objects = Collections.unmodifiableList(objects);
   }

   public List<OmeaObject> getObjects() {
      return objects;
   }
}
