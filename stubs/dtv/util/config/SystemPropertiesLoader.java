/*
 * Stand-in for the outside dtv.util.config.SystemPropertiesLoader: only the member dtv-ipc calls.
 */
package dtv.util.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;

/**
 * Loads system properties from the classpath.
 */
public class SystemPropertiesLoader {

    /**
     * Sets every property of each "system.properties" file on the classpath that the JVM has not
     * already set.
     *
     * @throws IOException if a file cannot be read
     */
    public void loadSystemProperties() throws IOException {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("system.properties"))) {
            Properties properties = new Properties();
            try (InputStream in = url.openStream()) {
                properties.load(in);
            }
            properties.forEach(System.getProperties()::putIfAbsent);
        }
    }
}
