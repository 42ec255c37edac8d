/*
 * A copy of a list of samples, paired with the instant at which their run started.
 */
package ch.syretia.tic.datasource_monitor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class TestResults extends ArrayList<Result> {

    public final Instant start;

    public TestResults(Instant start, List<Result> results) {
        super(results);
        this.start = start;
    }
}
