package dtv.ipc.server;

import dtv.util.DtvThreadFactory;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.net.SslUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.net.ssl.SSLServerSocketFactory;
import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implement the HTTPS server. This starts a thread to listen for incoming HTTP[S] requests, and processes
 * each request in an individual RequestHandler. That handler does the work for one connection and expects the
 * client to send only one request.
 */
public class Server {
  private static final Logger LOG = LogManager.getLogger();

  private int _port;

  /**
   * Daemon threads, so IPC threads do not keep the JVM alive.
   */
  private final DtvThreadFactory _factory = DtvThreadFactory.makeForDaemons("IPC");
  private String _keyAlias;
  private String _keyStore;
  private String _keyStorePasswordEncrypted;
  @Inject
  private IIpcServiceLocator _serviceLocator;

  private Thread _serverThread;
  private boolean _startFailed = false;
  private Worker _worker;
  @Inject
  private IHttpAuthorizationValidator _authValidator;

  /**
   * Perform user authentication and authorization. If this is successful, returns the user information. If
   * authentication or authorization fails, a RuntimeException will be thrown indicating the reason for failure.
   *
   * @param argHeaders the request headers
   * @param argRemoteHost the apparent IP address of the client
   * @return UserInfo with user's name and roles
   * @throws NotAuthorizedException if authentication or authorization fails
   */
  public UserInfo authenticateRequest(IpcHeaders argHeaders, InetAddress argRemoteHost)
      throws NotAuthorizedException {
    return _authValidator.validateAuthHeader(argHeaders, argRemoteHost);
  }

  /**
   * Needs startServer to have run first, since _worker is null until then.
   */
  public void awaitExit() throws InterruptedException {
    _worker.awaitExit();
  }

  /**
   * @return the _port
   */
  public int getPort() {
    return _port;
  }

  public boolean isServerRunning() {
    return _serverThread != null && _serverThread.isAlive();
  }

  public void setKeyAlias(String argKeyAlias) {
    _keyAlias = argKeyAlias;
  }

  public void setKeyStore(String argKeyStore) {
    _keyStore = argKeyStore;
  }

  public void setKeyStorePassword(String argEncryptedKeyStorePassword) {
    _keyStorePasswordEncrypted = argEncryptedKeyStorePassword;
  }

  /**
   * @param argPort the port to set
   */
  public void setPort(int argPort) {
    _port = argPort;
  }

  public boolean startFailed() {
    return _startFailed;
  }

  public void startServer() throws GeneralSecurityException, IOException {
    // Falls back to TOTP validation when no validator was injected.
    if (_authValidator == null) {
      // default to TOTP
      _authValidator = new IpcTotpAuthorizationValidator();
    }

    // At most one listener thread; calling again while running does nothing. The Worker
    // constructor opens the socket, so keystore or bind failures reach the caller before any
    // thread starts.
    if (!isServerRunning()) {
      // Stays set if opening the socket throws.
      _startFailed = true;
      _worker = new Worker(this);
      _startFailed = false;
      _serverThread = _factory.newThread(_worker);
      _serverThread.setName("IPC Server");
      _serverThread.start();
    }
  }

  public void stopServer() {
    if (_serverThread != null) {
      // A blocking accept does not see the interrupt; closing the socket ends it, and the loop
      // then sees the flag.
      _serverThread.interrupt();
      try {
        _worker._socket.close();
      } catch (IOException ex) {
        LOG.catching(ex);
      }
    }
  }

  /**
   * Return true if the given socket's connection should be accepted. Currently every connection is accepted.
   *
   * @param argSocket the socket, when a connection is received
   * @return true if the connection should be processed
   */
  private boolean acceptable(Socket argSocket) {
    LOG.info("IPC Server accepting connection {}:{}", argSocket.getInetAddress(), argSocket.getPort());
    return true;
  }

  private void handleRequest(Socket argSocket) {
    try {
      if (acceptable(argSocket)) {
        RequestHandler handler = new RequestHandler(argSocket, this, _serviceLocator);
        // Each connection is handled on its own thread, so the accept loop does not wait for a
        // request.
        _factory.newThread(handler, argSocket).start();
      } else {
        if (argSocket != null) {
          argSocket.close();
        }
      }
    } catch (Exception ex) {
      LOG.error("Error processing request from " + argSocket, ex);
    }
  }

  private ServerSocket makeSocket()
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    int port = getPort();
    // The keystore password is decrypted with the "config" decrypter when it is stored encrypted.
    SSLServerSocketFactory factory = SslUtils.getSSLServerSocketFactory(_keyStore,
        DtvDecrypter.getInstance("config").decryptIfEncrypted(_keyStorePasswordEncrypted).toCharArray(), _keyAlias);
    ServerSocket socket = factory.createServerSocket(port);
    if (socket.isBound()) {
      LOG.info("IPC Server listening on port {}", port);
    } else {
      LOG.warn("IPC Server listening on port {} ::NOT BOUND", port);
    }
    return socket;
  }

  private static class Worker implements Runnable {

    private final Server _server;
    private final ServerSocket _socket;

    Worker(Server argServer)
        throws GeneralSecurityException, IOException {
      _server = argServer;
      _socket = _server.makeSocket();
    }

    public void awaitExit() throws InterruptedException {
      _server._serverThread.join();
    }

    @Override
    public void run() {
      _server._startFailed = false;

      try {
        while (!Thread.currentThread().isInterrupted()) {
          try {
            _server.handleRequest(_socket.accept());
          } catch (IOException ex) {
            LOG.debug("CAUGHT EXCEPTION closing socket", ex);
          }
        }
      } catch (Throwable ex) {
        LOG.fatal("CAUGHT EXCEPTION", ex);
      } finally {
        try {
          // The listening socket is closed however the loop ends.
          _socket.close();
        } catch (IOException ex) {
          LOG.catching(ex);
        }
      }
    }
  }

}
