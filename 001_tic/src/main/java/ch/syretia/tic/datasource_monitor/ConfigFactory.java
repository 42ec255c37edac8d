/*
 * Reads a properties file and converts its six keys into a Config, parsing the object name, the
 * attribute list, the duration and the timeout along the way.
 */
package ch.syretia.tic.datasource_monitor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigFactory {

    public static ConfigFactory newInstance() {
        return new ConfigFactory();
    }

    private ConfigFactory() {
    }

    /**
     * A missing key gives null, so ObjectName, split, Duration.parse or Long.parseLong throws;
     * only outputPath and jmx.uri may stay null. Attributes are split on single spaces, and
     * testingDuration uses ISO-8601 form, e.g. PT5M for five minutes.
     */
    public Config createConfigFromPropFile(String filepath) throws IOException, MalformedObjectNameException {
        try (InputStream inputStream = new FileInputStream(filepath)) {
            Properties props = new Properties();
            props.load(inputStream);
            return new Config(
              /* outputPath: */ props.getProperty("outputPath"),
              /* uri: */ props.getProperty("jmx.uri"),
              /* dataSourceON: */ new ObjectName(props.getProperty("mbean.objectName")),
              /* attributes: */ props.getProperty("mbean.watchedAttributes").split(" "),
              /* testingDuration: */ Duration.parse(props.getProperty("monitor.testingDuration")),
              /* timeout: */ Long.parseLong(props.getProperty("monitor.timeout"))
              );
        }
    }
}
