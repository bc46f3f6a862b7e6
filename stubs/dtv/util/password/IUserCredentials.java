/*
 * Stand-in for the outside dtv.util.password.IUserCredentials: only the members dtv-ipc calls.
 */
package dtv.util.password;

import dtv.util.crypto.EncString;

/**
 * A user name and password.
 */
public interface IUserCredentials {

    /**
     * @return the user name
     */
    String getUserName();

    /**
     * @return the password
     */
    EncString getPassword();
}
