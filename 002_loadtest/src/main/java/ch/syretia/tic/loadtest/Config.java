package ch.syretia.tic.loadtest;

/**
 * Data wrapper for the configuration parameters of the application
 */
public class Config {

  /**
   * ResultWriter appends "out.csv" directly to this value, so it needs a trailing separator, e.g.
   * "results/".
   */
  public final String outputPath;
  public final String baseUrl;
  public final String subSite;
  public final String httpMethod;
  /**
   * If this or contentType is empty, no body is sent.
   */
  public final String requestBody;
  public final String contentType;
  /**
   * The Authorization header is added only when both this and authType are non-empty.
   */
  public final String authToken;
  public final String authType;
  /**
   * Zero or negative sends no request and writes only the CSV header.
   */
  public final int numberOfRequests;

  /**
   *Config constructor
   * @param outputPath output directory
   * @param baseUrl url to be tested
   * @param subSite sub-path to be tested
   * @param httpMethod http method
   * @param requestBody http body of the request
   * @param contentType (http header) content-type
   * @param authToken token to be used in the authorization header
   * @param authType authentication type, used as scheme in the authorization header
   * @param numberOfRequests number of request to be send out
   */
  public Config(String outputPath,
         String baseUrl,
         String subSite,
         String httpMethod,
         String requestBody,
         String contentType,
         String authToken,
         String authType,
         int numberOfRequests) {

    this.outputPath = outputPath;
    this.baseUrl = baseUrl;
    this.subSite = subSite;
    this.httpMethod = httpMethod;
    this.requestBody = requestBody;
    this.contentType = contentType;
    this.authToken = authToken;
    this.authType = authType;
    this.numberOfRequests = numberOfRequests;
  }
}
