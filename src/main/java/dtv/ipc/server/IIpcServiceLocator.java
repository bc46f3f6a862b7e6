/*
 * Finds the IIpcService that handles the given service name.
 */
package dtv.ipc.server;

public interface IIpcServiceLocator {
    IIpcService findService(final String argServiceName);
}
