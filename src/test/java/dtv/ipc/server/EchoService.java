package dtv.ipc.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Test service: answers the request's parameters; a "fail" parameter makes it throw with that
 * parameter's value as the message.
 */
public class EchoService implements IIpcService {

  @Override
  public Map<String, String> invoke(IpcRequest argRequest) {
    if (argRequest.getParams().containsKey("fail")) {
      throw new IllegalStateException(argRequest.getParams().get("fail"));
    }
    return new HashMap<>(argRequest.getParams());
  }
}
