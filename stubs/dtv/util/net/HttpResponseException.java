/*
 * Stand-in for the outside dtv.util.net.HttpResponseException: only the members dtv-ipc calls.
 */
package dtv.util.net;

import java.io.IOException;

/**
 * An HTTP error status that came without a body.
 */
public class HttpResponseException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * @param argStatusLine the status, such as "401 Unauthorized"
     */
    public HttpResponseException(String argStatusLine) {
        super(argStatusLine);
    }
}
