/*
 * Stand-in for the outside dtv.util.password.IClientAuthenticator: only the member dtv-ipc calls.
 */
package dtv.util.password;

/**
 * Checks the credentials a client presents.
 */
public interface IClientAuthenticator {

    /**
     * @param argCredentials credentials to check
     * @return true when they are valid
     */
    boolean validateCredentials(IUserCredentials argCredentials);
}
