package ch.syretia.tic.loadtest;

import java.io.IOException;

/**
 * Entry point of the application
 */
public class App {

  /**
   * @param args unused arguments
   * @throws IOException If properties file could not be read or result file could not be written
   */
  public static void main(String[] args) throws IOException {
    final Config config = ConfigFactory.newInstance().createConfigFromPropFile("config.properties");
    final LoadTestHandler handler = new LoadTestHandler();

    // writeToCSVFile blocks on every future, so stop() below runs only once each request has
    // completed or failed.
    ResultWriter.writeToCSVFile(handler.run(config), config.outputPath);

    handler.stop();
  }
}
