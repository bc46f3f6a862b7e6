package dtv.ipc.server;

import java.net.InetAddress;

import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

/** Interface representing the authorization-processing part of the HTTP server interface.
 */
public interface IHttpAuthorizationValidator {

    /** Validate the authorization information from the header string
     * @param argRequestInfo The request information
     * @param argClientAddress The address the request came from
     * @return An instance of {@link oracle.retail.xstore.passwd.jaas.UserInfo} if the request is validated
     * @throws NotAuthorizedException if the request could not be validated.
     */
    UserInfo validateAuthHeader(final IHttpRequestInfo argRequestInfo, final InetAddress argClientAddress) throws NotAuthorizedException;
}
