/*
 * Stand-in for the outside dtv.util.crypto.DtvDecrypter: only the members dtv-ipc calls. It reads
 * what the DtvEncrypter stand-in writes; see there.
 */
package dtv.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decrypts text for one named purpose.
 */
public final class DtvDecrypter {
    private static final String PREFIX = "Pj4+";

    private final String _name;

    /**
     * @param argName name of the purpose, such as "ipc-secret"
     * @return a decrypter for that purpose
     */
    public static DtvDecrypter getInstance(String argName) {
        return new DtvDecrypter(argName);
    }

    private DtvDecrypter(String argName) {
        _name = argName;
    }

    /**
     * @param argEncrypted text written by the encrypter of the same purpose
     * @return the plain text
     * @throws IllegalArgumentException if the text is not such, or does not decrypt
     */
    public String decrypt(String argEncrypted) {
        byte[] data = Base64.getDecoder().decode(argEncrypted.trim());
        int ivEnd = DtvEncrypter.MARKER.length + DtvEncrypter.IV_LENGTH;
        if (data.length < ivEnd + DtvEncrypter.TAG_BITS / 8 || !Arrays.equals(DtvEncrypter.MARKER, Arrays.copyOf(data, DtvEncrypter.MARKER.length))) {
            throw new IllegalArgumentException("not encrypted text");
        }
        try {
            byte[] iv = Arrays.copyOfRange(data, DtvEncrypter.MARKER.length, ivEnd);
            return new String(DtvEncrypter.crypt(Cipher.DECRYPT_MODE, _name, iv, data, ivEnd), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("unable to decrypt", ex);
        }
    }

    /**
     * @param argText encrypted or plain text, may be null
     * @return the decrypted text when it starts with "Pj4+", else the text unchanged
     */
    public String decryptIfEncrypted(String argText) {
        return argText != null && argText.startsWith(PREFIX) ? decrypt(argText) : argText;
    }
}
