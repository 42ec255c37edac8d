/*
 * Runs one monitoring session from start to finish: it loads settings from the classpath file,
 * samples MBean attributes until the test duration ends, then writes the samples as CSV.
 */
package ch.syretia.tic.inventic.datasource_monitor;

import ch.syretia.tic.inventic.datasource_monitor.JMX.JMXMonitorHandler;
import ch.syretia.tic.inventic.datasource_monitor.configuration.ConfigFactory;
import ch.syretia.tic.inventic.datasource_monitor.output.ResultCSVWriter;

import java.util.concurrent.ExecutionException;

public class App {
    public static void main(String[] args) throws InterruptedException, ExecutionException {
        var conf = ConfigFactory.newInstance().createConfigFromPropFile("config.properties");
        var handler = new JMXMonitorHandler(conf);
        var results = handler.run();
        var writer = new ResultCSVWriter(conf);
        // get() blocks until the background sampling loop has finished.
        writer.writeToFile(results.get());
    }
}
