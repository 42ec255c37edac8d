/*
 * The ordered samples of one run plus the run's start instant, from which the CSV writer computes
 * each row's offset.
 */
package ch.syretia.tic.inventic.datasource_monitor.domain;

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
