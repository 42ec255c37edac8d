/*
 * Builds a Config from a properties file found through the context class loader, mapping fixed
 * property keys to its fields.
 */
package ch.syretia.tic.inventic.datasource_monitor.configuration;

import ch.syretia.tic.inventic.datasource_monitor.domain.Config;

import java.time.Duration;
import java.util.Properties;

import javax.management.ObjectName;

public class ConfigFactory {

    public static ConfigFactory newInstance() {
        return new ConfigFactory();
    }

    private ConfigFactory() { }

    public Config createConfigFromPropFile(String filename) {
        var classLoader = Thread.currentThread().getContextClassLoader();
        try (var inputStream = classLoader.getResourceAsStream(filename)){
            Properties props = new Properties();
            props.load(inputStream);

            return new Config(
                    props.getProperty("outputPath"),
                    props.getProperty("jmx.uri"),
                    new ObjectName(props.getProperty("mbean.objectName")),
                    props.getProperty("mbean.watchedAttributes").split(" "),
                    Duration.parse(props.getProperty("monitor.testingDuration")),
                    Long.parseLong(props.getProperty("monitor.timeout"))
            );
        } catch (Exception e) {
            // Failures such as a missing file, a malformed object name, or an unparsable duration
            // or number surface as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
