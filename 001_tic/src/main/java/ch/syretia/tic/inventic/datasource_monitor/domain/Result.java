/*
 * One poll of the MBean: the time it was taken, and each attribute name mapped to its value
 * rendered as a string.
 */
package ch.syretia.tic.inventic.datasource_monitor.domain;

import java.time.Instant;
import java.util.HashMap;

public class Result {
    public final Instant timestamp;
    public final HashMap<String, String> attributes;

    public Result(Instant timestamp, HashMap<String, String> attributes) {
        this.timestamp = timestamp;
        this.attributes = attributes;
    }
}
