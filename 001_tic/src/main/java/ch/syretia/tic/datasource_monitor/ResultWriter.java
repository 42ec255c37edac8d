package ch.syretia.tic.datasource_monitor;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ResultWriter {

    public static void writeToCSVFile(final List<Result> results, String outputPath) throws IOException {
        try (FileWriter fileWriter = new FileWriter(outputPath)) {
            // The header comes from the first result's keys, so results must not be empty. Each row
            // gives its values for those keys, with an empty cell where its map lacks one.
            final Set<String> keys = results.get(0).attributes.keySet();
            fileWriter.write(String.format("%s,%s%n",
              "attributes at (ms)",
              String.join(",", keys)));
            final List<String> lines = new ArrayList<>();
            results.forEach(r ->
              lines.add(String.format(
                "%s,%s%n",
                r.timestamp.toString(),
                String.join(",", keys.stream().map(key -> r.attributes.getOrDefault(key, "")).toArray(String[]::new))))
            );
            fileWriter.write(String.join("", lines));
        }
    }
}
