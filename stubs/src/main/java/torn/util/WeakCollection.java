// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Holds its elements weakly in the given backing collection; iteration yields live ones only. */
public class WeakCollection extends AbstractCollection {
    private final Collection backing;

    public WeakCollection(Collection backing) {
        this.backing = backing;
    }

    public boolean add(Object o) {
        return backing.add(new WeakReference(o));
    }

    public int size() {
        int count = 0;
        for (Iterator i = iterator(); i.hasNext(); i.next())
            count++;
        return count;
    }

    public Iterator iterator() {
        final Iterator refs = backing.iterator();
        return new Iterator() {
            private Object next;

            public boolean hasNext() {
                while (next == null && refs.hasNext()) {
                    next = ((WeakReference) refs.next()).get();
                    if (next == null)
                        refs.remove();
                }
                return next != null;
            }

            public Object next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                Object result = next;
                next = null;
                return result;
            }

            public void remove() {
                if (next != null)
                    throw new IllegalStateException("remove() after hasNext()");
                refs.remove();
            }
        };
    }
}
