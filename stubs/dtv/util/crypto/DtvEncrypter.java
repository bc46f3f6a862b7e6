/*
 * Stand-in for the outside dtv.util.crypto.DtvEncrypter: only the members dtv-ipc calls. It
 * encrypts with AES-GCM under a key derived from the instance name, so it hides text from a reader
 * but is no protection against anyone who has this code. The text it writes is the Base64 of ">>>",
 * the IV and the ciphertext, so it starts with "Pj4+". Files encrypted by the real library do not
 * decrypt here.
 */
package dtv.util.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text for one named purpose.
 */
public final class DtvEncrypter {
    static final byte[] MARKER = ">>>".getBytes(StandardCharsets.US_ASCII);
    static final int IV_LENGTH = 12;
    static final int TAG_BITS = 128;

    private final String _name;

    /**
     * @param argName name of the purpose, such as "ipc-secret"
     * @return an encrypter for that purpose
     */
    public static DtvEncrypter getInstance(String argName) {
        return new DtvEncrypter(argName);
    }

    /** Runs AES-GCM in the given mode under the key of the named purpose. */
    static byte[] crypt(int argMode, String argName, byte[] argIv, byte[] argData, int argOffset)
            throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(argName.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(argMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, argIv));
        return cipher.doFinal(argData, argOffset, argData.length - argOffset);
    }

    private DtvEncrypter(String argName) {
        _name = argName;
    }

    /**
     * @param argPlain text to encrypt
     * @return the encrypted text, starting with "Pj4+"
     */
    public String encrypt(String argPlain) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        try {
            byte[] sealed = crypt(Cipher.ENCRYPT_MODE, _name, iv, argPlain.getBytes(StandardCharsets.UTF_8), 0);
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(MARKER.length + IV_LENGTH + sealed.length).put(MARKER).put(iv).put(sealed).array());
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
