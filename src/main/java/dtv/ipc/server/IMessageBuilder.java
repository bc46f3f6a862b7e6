/*
 * Formats success, error and unauthorized responses as strings, and hands out a new Builder for
 * each incoming request. A Builder gets the URL, headers, reader and host info through chained
 * setters, then its parse() turns them into an IpcRequest.
 */
package dtv.ipc.server;

import dtv.ipc.HostInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

public interface IMessageBuilder {

  public static abstract class Builder {
    protected String _url;
    protected IpcHeaders _headers;
    protected BufferedReader _reader;
    private HostInfo _hostInfo;

    public abstract IpcRequest parse()
        throws IOException;

    public final Builder setHeaders(IpcHeaders argHeaders) {
      _headers = argHeaders;
      return this;
    }

    public final Builder setHostInfo(HostInfo argHostInfo) {
      _hostInfo = argHostInfo;
      return this;
    }

    public final Builder setReader(BufferedReader argReader) {
      _reader = argReader;
      return this;
    }

    public final Builder setUrl(String argUrl) {
      _url = argUrl;
      return this;
    }

    /**
     * Host info is private, so subclasses pass it on only through this method; it stays null if
     * setHostInfo was never called.
     */
    protected IpcRequest make(String argMethod, Map<String, String> argParamMap) {
      return new IpcRequest(argMethod, argParamMap, _hostInfo);
    }
  }

  String makeError(Throwable ex);

  String makeSuccess(Map<String, String> retParams);

  String makeUnauthorized();

  Builder newBuilder();
}
