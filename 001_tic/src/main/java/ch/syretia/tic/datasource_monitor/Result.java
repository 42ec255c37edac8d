/*
 * One sample: the instant it was taken and each attribute name mapped to its value as a string.
 */
package ch.syretia.tic.datasource_monitor;

import java.time.Instant;
import java.util.HashMap;

public class Result {
    public final Instant timestamp;
    public final HashMap<String, String> attributes;

    public Result(final Instant timestamp, final HashMap<String, String> attributes) {
        this.timestamp = timestamp;
        this.attributes = attributes;
    }
}
