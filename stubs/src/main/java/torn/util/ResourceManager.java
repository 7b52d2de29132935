// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/** Icons by name from torn's own images and from the pools added by the application. */
public class ResourceManager {
    private static final List<SimpleImageResourcePool> pools = new ArrayList<SimpleImageResourcePool>();
    private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

    static {
        pools.add(new SimpleImageResourcePool(ResourceManager.class.getClassLoader(), "/torn/images"));
    }

    private ResourceManager() {
    }

    public static synchronized void addResourcePool(SimpleImageResourcePool pool) {
        pools.add(pool);
    }

    /** The named icon, or null when no pool holds it. */
    public static synchronized ImageIcon getIcon(String name) {
        ImageIcon icon = cache.get(name);
        if (icon == null) {
            for (SimpleImageResourcePool pool : pools) {
                icon = pool.loadIcon(name);
                if (icon != null) {
                    cache.put(name, icon);
                    break;
                }
            }
        }
        return icon;
    }
}
