/*
 * Checks three small helpers one case at a time: ActionState's worst-of ordering and its lookup
 * from a numeric result string, IPCUtils reading a status code from a status line with a fallback,
 * and HostInfo built with and without a port.
 */
package dtv.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/**
 * The small public helpers: ActionState, IPCUtils and HostInfo.
 */
class HelpersTest {

    @Test
    void actionStateWorstAndNumericLookup() {
        // worst exists both as a static two-argument form and as an instance method; these asserts
        // show that ERROR outranks WARNING and SUCCESS, and that NEW outranks RUN.
        assertEquals(ActionState.ERROR, ActionState.worst(ActionState.WARNING, ActionState.ERROR));
        assertEquals(ActionState.ERROR, ActionState.ERROR.worst(ActionState.SUCCESS));
        assertEquals(ActionState.NEW, ActionState.RUN.worst(ActionState.NEW));
        // A numeric result string maps to a state: "50" gives ERROR and "-1" gives DISABLED, while
        // "51" is outside the accepted values and throws.
        assertEquals(ActionState.ERROR, ActionState.forNumericResult("50"));
        assertEquals(ActionState.DISABLED, ActionState.forNumericResult("-1"));
        assertThrows(IllegalArgumentException.class, () -> ActionState.forNumericResult("51"));
    }

    @Test
    void ipcUtilsReadsTheStatusLine() {
        // The leading number of the status line is the code; a line that does not start with one,
        // or a null line, yields the fallback passed as the second argument.
        assertEquals(404, IPCUtils.getResponseCodeFromHttpResponse("404 Not Found", 0));
        assertEquals(7, IPCUtils.getResponseCodeFromHttpResponse("Not Found", 7));
        assertEquals(7, IPCUtils.getResponseCodeFromHttpResponse(null, 7));
        assertTrue(IPCUtils.isUnauthorized("401 Unauthorized"));
        assertFalse(IPCUtils.isUnauthorized("200 OK"));
        // createMethodResponse stores the failure flag as the string "true" or "false", and the
        // no-argument form stores "false".
        assertEquals("true", IPCUtils.createMethodResponse(true).get(IPCConstants.METHOD_RESPONSE_FAIL));
        assertEquals("false", IPCUtils.createMethodResponse().get(IPCConstants.METHOD_RESPONSE_FAIL));
    }

    @Test
    void hostInfoWithoutAPortRefusesGetPort() throws Exception {
        // A host made from an address alone has no port, so getPort throws instead of returning a
        // default.
        IHostInfo host = HostInfo.make(InetAddress.getLoopbackAddress());
        assertTrue(host.isLoopback());
        assertThrows(UnsupportedOperationException.class, ((HostInfo) host)::getPort);
        assertEquals(8443, HostInfo.make("127.0.0.1", 8443).getPort());
    }
}
