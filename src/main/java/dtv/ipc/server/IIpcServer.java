/*
 * Server contract: check request headers, report the port and whether it runs.
 */
package dtv.ipc.server;

public interface IIpcServer {
  public boolean authenticateRequest(IpcHeaders argHeaders);

  public int getPort();

  boolean isServerRunning();
}
