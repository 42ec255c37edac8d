/*
 * Writes a run's samples to out.csv under the configured path: a header naming the attributes,
 * then one row per sample holding its millisecond offset from the run start followed by the
 * attribute values.
 */
package ch.syretia.tic.inventic.datasource_monitor.output;

import ch.syretia.tic.inventic.datasource_monitor.domain.Config;
import ch.syretia.tic.inventic.datasource_monitor.domain.TestResults;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class ResultCSVWriter {
    private final String outputPath;
    private final String[] attributes ;

    public ResultCSVWriter(Config config) {
        this.outputPath = config.outputPath;
        this.attributes = config.attributes;
        // mkdir creates only the last directory level, and its result is ignored; because out.csv
        // is appended by plain concatenation, the path needs a trailing separator for the file to
        // land inside it.
        new File(outputPath).mkdir();
    }

    public void writeToFile(TestResults results) {
        try {
            FileWriter fileWriter = new FileWriter(outputPath + "out.csv");

            fileWriter.write(String.format(
                    "%s,%s%n",
                    "attributes at (ms)",
                    String.join(",", attributes)
                    )
            );

            // Rows are built first and written in one call. An attribute absent from a sample
            // becomes an empty cell: with attributes A B, a sample at 1500 ms holding only A=5
            // gives 1500,5,
            var lines = new ArrayList<String>();
            // values are written in the header's attribute order
            results.forEach(r ->
                    lines.add(
                            String.format(
                                "%d,%s%n",
                                Duration.between(results.start,r.timestamp).toMillis(),
                                String.join(",", Arrays.stream(attributes)
                                        .map(attribute -> r.attributes.getOrDefault(attribute, ""))
                                        .toArray(String[]::new))
                    )
            ));
            fileWriter.write(String.join("", lines));

            fileWriter.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
