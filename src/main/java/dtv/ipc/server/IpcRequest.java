package dtv.ipc.server;

import dtv.ipc.IHostInfo;
import dtv.ipc.IPCConstants;
import dtv.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * This handles an IPC request from the client. The request consists of a 'service' (a.k.a. 'operation' or 'functionname')
 * and a set of key-value data ('parameters') to pass to the service.
 */
public class IpcRequest {

  /**
   * The format of the request: xml or html.
   */
  public enum RequestFormat {
    XML,
    HTML
  }

  private final RequestFormat _requestFormat;
  private final String _service;
  private final Map<String, String> _params;
  private final IHostInfo _requestorInfo;
  private final IpcHeaders _headers;

  /**
   * argParams is copied in its iteration order. "methodName" is put last, so it replaces any
   * parameter of that name. The resulting map cannot be modified.
   */
  IpcRequest(RequestFormat argRequestFormat, String argService, String argMethod,
      Map<String, String> argParams, IHostInfo argRequester, IpcHeaders argHeaders) {
    _requestFormat = argRequestFormat;
    _service = argService;

    Map<String, String> copy = new LinkedHashMap<String, String>(argParams);
    copy.put(IPCConstants.METHOD_NAME, argMethod);

    _params = Collections.unmodifiableMap(copy);
    _requestorInfo = argRequester;
    _headers = argHeaders;
  }

  /**
   * Returns the first value, or null when the header is absent or no headers were given.
   */
  public String getHeader(String argKey) {
    List<String> headers = getHeaders(argKey);

    if (!headers.isEmpty()) {
      return headers.get(0);
    }

    return null;
  }

  /**
   * Never returns null. Without headers, or without this key, the result is an empty list.
   */
  public List<String> getHeaders(String argKey) {
    if (_headers != null) {
      List<String> header = _headers.getHeader(argKey);
      if (header != null) {
        return header;
      }
    }

    return Collections.emptyList();
  }

  /**
   * @return the operation
   */
  public String getMethod() {
    // The method is stored among the parameters by the constructor, so getParams also exposes it.
    return _params.get(IPCConstants.METHOD_NAME);
  }

  /**
   * @return the parameters
   */
  public Map<String, String> getParams() {
    return _params;
  }

  /**
   * Return a description of the host that initiated this request suitable for use in log messages. (The host name may
   * not be available, in which case the IP address will be used instead.)
   *
   * @return the description, or null
   */
  public String getRequesterDescription() {
    // Returns null without requester info. Otherwise the host name is preferred and the IP address
    // is the fallback.
    if (_requestorInfo == null) {
      return null;
    }

    String name = _requestorInfo.getHostName();
    if (!StringUtils.isEmpty(name)) {
      return name;
    }

    return _requestorInfo.getIpAddress();
  }

  public IHostInfo getRequesterInfo() {
    return _requestorInfo;
  }

  public String getRequesterIpAddress() {
    return (_requestorInfo == null ? null : _requestorInfo.getIpAddress());
  }

  public RequestFormat getRequestFormat() {
    return _requestFormat;
  }

  public String getService() {
    return _service;
  }

  @Override
  public String toString() {
    // Headers are left out of this text. The params include methodName.
    ToStringBuilder tsb = new ToStringBuilder(this);
    tsb.append("service", _service);
    tsb.append("params", _params);
    if (_requestorInfo != null) {
      tsb.append("serviceRequestor", _requestorInfo);
    }
    return tsb.toString();
  }
}
