package dtv.ipc.server;

import dtv.ipc.HostInfo;
import dtv.ipc.IPCConstants;
import dtv.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAllowedException;
import javax.ws.rs.NotFoundException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * This is setup to handle a single connection from a client Spawned by the Server.
 */
public class RequestHandler implements Runnable {
  private static final Logger LOG = LogManager.getLogger(RequestHandler.class);

  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes. A system property overrides it, and zero or negative
   * disables the limit.
   */
  private static final int DEFAULT_MAX_CONTENT_LENGTH = 5 * 1024 * 1024;

  private static final int MAX_CONTENT_LENGTH
      = Integer.getInteger("dtv.ipc.server.MAX_CONTENT_LENGTH", DEFAULT_MAX_CONTENT_LENGTH);

  private final XmlMessageBuilder _xmlMessageBuilder = new XmlMessageBuilder();
  private final HtmlMessageBuilder _htmlMessageBuilder = new HtmlMessageBuilder();

  private final Server _server;
  private final Socket _socket;
  private final IIpcServiceLocator _serviceLocator;

  /**
   * Captured at creation and logged when the request fails, to show where this handler was
   * spawned.
   */
  private final Throwable _creation;

  public RequestHandler(Socket argSocket, Server argServer, IIpcServiceLocator argServiceLocator) {
    _server = argServer;
    _socket = argSocket;
    _serviceLocator = argServiceLocator;
    _creation = new Throwable("RequestHandler Creation Stacktrace");
  }

  @Override
  public void run() {
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8))) {
      try (OutputStream out = _socket.getOutputStream()) {
        IpcHeaders headers;
        // Starts as the HTML builder so that failures before builder lookup, such as a bad request
        // line or method, still get an HTML error.
        AbstractMessageBuilder messageBuilder = _htmlMessageBuilder;
        String response;
        try {
          headers = IpcHeaders.read(reader);
          // Nothing is written back. The finally block still closes the socket.
          if (headers == null) {
            return;
          }

          // The builder is chosen before authentication, so authentication errors use the
          // request's format.
          messageBuilder = lookupMessageBuilder(headers);

          UserInfo user = _server.authenticateRequest(headers, _socket.getInetAddress());
          if (user == null) {
            // A null user is answered as 404.
            throw new NotFoundException("Basic");
          } else if (!user.hasRole("XenvAdmin")) {
            throw new ForbiddenException();
          }

          // The body is read only after authentication succeeds.
          final String content = readContent(reader, headers);
          LOG.debug(() -> "Headers:\n" + headers + "\nContent:\n" + content + "\n");

          IpcRequest request = messageBuilder.newBuilder()
              .setHeaders(headers)
              .setContent(content)
              .setHostInfo(HostInfo.makeFromSocket(_socket))
              .parse();

          String serviceName = request.getService();
          if (StringUtils.isEmpty(serviceName) || "/".equals(serviceName)) {
            /* Reject requests without a service or for the root resource. */
            throw new ForbiddenException();
          }

          IIpcService service = lookupService(serviceName);
          Map<String, String> retParams = service.invoke(request);
          LOG.debug(() -> "Response parameters:" + retParams);

          response = messageBuilder.makeSuccess(retParams);
        } catch (Throwable ex) {
          if (ex instanceof ClientErrorException) {
            LOG.info(ex);
            LOG.catching(Level.DEBUG, ex);
          } else {
            LOG.catching(ex);
          }
          response = messageBuilder.makeError(ex);
        }

        LOG.debug("Writing response:{}", response);
        out.write(response.getBytes(StandardCharsets.UTF_8));
        out.flush();
      }
    } catch (Throwable ex) {
      LOG.error("Error processing request from " + _socket, ex);
      LOG.warn("IPC creation information", _creation);
    } finally {
      // Each connection carries exactly one request, so the socket is always closed here.
      try {
        if (_socket != null) {
          _socket.close();
        }
      } catch (Exception ex) { /* ignored */ }
    }
  }

  /**
   * Return a MessageBuilder suitable for processing the request.
   *
   * @param argHeaders the headers to inspect
   * @return the message builder for the request's method and content type
   * @throws NotAllowedException if builder cannot be found
   */
  private AbstractMessageBuilder lookupMessageBuilder(IpcHeaders argHeaders)
      throws NotAllowedException {
    // GET and form POSTs use HTML and any other POST uses XML. All other methods get a 405 listing
    // GET and POST.
    if (IPCConstants.HTTP_GET_METHOD.equals(argHeaders.getHttpMethod())) {
      return _htmlMessageBuilder;
    } else if (IPCConstants.HTTP_POST_METHOD.equals(argHeaders.getHttpMethod())) {
      if (argHeaders.isFormPost()) {
        return _htmlMessageBuilder;
      }
      return _xmlMessageBuilder;
    }

    throw new NotAllowedException("Unsupported method " + argHeaders.getHttpMethod(),
        new String[]{IPCConstants.HTTP_GET_METHOD, IPCConstants.HTTP_POST_METHOD});
  }

  /**
   * Return the service implementation for the given name.
   *
   * @param argName service name
   * @return service instance
   * @throws NotFoundException if service instance not found
   */
  private IIpcService lookupService(String argName)
      throws NotFoundException {
    try {
      return _serviceLocator.findService(argName);
    } catch (NoSuchBeanDefinitionException ex) {
      throw new NotFoundException();
    }
  }

  /**
   * Read the content from this request, as many bytes as the Content-Length header gives.
   *
   * @param reader the reader positioned after the headers
   * @param headers the request headers
   * @return the content, which may be empty
   * @throws IOException if there's an IO problem
   * @throws ClientErrorException if content length from headers is too large
   */
  private String readContent(BufferedReader reader, IpcHeaders headers)
      throws IOException, ClientErrorException {
    int contentLength = headers.getContentLength();

    // Covers a missing, unparseable or zero Content-Length.
    if (contentLength < 1) {
      return "";
    }

    if (MAX_CONTENT_LENGTH > 0 && contentLength > MAX_CONTENT_LENGTH) {
      throw new ClientErrorException("Payload Too Large (" + contentLength + ")",
          HttpURLConnection.HTTP_ENTITY_TOO_LARGE);
    }

    // Content-Length counts the body's UTF-8 bytes: characters are read until their encoded
    // length reaches it, or the stream ends.
    StringBuilder content = new StringBuilder();
    for (int bytes = 0, c; bytes < contentLength && (c = reader.read()) >= 0; ) {
      content.append((char) c);
      bytes += c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate((char) c) ? 2 : 3;
    }
    return content.toString();
  }
}
