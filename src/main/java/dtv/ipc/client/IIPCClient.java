/*
 * Chained configuration contract for an IPC call: each setter returns the client so calls can be
 * chained, and call performs the request and yields an IPCClientResponse.
 */
package dtv.ipc.client;

import dtv.ipc.IHostConnectInfo;

import java.util.Map;
import java.util.concurrent.Callable;

public interface IIPCClient extends Callable<IPCClientResponse> {

    IIPCClient setConnectionEndpoint(IHostConnectInfo argHost, String argEndpoint);

    IIPCClient setLogFullExceptions(boolean argLogFullExceptions);

    IIPCClient setMethod(String argMethod);

    IIPCClient setMillisBetweenAttempts(long argMillisBetweenAttempts);

    IIPCClient setNumberOfAttempts(int argNumberOfAttempts);

    IIPCClient setParameterMap(Map<String, String> argParameterMap);

}
