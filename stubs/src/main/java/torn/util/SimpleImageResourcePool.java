// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

/** Images found by name under a base path of a class loader. */
public class SimpleImageResourcePool {
    private final ClassLoader loader;
    private final String basePath;

    public SimpleImageResourcePool(ClassLoader loader, String basePath) {
        this.loader = loader;
        String path = basePath.startsWith("/") ? basePath.substring(1) : basePath;
        this.basePath = path.endsWith("/") ? path : path + "/";
    }

    /** The named image, or null when this pool does not hold it. */
    ImageIcon loadIcon(String name) {
        URL url = loader.getResource(basePath + name);
        return url == null ? null : new ImageIcon(url);
    }
}
