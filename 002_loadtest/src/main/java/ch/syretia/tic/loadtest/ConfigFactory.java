package ch.syretia.tic.loadtest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Builds the load test configuration from a properties file
 */
public class ConfigFactory {

  /**
   * Creates a new factory
   * @return new factory
   */
  public static ConfigFactory newInstance() {
    return new ConfigFactory();
  }

  private ConfigFactory() {
  }

  /**
   * Reads the configuration from a properties file on the filesystem
   * @param filepath path of the properties file
   * @return configuration
   * @throws IOException If the properties file could not be read
   */
  public Config createConfigFromPropFile(String filepath) throws IOException {
    try (InputStream inputStream = new FileInputStream(filepath)) {
      final Properties props = new Properties();
      props.load(inputStream);
      // Every key is read without a default, so a missing one gives null and fails where it is
      // used.
      return new Config(
        props.getProperty("outputPath"),
        props.getProperty("request.baseUrl"),
        props.getProperty("request.subSite"),
        props.getProperty("request.httpMethod"),
        props.getProperty("request.body"),
        props.getProperty("request.contentType"),
        props.getProperty("auth.token"),
        props.getProperty("auth.type"),
        Integer.parseInt(props.getProperty("loadtest.numberOfRequests"))
      );
    }
  }
}
