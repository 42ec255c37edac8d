/*
 * Immutable settings for one monitoring run, built by ConfigFactory from a properties file and
 * read by JMXMonitorHandler when it samples the MBean.
 */
package ch.syretia.tic.datasource_monitor;

import java.time.Duration;

import javax.management.ObjectName;

public class Config {
    public final String outputPath;
    public final String uri;
    public final ObjectName dataSourceON;
    public final String[] attributes;
    public final Duration testingDuration;
    /**
     * Pause in milliseconds between two samples, passed to Thread.sleep; testingDuration bounds
     * the whole sampling loop.
     */
    public final Long timeout;

    public Config(final String outputPath,
                  final String uri,
                  final ObjectName dataSourceON,
                  final String[] attributes,
                  final Duration testingDuration,
                  final Long timeout) {
        this.outputPath = outputPath;
        this.uri = uri;
        this.dataSourceON = dataSourceON;
        this.attributes = attributes;
        this.testingDuration = testingDuration;
        this.timeout = timeout;
    }
}
