package ch.syretia.tic.loadtest;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;

/**
 * Data wrapper for the Result of a load test request
 */
public class Result {
  public final URI uri;
  public final String method;
  public final int statusCode;
  public final String responseBody;
  public final String requestBody;
  /**
   * When a connection was acquired, not when the call was enqueued.
   */
  public final Instant requestAt;
  /**
   * When the response headers arrived; body transfer is not included.
   */
  public final Instant responseAt;

  /**
   * Result constructor
   * @param uri request uri
   * @param method http method
   * @param statusCode http status code of the response
   * @param requestBody request body
   * @param responseBody response body
   * @param requestAt request utc time
   * @param responseAt response utc time
   */
  public Result(URI uri,
                String method,
                int statusCode,
                String requestBody,
                String responseBody,
                Instant requestAt,
                Instant responseAt) {

    this.uri = uri;
    this.method = method;
    this.statusCode = statusCode;
    this.requestBody = requestBody;
    this.responseBody = responseBody;
    this.requestAt = requestAt;
    this.responseAt = responseAt;
  }

  /**
   * Calculates the requests duration
   * @return request duration
   */
  public final Duration getDelay() {
    // For example, requestAt 12:00:00.100 and responseAt 12:00:00.350 give 250 ms.
    return Duration.between(requestAt, responseAt);
  }
}
