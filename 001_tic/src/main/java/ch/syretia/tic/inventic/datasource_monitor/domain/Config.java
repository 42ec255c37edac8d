/*
 * Holds the monitor settings built by ConfigFactory; JMXMonitorHandler reads the URI, object name,
 * attributes and timing, and ResultCSVWriter reads the output path and the attribute list.
 */
package ch.syretia.tic.inventic.datasource_monitor.domain;

import java.time.Duration;

import javax.management.ObjectName;

public class Config {
    public final String outputPath;
    public final String uri;
    public final ObjectName dataSourceON;
    public final String[] attributes;
    public final Duration testingDuration;
    /**
     * Pause between samples, in milliseconds.
     */
    public final Long timeout;

    public Config(
            String outputPath,
            String uri,
            ObjectName dataSourceON,
            String[] attributes,
            Duration testingDuration,
            Long timeout
    ){
        this.outputPath = outputPath;
        this.uri = uri;
        this.dataSourceON = dataSourceON;
        this.attributes = attributes;
        this.testingDuration = testingDuration;
        this.timeout = timeout;
    }
}
