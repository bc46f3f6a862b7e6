/*
 * JMX wrapper that forwards port, keystore, key alias and encrypted keystore password to the
 * injected Server, and starts and stops it. The setters must run before startServer, because the
 * Server reads those values when it opens its listening socket. Security and I/O errors from
 * starting are logged rather than thrown, so callers check startFailed afterwards.
 */
package dtv.ipc.server;

import dtv.jmx.AbstractDtvMBean;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerMBean extends AbstractDtvMBean implements MBeanRegistration {

  private static final Logger LOG = LogManager.getLogger();
  private ObjectName _objectName;

  @Inject
  private Server _impl;

  public ServerMBean() {
  }

  public int getPort() {
    return _impl.getPort();
  }

  @Override
  public void postDeregister() {
    // do nothing
  }

  @Override
  public void postRegister(Boolean argRegistrationDone) {
    // do nothing
  }

  @Override
  public void preDeregister() throws Exception {
    _objectName = null;
    // Unregistering stops the server, which interrupts its listener thread and closes its socket.
    stopServer();
  }

  @Override
  public ObjectName preRegister(MBeanServer argServer, ObjectName argName)
      throws Exception {
    // When no name is given, the MBean registers under the server's default domain with
    // name=IpcHttpsServer.
    _objectName = (argName == null ? new ObjectName(argServer.getDefaultDomain() + ":name=IpcHttpsServer") : argName);
    return _objectName;
  }

  public void setKeyAlias(String argKeyAlias) {
    _impl.setKeyAlias(argKeyAlias);
  }

  public void setKeyStore(String argKeyStore) {
    _impl.setKeyStore(argKeyStore);
  }

  public void setKeyStorePassword(String argEncryptedKeyStorePassword) {
    _impl.setKeyStorePassword(argEncryptedKeyStorePassword);
  }

  public void setPort(int argPort) {
    _impl.setPort(argPort);
  }

  public boolean startFailed() {
    return _impl.startFailed();
  }

  public void startMBean() {
    startServer();
  }

  public void startServer() {
    try {
      _impl.startServer();
    } catch (GeneralSecurityException | IOException ex) {
      // A failed socket open leaves startFailed true, so startFailed() reports it.
      LOG.catching(ex);
    }
  }

  public void stopServer() {
    _impl.stopServer();
  }

}
