package ch.syretia.tic.datasource_monitor;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResultWriter {

    public static void writeToCSVFile(final List<Result> results, String outputPath) throws IOException {
        try (FileWriter fileWriter = new FileWriter(outputPath)) {
            // The header comes from the first result's keys, so results must not be empty. Each row
            // gives its values for those keys, with an empty cell where its map lacks one.
            fileWriter.write(String.format("%s,%s%n",
              "attributes at (ms)",
              String.join(",", results.get(0).attributes.keySet())));
            final List<String> lines = new ArrayList<>();
            results.forEach(r ->
              lines.add(String.format(
                "%s,%s%n",
                r.timestamp.toString(),
                String.join(",", results.get(0).attributes.keySet().stream()
                  .map(key -> r.attributes.getOrDefault(key, "")).toArray(String[]::new))))
            );
            fileWriter.write(String.join("", lines));
        }
    }
}
