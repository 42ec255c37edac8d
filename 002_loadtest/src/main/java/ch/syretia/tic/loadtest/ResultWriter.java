package ch.syretia.tic.loadtest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Utility class to write the results to a file on the filesystem
 */
public class ResultWriter {

  /**
   * Writes the given results into a CSV file, skipping failed or cancelled requests
   * @param results encapsulation of the result
   * @param outputPath directory where the result should be written
   * @throws IOException generated error when writing file
   */
  public static void writeToCSVFile(List<CompletableFuture<Result>> results, String outputPath) throws IOException {
    // Creates only the last directory level; a failure here surfaces when FileWriter opens the
    // file.
    new File(outputPath).mkdir();

    final FileWriter fileWriter = new FileWriter(outputPath + "out.csv");
    fileWriter.write(String.format(
      "\"%s\",\"%s\",\"%s\"%n",
      "request at",
      "response time (ms)",
      "status code"
    ));

    final ArrayList<String> lines = new ArrayList<>();

    // get() blocks in list order. Failed or cancelled requests are skipped, so there may be fewer
    // rows than requests.
    results.forEach((f) -> {
      try {
        final Result r = f.get();

        // Unlike the header, rows are unquoted: an ISO-8601 UTC instant, whole milliseconds, and
        // the status code.
        lines.add(String.format(
          "%s,%d,%d%n",
          r.requestAt.toString(),
          r.getDelay().toMillis(),
          r.statusCode
        ));

      } catch (CancellationException | ExecutionException | InterruptedException e) {
        // ignored
      }
    });

    fileWriter.write(String.join("", lines));
    fileWriter.close();
  }
}
