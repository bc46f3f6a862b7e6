package dtv.ipc.server;

import dtv.util.crypto.EncString;
import dtv.util.password.IPasswordHolder;

/**
 * Password holder that also gives the one-time password for any time and marks the lead, which
 * alone may create a new secret when none exists.
 */
public interface IIpcSecretHolder extends IPasswordHolder {
    /** Gets the password for a given time
     * @param argUnixTimeMillis The Unix time in milliseconds since the epoch
     * @return The encrypted password for that time
     */
    EncString getPasswordForUnixTimeMillis(long argUnixTimeMillis);

    /** Checks if this is running on a lead Xenvironment.
     * @return If this is a lead.
     */
    boolean isXenvironmentLead();

    /** Designates this as a lead Xenvironment. If there is no secret cached, generate one only if this is true.
     * @param argIsXenvironmentLead If the Xenvironment is a lead.
     */
    void setXenvironmentLead(boolean argIsXenvironmentLead);

    /** Validate the encrypted password entered by the HTTP client. This is a straight valid / invalid result.
     * @param argEntered The entered password
     * @return If the password was correct.
     */
    boolean validatePassword(EncString argEntered);
}
