/*
 * Checks that IpcSecretHolderClientAuthenticator reports the secret holder's current password for
 * any user and accepts Basic credentials only when they carry that password.
 */
package dtv.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.server.LocalOnlyIpcSecretHolder;
import dtv.util.crypto.EncString;
import dtv.util.password.BasicAuthCredentials;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class IpcSecretHolderClientAuthenticatorTest {

    /**
     * Builds credentials from the Base64 of "user:password" in UTF-8, which is the Basic
     * Authorization value without its scheme word.
     */
    private static BasicAuthCredentials credentials(String argUserAndPassword) {
        return new BasicAuthCredentials(Base64.getEncoder().encodeToString(argUserAndPassword.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void validatesAgainstTheHoldersCurrentPassword() throws Exception {
        LocalOnlyIpcSecretHolder holder = IpcTestServer.holder("authenticator-secret");
        IpcSecretHolderClientAuthenticator authenticator = new IpcSecretHolderClientAuthenticator("ipc", holder);
        // The user name passed to getPassword makes no difference to the password it returns.
        String current = EncString.getSensitiveData(authenticator.getPassword("anyone"));

        assertEquals(EncString.getSensitiveData(holder.currentPassword()), current);
        // The user part is not compared: "someone" is accepted with the current password, while
        // putting "0" in front of the password fails even for user "ipc".
        assertTrue(authenticator.validateCredentials(credentials("someone:" + current)));
        assertFalse(authenticator.validateCredentials(credentials("ipc:0" + current)));
    }
}
