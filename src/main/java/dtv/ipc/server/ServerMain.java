/*
 * Starts the server in these steps: it parses -name=value arguments and loads system properties.
 * It then builds a Spring context from the .xml files that ClassPathUtils lists under "spring".
 * Finally it takes the Server bean, gives it the key store path and password, starts it and waits
 * for it to exit.
 */
package dtv.ipc.server;

import dtv.util.ClassPathUtils;
import dtv.util.EndsWithNameFilter;
import dtv.util.config.SystemPropertiesLoader;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Main for the server.
 *
 *
 */
public class ServerMain {

  private static final String KEY_STORE_ARG = "KEYSTORE";
  private static final String KEY_STORE_PASSWORD_PROP = "dtv.keystore.password";
  private static final String SPRING_DEFAULT_ACTIVE_PROFILES = "dataserver";

  public static void main(String[] args)
      throws Exception {
    Map<String, String> argMap = parseArgs(args);

    // load the system properties
    new SystemPropertiesLoader().loadSystemProperties();

    // System properties are loaded first so they can choose the profiles; the dataserver default
    // applies only when none is set.
    String springProfiles = System.getProperty("spring.profiles.active");
    if (springProfiles == null) {
      System.setProperty("spring.profiles.active", SPRING_DEFAULT_ACTIVE_PROFILES);
    }

    String[] files =
        ClassPathUtils.getDirectoryBasedConfigFileListRelativePaths("spring",
            new EndsWithNameFilter(new String[] {".xml"}));
    ApplicationContext springContext = new ClassPathXmlApplicationContext(files);
    Server server = springContext.getBean(Server.class);
    server.setKeyStore(argMap.get(KEY_STORE_ARG));
    server.setKeyStorePassword(System.getProperty(KEY_STORE_PASSWORD_PROP));
    server.startServer();
    server.awaitExit();
  }

  private static Map<String, String> parseArgs(String[] args) {
    Map<String, String> map = new HashMap<String, String>();
    for (String arg : args) {
      // Rejects anything not shaped like -name=value, including a trailing "=" that would leave no
      // value after the split.
      if (!arg.startsWith("-")
          || arg.indexOf("=") < 0
          || arg.endsWith("=")) {
        System.err.println("error: invalid argument -- " + arg);
        printUsage();
        System.exit(1);
      }
      String[] kv = arg.split("=");
      // Drops the dash and uppercases the name, so -keyStore=ks.jks is stored as KEYSTORE ->
      // ks.jks; a repeated name keeps its last value.
      map.put(kv[0].substring(1).toUpperCase(), kv[1]);
    }
    return map;
  }

  private static void printUsage() {
    System.out.println("Usage: java " + ServerMain.class.getName() + " -keyStore=<key store>");
    System.exit(1);
  }


}
