/*
 * Runs the load test end to end against a JDK HttpServer on a loopback ephemeral port, whose one
 * handler records every request and replies without a body. runAndRead drives one LoadTestHandler
 * run, writes the returned futures with ResultWriter, stops the handler and reads out.csv back.
 * Meanwhile, received holds what the server actually got. The request path picks the reply:
 * /redirect gives a 302, and /slow blocks on a latch until it is released. The tests cover request
 * shape, a dropped body or Authorization header, redirects that are not followed, runs with no
 * rows, refusal of an overlapping run and the shipped config file.
 */
package ch.syretia.tic.loadtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The load test job as App joins it, against an HTTP server on loopback
 */
class LoadTestTest {

  private static final String HEADER = "\"request at\",\"response time (ms)\",\"status code\"";
  /**
   * Filled on the server's threads and read on the test thread, hence a thread-safe list; it is
   * static and cleared before each test.
   */
  private static final List<String> received = new CopyOnWriteArrayList<>();
  /**
   * Starts at a count of one and is never reset, so once it is counted down, every later /slow
   * request answers at once.
   */
  private static final CountDownLatch release = new CountDownLatch(1);
  private static HttpServer server;
  /**
   * Kept by runAndRead so a test can join each future and inspect its Result.
   */
  private List<CompletableFuture<Result>> results;

  @TempDir
  Path dir;

  @BeforeAll
  static void startServer() throws IOException {
    // Port 0 lets the system choose a free port, which config reads back from getAddress; a
    // backlog of 0 uses the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // String.join writes an absent header as null, so a request with no Content-Type and no
      // Authorization is recorded as METHOD|null|null|body.
      received.add(String.join("|", exchange.getRequestMethod(),
        exchange.getRequestHeaders().getFirst("Content-Type"),
        exchange.getRequestHeaders().getFirst("Authorization"), body));
      int status = 200;
      // The client must not follow this redirect; recordsARedirectAsIs expects the 302 and exactly
      // one received request.
      if (exchange.getRequestURI().getPath().equals("/redirect")) {
        exchange.getResponseHeaders().add("Location", "/");
        status = 302;
      } else if (exchange.getRequestURI().getPath().equals("/slow")) {
        try {
          release.await();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      // A length of -1 sends no response body.
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    server.start();
  }

  @AfterAll
  static void stopServer() {
    // Releases any request still blocked on /slow so the server can stop; counting down a latch
    // that is already open has no effect.
    release.countDown();
    server.stop(0);
  }

  @BeforeEach
  void clear() {
    received.clear();
  }

  private Config config(String baseUrl, String subSite, String method, String body, String type,
                        String token, String authType, int requests) {
    // outputPath is the temporary directory with a trailing slash, and runAndRead reads out.csv
    // from under it.
    return new Config(dir + "/", baseUrl, subSite, method, body, type, token, authType, requests);
  }

  private Config config(String subSite, String method, String body, String type, String token,
                        String authType, int requests) {
    return config("http://127.0.0.1:" + server.getAddress().getPort(), subSite, method, body, type,
      token, authType, requests);
  }

  /**
   * The handler is stopped only after the CSV has been written from the futures that run returned.
   */
  private List<String> runAndRead(Config config) throws IOException {
    final LoadTestHandler handler = new LoadTestHandler();
    results = handler.run(config);
    ResultWriter.writeToCSVFile(results, config.outputPath);
    handler.stop();
    return Files.readAllLines(dir.resolve("out.csv"));
  }

  @Test
  void sendsTheConfiguredRequestsAndWritesOneRowEach() throws IOException {
    final List<String> lines = runAndRead(config("/items", "POST", "{\"a\":1}", "application/json", "abc", "Bearer", 5));

    assertEquals(6, lines.size());
    assertEquals(HEADER, lines.get(0));
    // Each row holds an instant ending in Z, a response time in whole ms and status 200.
    lines.subList(1, 6).forEach(l -> assertTrue(l.matches("\\S+Z,\\d+,200"), l));
    assertEquals(5, received.size());
    // The content type arrives with a charset suffix, and Authorization arrives as the auth type,
    // a space, then the token.
    received.forEach(r -> assertEquals("POST|application/json; charset=utf-8|Bearer abc|{\"a\":1}", r));
    results.forEach(f -> assertEquals("{\"a\":1}", f.join().requestBody));
  }

  @Test
  void leavesOutBodyAndAuthorizationWhenOneOfTheirPartsIsEmpty() throws IOException {
    // Here an empty content type drops the body x and an empty auth type drops the token; in the
    // next call an empty body and an empty token drop them even though a type is set.
    runAndRead(config("/", "DELETE", "x", "", "abc", "", 1));
    runAndRead(config("/", "DELETE", "", "text/plain", "", "Bearer", 1));

    assertEquals(List.of("DELETE|null|null|", "DELETE|null|null|"), received);
  }

  @Test
  void recordsARedirectAsIs() throws IOException {
    final List<String> lines = runAndRead(config("/redirect", "GET", "", "", "", "", 1));

    assertEquals(2, lines.size());
    assertTrue(lines.get(1).endsWith(",302"), lines.get(1));
    assertEquals(1, received.size());
  }

  @Test
  void writesOnlyTheHeaderWhenNoRequestSucceeds() throws IOException {
    // Zero requests give only the header row.
    assertEquals(List.of(HEADER), runAndRead(config("/", "GET", "", "", "", "", 0)));

    final int closedPort;
    // The socket closes when the block ends, so nothing listens on this port and every request is
    // refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    final Config refused = config("http://127.0.0.1:" + closedPort, "/", "GET", "", "", "", "", 4);
    // The preemptive 10 s limit fails the test if refused connections keep the run from finishing.
    assertEquals(List.of(HEADER), assertTimeoutPreemptively(Duration.ofSeconds(10), () -> runAndRead(refused)));
  }

  @Test
  void refusesASecondRunWhileOneIsGoing() {
    final LoadTestHandler handler = new LoadTestHandler();
    final Config slow = config("/slow", "GET", "", "", "", "", 1);
    // The request of the first run blocks in the /slow handler, so the run is still in progress
    // when the second call is made.
    handler.run(slow);
    try {
      assertThrows(IllegalStateException.class, () -> handler.run(slow));
    } finally {
      // Releases the blocked request before stop; this also leaves the latch open for the rest of
      // the class.
      release.countDown();
      handler.stop();
    }
  }

  @Test
  void readsTheShippedConfigFile() throws IOException {
    final Config config = ConfigFactory.newInstance().createConfigFromPropFile("config.properties");

    assertEquals("results/", config.outputPath);
    assertEquals("http://localhost:8080", config.baseUrl);
    assertEquals("GET", config.httpMethod);
    assertEquals("", config.requestBody);
    assertEquals(10, config.numberOfRequests);
    // A missing file makes FileInputStream throw FileNotFoundException, which is an IOException.
    assertThrows(IOException.class, () -> ConfigFactory.newInstance().createConfigFromPropFile("missing.properties"));
  }
}
