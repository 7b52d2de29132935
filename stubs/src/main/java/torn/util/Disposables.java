// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.util.ArrayList;
import java.util.List;

/** Disposables handed over to a holder that disposes them all with itself. */
public class Disposables implements Disposable {
    private final List<Disposable> items = new ArrayList<Disposable>();

    public synchronized void add(Disposable d) {
        items.add(d);
    }

    public void dispose() {
        List<Disposable> copy;
        synchronized (this) {
            copy = new ArrayList<Disposable>(items);
            items.clear();
        }
        for (Disposable d : copy)
            d.dispose();
    }
}
