/*
 * Stand-in for the outside dtv.util.net.SslUtils: only the member dtv-ipc calls, over the JDK's TLS.
 */
package dtv.util.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * TLS helpers.
 */
public final class SslUtils {

    /**
     * @param argKeyStore key store file (PKCS12 or JKS)
     * @param argPassword password of the store and its key
     * @param argAlias alias of the key to serve, or null for any
     * @return a factory of server sockets that present that key
     * @throws IOException if the file cannot be read
     * @throws KeyManagementException if the store or its key cannot be used
     * @throws NoSuchAlgorithmException if TLS is not available
     */
    public static SSLServerSocketFactory getSSLServerSocketFactory(String argKeyStore, char[] argPassword,
            String argAlias) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        try (InputStream in = new FileInputStream(argKeyStore)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(in, argPassword);
            for (String alias : Collections.list(store.aliases())) {
                if (argAlias != null && !argAlias.equals(alias)) {
                    store.deleteEntry(alias);
                }
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, argPassword);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context.getServerSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException ex) {
            throw ex;
        } catch (GeneralSecurityException ex) {
            throw new KeyManagementException(ex);
        }
    }

    private SslUtils() {
        // static only
    }
}
