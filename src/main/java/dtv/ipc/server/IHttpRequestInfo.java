/*
 * Read-only view of an HTTP request; the Authorization and Date accessors are defaults built on
 * getFirstHeader.
 */
package dtv.ipc.server;

import java.net.URI;

public interface IHttpRequestInfo {

    default String getAuthorizationHeader() {
        return getFirstHeader("Authorization");
    }

    default String getDateStringHeader() {
        return getFirstHeader("Date");
    }

    String getFirstHeader(String headerName);

    String getHttpMethod();

    URI getRequestedUri();
}
