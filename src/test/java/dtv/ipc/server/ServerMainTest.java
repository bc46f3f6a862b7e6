/*
 * Starts ServerMain in a child process, using the java binary from this JVM's home and the same
 * class path, with a temporary user home that holds the secret file; it then calls /echo over
 * HTTPS and stops the server through its JMX bean. The child's output goes to a file in the
 * temporary directory, and output reads it back for failure messages. It also checks the usage
 * message for a malformed argument, and that Server reports a start that failed because the key
 * store is missing.
 */
package dtv.ipc.server;

import static dtv.ipc.IpcTestServer.KEY_STORE;
import static dtv.ipc.IpcTestServer.KEY_STORE_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.IpcTestServer;
import dtv.util.crypto.EncString;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ServerMain as a user starts it, in a JVM of its own, and ServerMBean over JMX.
 */
class ServerMainTest {
  /**
   * JUnit gives each test a new directory, which serves as the child's user.home and holds its
   * output file.
   */
  @TempDir
  Path _dir;

  /**
   * Standard error is merged into standard output and both go to the "out" file, so the child
   * never waits on a pipe and its output can be shown when an assert fails.
   */
  private Process java(String... argArgs) throws IOException {
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
    command.addAll(Arrays.asList(argArgs));
    return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(_dir.resolve("out").toFile()).start();
  }

  @Test
  void startsFromTheCommandLineAndStopsOverJmx() throws Exception {
    // The child's user.home is set to this directory, so the server's holder reads its secret from
    // this .xstoreipc file.
    Files.write(_dir.resolve(".xstoreipc"), "main-secret".getBytes(StandardCharsets.UTF_8));
    int port = IpcTestServer.freePort();
    int jmxPort = IpcTestServer.freePort();
    // JMX listens on the loopback address without authentication or TLS so that the test can
    // connect with a plain URL; the key store path goes in as -keyStore= and its password as a
    // system property.
    Process process = java("-Duser.home=" + _dir, "-Ddtv.ipc.port=" + port, "-Ddtv.keystore.password=" + KEY_STORE_PASSWORD,
        "-Dcom.sun.management.jmxremote.port=" + jmxPort, "-Dcom.sun.management.jmxremote.host=127.0.0.1",
        "-Djava.rmi.server.hostname=127.0.0.1", "-Dcom.sun.management.jmxremote.authenticate=false",
        "-Dcom.sun.management.jmxremote.ssl=false", ServerMain.class.getName(), "-keyStore=" + KEY_STORE);
    try {
      // A holder over the same file computes the same password that the child server expects.
      LocalOnlyIpcSecretHolder holder = new LocalOnlyIpcSecretHolder();
      holder.setSecretFile(_dir.resolve(".xstoreipc").toFile());
      String request = "GET /echo?a=1 HTTP/1.1\r\nAuthorization: "
          + IpcTestServer.basic(EncString.getSensitiveData(holder.currentPassword())) + "\r\n\r\n";
      String response = awaitResponse(process, port, request);
      assertTrue(response.startsWith("HTTP/1.1 200 OK"), () -> response + output());

      // The bean is registered as DefaultDomain:name=IpcHttpsServer; its Port attribute must equal
      // the port that was given, and stopServer is expected to end the child JVM.
      try (JMXConnector jmx = JMXConnectorFactory.connect(
          new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"))) {
        MBeanServerConnection connection = jmx.getMBeanServerConnection();
        ObjectName name = new ObjectName("DefaultDomain:name=IpcHttpsServer");
        assertEquals(port, connection.getAttribute(name, "Port"));
        connection.invoke(name, "stopServer", null, null);
      } catch (IOException ex) {
        // the server's JVM may end before the connection closes
      }
      // The child must exit on its own within 20 seconds with status 0; destroyForcibly in the
      // finally block only cleans up a child left running after a failed assert.
      assertTrue(process.waitFor(20, TimeUnit.SECONDS), "still running after stopServer");
      assertEquals(0, process.exitValue(), this::output);
    } finally {
      process.destroyForcibly();
    }
  }

  private String awaitResponse(Process argProcess, int argPort, String argRequest) throws Exception {
    // Retries every 100 ms while the child is alive, because connections are refused until the
    // server listens; it fails once 30 s of refusals have passed, or as soon as the child exits,
    // and then shows the child's output.
    for (long end = System.currentTimeMillis() + 30000; argProcess.isAlive(); Thread.sleep(100)) {
      try {
        return IpcTestServer.send(argPort, argRequest);
      } catch (IOException ex) {
        assertTrue(System.currentTimeMillis() < end, "server did not start");
      }
    }
    throw new AssertionError("server ended: " + output());
  }

  @Test
  void badArgumentPrintsTheUsageAndExits1() throws Exception {
    // "keyStore" lacks the "-keyStore=" form, so ServerMain prints its usage and exits with status
    // 1.
    Process process = java(ServerMain.class.getName(), "keyStore");
    assertTrue(process.waitFor(20, TimeUnit.SECONDS));
    assertEquals(1, process.exitValue());
    assertTrue(output().contains("Usage: java dtv.ipc.server.ServerMain -keyStore=<key store>"), this::output);
  }

  @Test
  void failedStartIsReported() {
    // A Server created directly with a key store path that does not exist throws IOException from
    // startServer and afterwards reports startFailed.
    Server server = new Server();
    server.setKeyStore(new File(_dir.toFile(), "missing.p12").getPath());
    server.setKeyStorePassword(KEY_STORE_PASSWORD);
    assertThrows(IOException.class, server::startServer);
    assertTrue(server.startFailed());
  }

  private String output() {
    try {
      return new String(Files.readAllBytes(_dir.resolve("out")), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      return ex.toString();
    }
  }
}
