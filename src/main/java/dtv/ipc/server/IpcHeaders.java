package dtv.ipc.server;

import dtv.util.DtvMultiStorage;
import dtv.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ClientErrorException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HTTP request headers. Parses the request line and headers, which are the first line of an HTTP request. This defines
 * methods for accessing information about the request and provides an instance of Map to access the headers by name,
 * just like HttpServletRequest.
 */
public class IpcHeaders extends DtvMultiStorage<String, String>
    implements IHttpRequestInfo {
  private static final Logger LOG = LogManager.getLogger();

  /**
   * Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c"; a pair
   * without '=' is a key with an empty value. Keys are sorted, and a repeated key keeps its last
   * value.
   */
  static Map<String, String> queryStringToMap(String argQuery) {
    String[] pairs = StringUtils.split(argQuery, '&');

    Map<String, String> params
        = new TreeMap<String, String>();

    for (String pair : pairs) {
      int idx = pair.indexOf("=");
      params.put(urlDecode(idx < 0 ? pair : pair.substring(0, idx)),
          idx < 0 ? "" : urlDecode(pair.substring(idx + 1)));
    }

    return params;
  }

  /**
   * Read a header from the reader.
   *
   * @param argReader BufferedReader
   * @return the headers or null, if the first line is empty
   * @throws IOException if there's an IO problem
   * @throws ClientErrorException if the input is malformed or insufficient
   * @throws URISyntaxException if the request URI is invalid
   */
  static IpcHeaders read(BufferedReader argReader)
      throws IOException, ClientErrorException, URISyntaxException {
    String headerLine = argReader.readLine();
    // readLine strips line terminators. Null tells the caller that the stream ended or a blank
    // line arrived before any request line.
    if (headerLine == null || "\r\n".equals(headerLine) || headerLine.isEmpty()) {
      return null;
    }
    LOG.debug("Processing Header [{}]", headerLine);
    IpcHeaders headers = new IpcHeaders(headerLine);
    String line = argReader.readLine();
    // The header block ends at the first empty line, which leaves the reader at the start of the
    // body, or at the end of the stream.
    while (line != null && !"\r\n".equals(line) && !line.isEmpty()) {
      headers.addHeader(line);
      line = argReader.readLine();
    }
    return headers;
  }

  private static String urlDecode(String argValue) {
    try {
      return URLDecoder.decode(argValue, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException ex) {
      // UTF-8 is always supported
      throw new Error(ex);
    }
  }

  private final String _method;
  private final URI _uri;
  private final String _httpVersion;
  private final Map<String, String> _queryParameters;
  /**
   * Keeps each header name in its first-seen spelling and arrival order, for toString only. Values
   * are stored under the lower-cased name.
   */
  private List<String> _keys = new LinkedList<String>();

  /**
   * Stays -1 unless a "Content-Length" header with a parseable value is added.
   */
  private int _contentLength = -1;

  /**
   * Parses "METHOD resource [version]". For example, "GET /svc?a=1 HTTP/1.1" gives method GET,
   * resource "/svc?a=1" and version "HTTP/1.1". Without a second space the version is "". Without
   * any space this throws BadRequestException (400).
   */
  IpcHeaders(String argSimpleRequest)
      throws ClientErrorException, URISyntaxException {
    int firstSpace = argSimpleRequest.indexOf(' ');
    if (firstSpace == -1) {
      throw new BadRequestException("Bad request line");
    }
    _method = argSimpleRequest.substring(0, firstSpace);
    int secondSpace = argSimpleRequest.indexOf(' ', firstSpace + 1);
    String resource;
    if (secondSpace == -1) {
      resource = argSimpleRequest.substring(firstSpace + 1);
      _httpVersion = "";
    } else {
      resource = argSimpleRequest.substring(firstSpace + 1, secondSpace);
      _httpVersion = argSimpleRequest.substring(secondSpace + 1);
    }
    _uri = new URI(resource);

    // The query map is immutable either way, and empty when the URI has no query.
    if (_uri.getQuery() == null) {
      _queryParameters = Collections.emptyMap();
    } else {
      _queryParameters = Collections.unmodifiableMap(queryStringToMap(_uri.getRawQuery()));
    }
  }

  /**
   * @param argLine one header line, like "Key: Value"
   */
  public void addHeader(String argLine) {
    int idx = argLine.indexOf(":");
    // Lines without a colon, or with fewer than two characters before it, are ignored without
    // error.
    if (idx > 1) {
      String key = argLine.substring(0, idx).trim();
      String value = argLine.substring(idx + 1).trim();
      // Storing under the lower-cased name is what makes getList case-insensitive. A repeated
      // header adds a value but not a second entry in _keys.
      if (!containsKey(key.toLowerCase())) {
        _keys.add(key);
      }
      put(key.toLowerCase(), value);
      // The name is matched in any case. An unparseable value is logged and leaves the earlier
      // length in place.
      if ("Content-Length".equalsIgnoreCase(key)) {
        try {
          _contentLength = Integer.parseInt(value);
        } catch (Exception ex) {
          LOG.warn("Error parsing message length", ex);
        }
      }
    }
  }

  /**
   * Return the first header instance with the given key, or "".
   *
   * @param argKey the listed header key.
   * @return first value to which the specified key is mapped or "".
   */
  public String get(String argKey) {
    return get(argKey, "");
  }

  /**
   * Return the first header instance with the given key, or the given default if the key is not found.
   *
   * @param argKey the listed header key.
   * @param argDefault value to be returned if argKey is not found.
   * @return first value to which the specified key is mapped, or argDefault
   */
  public String get(String argKey, String argDefault) {
    List<String> list = getList(argKey);
    if (list == null || list.isEmpty()) {
      return argDefault;
    }
    return list.get(0);
  }

  public int getContentLength() {
    return _contentLength;
  }

  @Override
  public String getFirstHeader(String argKey) {
    List<String> list = getList(argKey);
    // Returns null when the header is absent, unlike get(String), which returns "".
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * Find all the headers with this key. This key is converted to lower case to do the search, so search is case
   * insensitive.
   *
   * @param argKey the listed header key.
   * @return the headers with this key
   */
  public List<String> getHeader(String argKey) {
    return getList(argKey);
  }

  @Override
  public String getHttpMethod() {
    return _method;
  }

  public String getHttpVersion() {
    return _httpVersion;
  }

  /**
   * Find all the headers with this key. This key is converted to lower case to do the search, so search is case
   * insensitive.
   *
   * @param argKey the listed header key.
   * @return the list of values associated with this key.
   */
  @Override
  public synchronized List<String> getList(String argKey) {
    // Lower-cases to match the storage key used in addHeader, so argKey must not be null.
    return super.getList(argKey.toLowerCase());
  }

  public Map<String, String> getQueryParameters() {
    return _queryParameters;
  }

  @Override
  public URI getRequestedUri() {
    return _uri;
  }

  public boolean isFormPost() {
    // The whole value must match, so a Content-Type with parameters such as "; charset=UTF-8" is
    // not treated as a form post.
    return ("application/x-www-form-urlencoded".equalsIgnoreCase(get("Content-Type")));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("IpcHeaders{method=\"");
    sb.append(_method);
    sb.append("\",resource=\"");
    sb.append(_uri);
    sb.append("\",");
    Iterator<String> iterator = _keys.iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      List<String> value = getList(key);
      // never log the credentials themselves
      sb.append(key).append('=').append(
          ("Authorization".equalsIgnoreCase(key))
              ? "<exists>" : value);
      if (iterator.hasNext()) {
        sb.append(',').append(' ');
      }
    }
    return sb.append('}').toString();
  }
}
