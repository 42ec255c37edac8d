package ch.syretia.tic.loadtest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Handles the lifetime of the load test
 * Note: not thread safe
 */
public class LoadTestHandler {

  private HttpConnection connection;

  /**
   * Sends the configured number of requests as a load test
   * throws IllegalStateException if load test is already running
   * @param config load test configuration
   * @return results
   */
  public List<CompletableFuture<Result>> run(Config config) {
    // Running means a connection exists and its dispatcher still has calls queued or running.
    if (!isRunning()) {
      final ArrayList<CompletableFuture<Result>> futureList = new ArrayList<>();
      connection = new HttpConnection(config);

      // send requests parallel until number of requests were met
      for (int i = 0; i < config.numberOfRequests; i++) {
        // Only enqueues; the dispatcher decides how many run concurrently.
        futureList.add(connection.sendRequest());
      }

      return futureList;
    } else {
      throw new IllegalStateException("A load test is already running.");
    }
  }

  /**
   * Stops the load test
   */
  public void stop() {
    // Safe to call repeatedly. Clearing the field makes isRunning false.
    if (connection != null) {
      connection.stop();
      connection = null;
    }
  }

  /**
   * Checks if the load test is running
   * @return true if the load test is running
   */
  public boolean isRunning() {
    if (connection != null) {
      return !connection.isIdle;
    } else {
      return false;
    }
  }
}
