/*
 * Runs one parsed IpcRequest and returns its result as name-value parameters.
 */
package dtv.ipc.server;

import java.util.Map;

import javax.ws.rs.ClientErrorException;

public interface IIpcService {
    Map<String, String> invoke(final IpcRequest argRequest) throws ClientErrorException, Exception;
}
