package ch.syretia.tic.datasource_monitor;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResultWriter {

    public static void writeToCSVFile(final List<Result> results, String outputPath) throws IOException {
        FileWriter fileWriter = new FileWriter(outputPath);
        // The header comes from the first result's keys, so results must not be empty. Each row
        // relies on its map giving values in that same key order.
        fileWriter.write(String.format("%s,%s%n",
          "attributes at (ms)",
          String.join(",", results.get(0).attributes.keySet())));
        final List<String> lines = new ArrayList<>();
        results.forEach(r ->
          lines.add(String.format(
            "%s,%s%n",
            r.timestamp.toString(),
            String.join(",", r.attributes.values())))
        );
        fileWriter.write(String.join("", lines));
        fileWriter.close();
    }
}
