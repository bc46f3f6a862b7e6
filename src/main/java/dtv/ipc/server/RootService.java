/*
 * Service whose every invocation returns a new, empty map, ignoring the request.
 */
package dtv.ipc.server;

import java.util.HashMap;
import java.util.Map;

public class RootService implements IIpcService {

  @Deprecated
  public Map<String, String> getVersion(Map<String, String> argParams) {
    return new HashMap<String, String>();
  }

  @Override
  public Map<String, String> invoke(IpcRequest argRequest) {
    // Passing null is harmless because getVersion never reads its argument.
    return getVersion(null);
  }


}
