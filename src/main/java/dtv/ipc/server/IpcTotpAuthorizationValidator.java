package dtv.ipc.server;

import dtv.util.password.BasicAuthCredentials;
import dtv.util.password.IUserCredentials;

import java.net.InetAddress;

import javax.inject.Inject;
import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This validates IPC requests that include a TOTP value.
 */
public class IpcTotpAuthorizationValidator implements IHttpAuthorizationValidator {
  private static final Logger LOG = LogManager.getLogger();

  @Inject
  private IIpcSecretHolder _secretHolder;

  @Override
  public UserInfo validateAuthHeader(IHttpRequestInfo argRequestInfo, InetAddress argRemoteHost)
      throws NotAuthorizedException {
    String authHeader = argRequestInfo.getAuthorizationHeader();

    // A missing header gets a 401 with a "Basic" challenge.
    if (authHeader == null) {
      throw new NotAuthorizedException("Basic");
    }

    if (!authHeader.startsWith("Basic ")) {
      throw LOG.throwing(new NotAuthorizedException("Basic"));
    }

    // Any other failure, including credential decoding, is wrapped so callers only see
    // NotAuthorizedException. This also covers a null from validate, which fails at
    // user.getName().
    try {
      String encodedValue = authHeader.substring("Basic ".length());
      UserInfo user = validate(new BasicAuthCredentials(encodedValue), argRequestInfo.getDateStringHeader());

      LOG.info("Authenticated user " + user.getName() + " from " + argRemoteHost + " for "
          + argRequestInfo.getHttpMethod() + " " + argRequestInfo.getRequestedUri());

      return user;
    } catch (NotAuthorizedException ex) {
      throw ex;
    } catch (Throwable ex) {
      throw LOG.throwing(new NotAuthorizedException(ex, "Basic"));
    }
  }

  /**
   * This validates using time-based one-time password.
   *
   * It returns UserInfo based on the return value of {@link IIpcSecretHolder#validatePassword}. If that returns
   * true, a new dummy UserInfo with role XenvAdmin and the username from argUserCredentials is returned. Otherwise null
   * is returned.
   *
   * @param argUserCredentials the user's credentials
   * @param argDateHeader the HTTP 'date' header value
   * @return UserInfo with the user's name
   * @throws NotAuthorizedException if authorization failed
   */
  protected UserInfo validate(IUserCredentials argUserCredentials, String argDateHeader)
      throws NotAuthorizedException {
    // Only the password is checked. The user name is taken as sent, and the XenvAdmin role is what
    // RequestHandler requires.
    if (_secretHolder.validatePassword(argUserCredentials.getPassword())) {
      return new UserInfo(argUserCredentials.getUserName(), new String[]{"XenvAdmin"});
    }

    return null;
  }

}
