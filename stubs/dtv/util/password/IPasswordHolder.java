/*
 * Stand-in for the outside dtv.util.password.IPasswordHolder: only the member dtv-ipc calls.
 */
package dtv.util.password;

import dtv.util.crypto.EncString;

/**
 * Source of a password that may change over time.
 */
public interface IPasswordHolder {

    /**
     * @return the password to use now, or null when there is none
     */
    EncString currentPassword();
}
