package ch.syretia.tic.loadtest;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Http connection handler, not thread safe
 */
public class HttpConnection {

  private final Config config;
  private final OkHttpClient client;
  private final DelayListener clientDelayListener;
  private final Request request;

  /**
   * Set false on each send and reset by the dispatcher's idle callback once no calls remain queued
   * or running.
   */
  public boolean isIdle = true;

  /**
   * HttpConnection constructor
   * @param config client configuration
   */
  public HttpConnection(Config config) {
    this.config = config;
    this.clientDelayListener = new DelayListener();
    // Without redirects, a 3xx status is recorded as is. The listener is what provides the request
    // timestamps.
    this.client = (new OkHttpClient()).newBuilder()
      .followRedirects(false)
      .eventListener(this.clientDelayListener)
      .build();
    // Built once and reused for every call, so config must be assigned first.
    this.request = createRequest();
    // set callback to indicate if the connection allows request
    this.client.dispatcher().setIdleCallback(() -> isIdle = true);
  }

  /**
   *Sends a new request using the client and returns the result asynchronously
   * @return result (future)
   */
  public CompletableFuture<Result> sendRequest() {
    // indicates that the system is not idle.
    isIdle = false;

    // setup request and receivers
    final Call call = client.newCall(request);
    final CompletableFuture<ResponseWrapper> resFuture = new CompletableFuture<>();
    // enqueue must come before the lookup below, because the listener creates this call's timing
    // future in callStart.
    call.enqueue(new Callback() {

      @Override
      public void onFailure(@NotNull Call call, @NotNull IOException e) {
        // Cancelling makes the combined future fail, so ResultWriter drops this request.
        resFuture.cancel(false);
      }

      @Override
      public void onResponse(@NotNull Call call, @NotNull Response response) {
        // Timestamped when the response headers arrive, before the body is read.
        resFuture.complete(new ResponseWrapper(Instant.now(), response));
      }
    });

    // combine result and exact request time (without delay caused by the user pc)
    return clientDelayListener.getOngoingRequest(call)
      .thenCombineAsync(resFuture, (reqW, resW) -> {
        String reqBody = request.body() == null ? "" :  config.requestBody;
        String resBody = "";
        try {
          // string() consumes and closes the body. A read error leaves it empty.
          resBody = resW.response.body() == null ? "" :  resW.response.body().string();
        } catch (IOException e) {
          //ignored
        }

        return new Result(
          request.url().uri(),
          request.method(),
          resW.response.code(),
          reqBody,
          resBody,
          reqW,
          resW.time
        );
      });
  }

  /**
   * Generates the request for the given configuration
   * @return new request
   */
  private Request createRequest() {
    // MediaType.get throws on a malformed content type, which aborts construction.
    final RequestBody reqBody = !this.config.requestBody.isEmpty() && !this.config.contentType.isEmpty()
      ? RequestBody.create(this.config.requestBody, MediaType.get(this.config.contentType))
      : null;

    final Request.Builder builder = new Request.Builder()
      .url(this.config.baseUrl + this.config.subSite)
      .method(this.config.httpMethod, reqBody);

    if (!this.config.authToken.isEmpty() && !this.config.authType.isEmpty()) {
      // For example, authType "Bearer" and token "abc" give "Bearer abc".
      builder.addHeader("Authorization", String.format("%s %s", this.config.authType, this.config.authToken));
    }

    return builder.build();
  }

  /**
   * Stops the client
   */
  public void stop() {
    // Cancelling first fails pending futures. Shutting down the executor lets the dispatcher
    // threads end so the JVM can exit.
    this.client.dispatcher().cancelAll();
    this.client.dispatcher().executorService().shutdown();
  }

  /**
   * Listener to retrieve the delay of a request more accurately
   */
  public static class DelayListener extends EventListener {

    /**
     * Concurrent map, because callbacks run on dispatcher threads while sendRequest reads on the
     * caller's thread.
     */
    private final Map<Call, CompletableFuture<Instant>> ongoingRequests = new ConcurrentHashMap<>();

    /**
     * Gets the request at of the given call
     * @param call determines request
     * @return request at
     */
    public CompletableFuture<Instant> getOngoingRequest(Call call) {
      // Null once callEnd has removed the call.
      return ongoingRequests.get(call);
    }

    @Override
    public void callStart(@NotNull Call call) {
      ongoingRequests.put(call, new CompletableFuture<>());
    }

    /**
     * is called, when the connection is used to send the request
     * @param call determines request
     * @param connection connection handler
     */
    @Override
    public void connectionAcquired(@NotNull Call call, @NotNull Connection connection) {
      // Timing starts here, excluding dispatcher queueing and connection setup.
      ongoingRequests.get(call).complete(Instant.now());
    }

    @Override
    public void callEnd(@NotNull Call call) {
      ongoingRequests.remove(call);
    }

    @Override
    public void canceled(@NotNull Call call) {
      CompletableFuture<Instant> future = ongoingRequests.get(call);
      if (future != null) {
        future.cancel(false);
      }
    }

    /**
     * is called, when the call failed, e.g. before a connection was acquired
     * @param call determines request
     * @param ioe cause of the failure
     */
    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException ioe) {
      // Without this, the timing future of a call that never acquired a connection stays open.
      canceled(call);
    }
  }

  /**
   * Wrapper to bundle the request time and server response
   */
  private static class ResponseWrapper {
    public Instant time;
    public Response response;

    public ResponseWrapper(Instant time, Response response) {
      this.time = time;
      this.response = response;
    }
  }
}
