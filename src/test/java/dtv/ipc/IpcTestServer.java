package dtv.ipc;

import dtv.ipc.server.LocalOnlyIpcSecretHolder;
import dtv.ipc.server.Server;
import dtv.util.ClassPathUtils;
import dtv.util.EndsWithNameFilter;
import dtv.util.crypto.EncString;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.net.ssl.SSLSocketFactory;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * One server for the tests of this JVM, on a free loopback port: the project's Spring context
 * built as ServerMain builds it, with the test services of spring/test-services.xml. It also
 * makes the test key store the JVM's trust store.
 */
public final class IpcTestServer {
    /** Password of the test key store. */
    public static final String KEY_STORE_PASSWORD = "changeit";
    /** The test key store, which is also the trust store. */
    public static final String KEY_STORE;
    /** Largest request body the server takes in these tests. */
    public static final int MAX_CONTENT_LENGTH = 1000;
    private static final ConfigurableApplicationContext CONTEXT;

    static {
        try {
            KEY_STORE = Paths.get(IpcTestServer.class.getResource("/ipc-test.p12").toURI()).toString();
            System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
            System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
            System.setProperty("dtv.ipc.server.MAX_CONTENT_LENGTH", String.valueOf(MAX_CONTENT_LENGTH));
            System.setProperty("dtv.ipc.port", String.valueOf(freePort()));
            CONTEXT = new ClassPathXmlApplicationContext(ClassPathUtils.getDirectoryBasedConfigFileListRelativePaths(
                    "spring", new EndsWithNameFilter(new String[] {".xml"})));
            CONTEXT.getBean(LocalOnlyIpcSecretHolder.class).setSecretFile(writeSecret("test-secret"));
            Server server = CONTEXT.getBean(Server.class);
            server.setKeyStore(KEY_STORE);
            server.setKeyStorePassword(KEY_STORE_PASSWORD);
            server.startServer();
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * @return the running server's context
     */
    public static ConfigurableApplicationContext context() {
        return CONTEXT;
    }

    /**
     * @return a port nothing listens on
     * @throws IOException if no port can be had
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * @param argPassword password of user "ipc"
     * @return the Basic Authorization header value
     */
    public static String basic(String argPassword) {
        return "Basic " + Base64.getEncoder().encodeToString(("ipc:" + argPassword).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the server's current one-time password
     */
    public static String password() {
        return EncString.getSensitiveData(CONTEXT.getBean(LocalOnlyIpcSecretHolder.class).currentPassword());
    }

    /**
     * @return the port of the running server
     */
    public static int port() {
        return CONTEXT.getBean(Server.class).getPort();
    }

    /**
     * Sends one raw request to the running server.
     *
     * @param argRequestLine such as "GET /echo HTTP/1.1"
     * @param argHeaders more header lines, each ending in CRLF
     * @param argBody the body; Content-Length is added when it is not empty
     * @return the whole raw response
     * @throws IOException if the exchange fails
     */
    public static String send(String argRequestLine, String argHeaders, String argBody) throws IOException {
        return send(port(), argRequestLine + "\r\n" + argHeaders
                + (argBody.isEmpty() ? "" : "Content-Length: " + argBody.length() + "\r\n") + "\r\n" + argBody);
    }

    /**
     * @param argPort port of an IPC server on this machine
     * @param argRequest the raw request
     * @return the whole raw response
     * @throws IOException if the exchange fails
     */
    public static String send(int argPort, String argRequest) throws IOException {
        try (Socket socket = SSLSocketFactory.getDefault().createSocket("127.0.0.1", argPort)) {
            socket.getOutputStream().write(argRequest.getBytes(StandardCharsets.UTF_8));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * @param argFileContents contents of its secret file
     * @return a secret holder over a new temporary file holding them
     * @throws IOException if the file cannot be written
     */
    public static LocalOnlyIpcSecretHolder holder(String argFileContents) throws IOException {
        LocalOnlyIpcSecretHolder holder = new LocalOnlyIpcSecretHolder();
        holder.setSecretFile(writeSecret(argFileContents));
        return holder;
    }

    /**
     * @param argSecret contents of the file
     * @return a new temporary file holding them
     * @throws IOException if the file cannot be written
     */
    public static File writeSecret(String argSecret) throws IOException {
        File file = Files.createTempFile("ipc", ".secret").toFile();
        file.deleteOnExit();
        Files.write(file.toPath(), argSecret.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private IpcTestServer() {
        // static only
    }
}
