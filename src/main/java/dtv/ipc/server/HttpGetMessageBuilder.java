package dtv.ipc.server;

import dtv.jmx.html.ResponseCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a string to be returned by the IpcServer for http get operations.
 *
 */
public class HttpGetMessageBuilder
    implements IMessageBuilder {

  @Override
  public String makeError(Throwable ex) {
    Map<String, String> errorMap = new HashMap<String, String>();
    errorMap.put("exceptionType", ex.getClass().toString());
    errorMap.put("errorMessage", ex.toString());

    return buildResponse(ResponseCode.INTERNAL_SERVER_ERROR, errorMap);
  }

  @Override
  public String makeSuccess(Map<String, String> argRetParams) {
    return buildResponse(ResponseCode.OK, argRetParams);
  }

  @Override
  public String makeUnauthorized() {
    return buildResponse(ResponseCode.UNAUTHORIZED, null);
  }

  @Override
  public IMessageBuilder.Builder newBuilder() {
    return new GetBuilder();
  }
  /**
   * Builds a http response string.
   *
   * @param argResponseCode The response code
   * @param argRetParams The parameters to return
   * @return The http response string
   */
  private String buildResponse(ResponseCode argResponseCode, Map<String, String> argRetParams) {
    StringBuilder content = new StringBuilder();
    // Only the "htmlResult" entry becomes the body, so error and unauthorized responses carry an
    // empty body.
    if (argRetParams != null && argRetParams.get("htmlResult") != null) {
      content.append(argRetParams.get("htmlResult"));
    }

    // Length is counted in UTF-8 bytes of the body string.
    int contentLength = content.toString().getBytes(StandardCharsets.UTF_8).length;
    StringBuilder header = new StringBuilder();
    header.append("HTTP/1.1 " + argResponseCode + "\r\n");
    header.append("Content-Type: xml;html\r\n");
    header.append("Content-Length: " + contentLength + "\r\n");
    // The Basic challenge lets an HTTP client ask for credentials after a 401.
    if (ResponseCode.UNAUTHORIZED.equals(argResponseCode)) {
      header.append("WWW-Authenticate: Basic\r\n");
    }
    // A blank line ends the header block, and the body follows directly.
    header.append("\r\n");

    return header.toString() + content.toString();
  }

  private static class GetBuilder
      extends IMessageBuilder.Builder {
    @Override
    public IpcRequest parse()
        throws IOException {
      Map<String, String> finalParams = new HashMap<String, String>();

      // Each "?" starts a new key=value pair, e.g. "/svc?a=1?b=2" gives method "/svc" with a=1 and
      // b=2. A segment with no "=" is a key with an empty value.
      String[] queryParams = _url.split("\\?");
      for (int i = 1; i < queryParams.length; ++i) {
        int idx = queryParams[i].indexOf("=");
        finalParams.put(idx < 0 ? queryParams[i] : queryParams[i].substring(0, idx),
            idx < 0 ? "" : queryParams[i].substring(idx + 1));
      }

      // The path before the first "?" is passed as the method name.
      return make(queryParams[0], finalParams);
    }
  }
}
