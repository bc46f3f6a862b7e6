package dtv.ipc;

import dtv.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * Utility methods for IPC responses.
 *
 */
public class IPCUtils {

    /**
     * Create a map that can be used as an IPC response.
     *
     * @return map that can be used as an IPC response.
     */
    public static Map<String, String> createMethodResponse() {
        return createMethodResponse(false);
    }

    /**
     * Create a map that can be used as an IPC response.
     *
     * @param argFailure true if response represents a failure
     * @return map that can be used as an IPC response.
     */
    public static Map<String, String> createMethodResponse(boolean argFailure) {
        Map<String, String> response = new HashMap<>();
        response.put(IPCConstants.METHOD_RESPONSE_FAIL, Boolean.valueOf(argFailure).toString());

        return response;
    }

    /**
     * Parse the HTTP response and get the response status code.
     *
     * @param httpResponse HTTP response text starting with the status code, e.g. "200 OK"
     * @param argDefault default value if the response status code cannot be determined
     * @return response status code
     */
    public static final int getResponseCodeFromHttpResponse(String httpResponse,
            int argDefault) {
        try {
            String[] parts = StringUtils.split(httpResponse, ' ');
            return Integer.parseInt(parts[0]);
        } catch (Exception ex) {
            return argDefault;
        }
    }

    /**
     * Check the response code for an HTTP response to see whether it was "401 Unauthorized".
     *
     * @param argHttpResponse HTTP response text starting with the status code, e.g. "401 Unauthorized"
     * @return true if the HTTP response indicates an authorization failure; otherwise, false
     */
    public static boolean isUnauthorized(String argHttpResponse) {
        return getResponseCodeFromHttpResponse(argHttpResponse, 0) ==
                Response.Status.UNAUTHORIZED.getStatusCode();
    }

    private IPCUtils() {
        // private
    }

}
