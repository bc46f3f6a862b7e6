/*
 * Holds a parsed IPC reply, made up of the response code text and the name-to-value param map, and
 * reads typed values from that map through IpcResponseValueKey.
 */
package dtv.ipc.client;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class IPCClientResponse {
    private final String _responseCode;
    private final Map<String, String> _paramMap;

    public IPCClientResponse(String argResponseCode, Map<String, String> argParamMap) {
        _responseCode = argResponseCode;
        // The map is wrapped, not copied: callers cannot change it through this object, but
        // changes made to the original map by whoever built the response still show.
        _paramMap = Collections.unmodifiableMap(argParamMap);
    }

    public Map<String, String> getParamMap() {
        return _paramMap;
    }

    public String getResponseCode() {
        return _responseCode;
    }

    public <T> T getValue(IpcResponseValueKey<T> argKey) {
        return argKey.getValue(_paramMap);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("responseCode", _responseCode)
                .append("params", _paramMap)
                .build();
    }

}
