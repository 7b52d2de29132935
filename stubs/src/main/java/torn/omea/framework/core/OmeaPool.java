// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

import java.util.Collection;

public interface OmeaPool {
   String getId();
   Collection<String> getSlotCollection();
   boolean isAttribute(String slot);
   boolean isReference(String slot);
   Class getAttributeClass(String slot);
}
