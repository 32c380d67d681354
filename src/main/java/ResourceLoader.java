/*
 * Loads classpath resources through the main instance's class, and reads one system property whose
 * key is built from a byte array.
 */
import java.io.InputStream;

// Resource loading and system property access.
public final class ResourceLoader {

    public final static InputStream openResource(String name){
        // Main.instance must already be set, or this call fails.
        return Main.instance.getClass().getResourceAsStream(name);
    }


    public final static String readSystemProperty() {
        // System.getProperty returns null when the property is unset.
        return System.getProperty(new String(new byte[]{119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103, 46, 115, 109, 115, 46, 115, 109, 115, 99}));
    }

}
