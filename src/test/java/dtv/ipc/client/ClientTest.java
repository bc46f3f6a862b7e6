/*
 * Runs Client, taken from the test server's Spring context, against that HTTPS server and its
 * /echo service, which sends the request's parameters back. The client helper points a
 * context-supplied Client at localhost on a given port, and each test then sets the method,
 * parameters, retry settings or secret holder before calling it. The last test checks how
 * IpcResponseValueKey writes to and reads from a parameter map.
 */
package dtv.ipc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.HostInfo;
import dtv.ipc.IPCException;
import dtv.ipc.IpcTestServer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Client, as the project's Spring context gives it, against the running test server.
 */
class ClientTest {

    /**
     * setConnectionEndpoint returns the Client, so the endpoint is set in the same expression;
     * "localhost" is the name the test certificate carries.
     */
    private static Client client(int argPort) throws Exception {
        return IpcTestServer.context().getBean(Client.class)
                .setConnectionEndpoint(HostInfo.make("localhost", argPort), "/echo");
    }

    @Test
    void callsTheServiceAndReadsItsParams() throws Exception {
        Map<String, String> params = new HashMap<>();
        // 1- to 4-byte UTF-8 characters: Content-Length counts bytes both ways
        params.put("text", "a <b> & 'c' caf\u00e9 \u20ac \ud83d\ude00");
        params.put("n", "5");
        // The echoed map also holds methodName, the name of the called method, next to the
        // parameters that were sent.
        IPCClientResponse response = client(IpcTestServer.port()).setMethod("hello").setParameterMap(params).call();
        assertEquals("200", response.getResponseCode());
        assertEquals(params.get("text"), response.getParamMap().get("text"));
        assertEquals("hello", response.getParamMap().get("methodName"));
        // IntegerKey parses the string "5" back to the number 5; 0 is the value it would give if
        // "n" were absent.
        assertEquals(5, response.getValue(new IpcResponseValueKey.IntegerKey("n", 0)));
    }

    @Test
    void wrongSecretIsAnIPCException() throws Exception {
        Client client = client(IpcTestServer.port());
        // Replacing the private secret holder with one over a different secret makes the client
        // send a password that the server rejects, and the failure surfaces as an IPCException
        // whose message carries the 401 code.
        ReflectionTestUtils.setField(client, "_secretHolder", IpcTestServer.holder("another-secret"));
        IPCException ex = assertThrows(IPCException.class, client::call);
        assertTrue(ex.getMessage().contains("Error Code = [401]"), ex::getMessage);
    }

    @Test
    void certificateMustNameTheHost() throws Exception {
        // the test certificate names localhost only
        Client client = IpcTestServer.context().getBean(Client.class).setConnectionEndpoint(HostInfo.make(
                InetAddress.getByAddress("other.invalid", new byte[] {127, 0, 0, 1}), IpcTestServer.port()), "/echo");
        assertThrows(IPCException.class, client::call);
    }

    @Test
    void unreachableServerFailsAfterTheSetAttempts() throws Exception {
        // Nothing listens on a fresh free port, so both attempts fail; with 300 ms between them,
        // the call can only finish in under 300 ms (300_000_000 ns) if the second attempt was
        // skipped.
        Client client = client(IpcTestServer.freePort()).setNumberOfAttempts(2).setMillisBetweenAttempts(300);
        long start = System.nanoTime();
        assertThrows(IPCException.class, client::call);
        assertTrue(System.nanoTime() - start >= 300_000_000L, "no second attempt");
    }

    @Test
    void valueKeysGiveBackTheDefaultsThatPutValueLeavesOut() {
        Map<String, String> params = new HashMap<>();
        IpcResponseValueKey.StringKey text = new IpcResponseValueKey.StringKey("text", "none");
        IpcResponseValueKey.IntegerKey count = new IpcResponseValueKey.IntegerKey("count", 3);
        IpcResponseValueKey.BooleanKey flag = new IpcResponseValueKey.BooleanKey("flag");
        // putValue leaves out any value equal to the key's default, so text "none" and count 3 are
        // not written and only flag appears; getValue then returns the defaults for the absent
        // keys.
        text.putValue(params, "none");
        count.putValue(params, 3);
        flag.putValue(params, true);
        assertEquals(Map.of("flag", "true"), params);
        assertEquals("none", text.getValue(params));
        assertEquals(3, count.getValue(params));
        assertTrue(flag.getValue(params));
    }
}
