/*
 * Stand-in for the outside dtv.util.password.BasicAuthCredentials: only the members dtv-ipc calls.
 */
package dtv.util.password;

import dtv.util.crypto.EncString;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Credentials read from the token of an HTTP Basic Authorization header.
 */
public class BasicAuthCredentials implements IUserCredentials {
    private final String _userName;
    private final EncString _password;

    /**
     * @param argEncoded Base64 of "user:password"
     * @throws IllegalArgumentException if the token is not Base64 or has no ':'
     */
    public BasicAuthCredentials(String argEncoded) {
        String decoded = new String(Base64.getDecoder().decode(argEncoded), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("no ':' in Basic credentials");
        }
        _userName = decoded.substring(0, colon);
        _password = EncString.valueOf(decoded.substring(colon + 1));
    }

    /** {@inheritDoc} */
    @Override
    public String getUserName() {
        return _userName;
    }

    /** {@inheritDoc} */
    @Override
    public EncString getPassword() {
        return _password;
    }
}
