/*
 * Builds complete raw HTTP/1.1 response strings from a status and result parameters, and lets
 * subclasses parse incoming requests through a format-specific Builder. Subclasses supply the
 * body, its content type and the Builder; buildResponse adds the status line and a fixed set of
 * response headers in front of the body. makeSuccess and makeError are the two entry points: one
 * for service results and one for exceptions. The Date header value comes from a supplier given at
 * construction; the default supplier formats the current UTC time in RFC 1123 form.
 */
package dtv.ipc.server;

import dtv.ipc.IHostInfo;
import dtv.ipc.IPCConstants;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;

public abstract class AbstractMessageBuilder {

    /**
     * Collects the content, headers and host info through chained setters; parse then turns them
     * into an IpcRequest, and make stamps it with the format fixed at construction.
     */
    abstract static class Builder {
        private IHostInfo _hostInfo;
        private final IpcRequest.RequestFormat _requestFormat;
        /**
         * Starts empty rather than null, so parse can test isEmpty without a null check.
         */
        protected String _content = "";
        protected IpcHeaders _headers;

        protected Builder(IpcRequest.RequestFormat argRequestFormat) {
            this._requestFormat = argRequestFormat;
        }

        final IpcRequest make(String argService, String argMethod, Map<String, String> argParamMap) {
            return new IpcRequest(_requestFormat, argService, argMethod, argParamMap, _hostInfo, _headers);
        }

        abstract IpcRequest parse();

        final Builder setContent(String argContent) {
            this._content = argContent;
            return this;
        }

        final Builder setHeaders(IpcHeaders argHeaders) {
            this._headers = argHeaders;
            return this;
        }

        final Builder setHostInfo(IHostInfo argHostInfo) {
            this._hostInfo = argHostInfo;
            return this;
        }

    }

    private static final DateTimeFormatter HTTP_DATE_FORMAT = DateTimeFormatter.RFC_1123_DATE_TIME;

    protected static Supplier<String> getDefaultDateHeaderSupplier() {
        return () -> HTTP_DATE_FORMAT.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    private final Supplier<String> _dateHeaderSupplier;

    protected AbstractMessageBuilder(final Supplier<String> argDateHeaderSupplier) {
        this._dateHeaderSupplier = argDateHeaderSupplier;
    }

    abstract CharSequence buildContent(final Response.StatusType argResponseCode, Map<String, String> argParams);

    final String buildResponse(final Response.StatusType argResponseCode, Map<String, String> argParams) {
        // The body is built first because Content-Length is taken from its length in UTF-8, as
        // RequestHandler writes it.
        final CharSequence body = buildContent(argResponseCode, argParams);
        // 2048 is only the initial capacity and the builder grows as needed; Content-Length counts
        // bytes, so a body of one character é gives 2.
        return new StringBuilder(2048) //initial buffer size
            .append("HTTP/1.1 ")
            .append(argResponseCode.getStatusCode())
            .append(' ')
            .append(argResponseCode.getReasonPhrase())
            .append("\r\n")
            .append("Date: ")
            .append(_dateHeaderSupplier.get())
            .append("\r\n")
            .append("Content-Type: ")
            .append(getContentType(argParams))
            .append("\r\n")
            .append("Content-Length: ")
            .append(String.valueOf(body.toString().getBytes(StandardCharsets.UTF_8).length))
            .append("\r\n")
            .append("Content-Language: en")
            .append("\r\n")
            .append("Connection: close")
            .append("\r\n")
            .append("Cache-Control: no-cache,no-store")
            .append("\r\n")
            .append("Pragma: no-cache")
            .append("\r\n")
            .append("Strict-Transport-Security: max-age=86400; includeSubDomains")
            .append("\r\n")
            .append("X-Frame-Options: SAMEORIGIN")
            .append("\r\n")
            .append("X-XSS-Protection: 1; mode=block")
            .append("\r\n")
            .append("X-Content-Type-Options: nosniff")
            .append("\r\n")
            .append((argResponseCode.getStatusCode() == Response.Status.UNAUTHORIZED.getStatusCode())
                ? "WWW-Authenticate: Basic\r\n"
                : "")
            .append("\r\n")
            .append(body)
            .toString();
    }

    abstract String getContentType(Map<String, String> argParams);

    abstract Builder newBuilder();

    /**
     * The message is left out when null; a ClientErrorException keeps the status of its response,
     * while anything else becomes a 500 and also records its class.
     */
    final String makeError(Throwable ex) {
        final Map<String, String> errorMap = new HashMap<>();
        final String message = ex.getMessage();
        if (message != null) {
            errorMap.put(IPCConstants.ERROR_MESSAGE, message);
        }

        final Response.StatusType statusCode;
        if (ex instanceof ClientErrorException) {
            statusCode = ((ClientErrorException) ex).getResponse().getStatusInfo();
        } else {
            statusCode = Response.Status.INTERNAL_SERVER_ERROR;
            // Class.toString yields the form "class " followed by the full class name.
            errorMap.put(IPCConstants.EXCEPTION_TYPE, ex.getClass().toString());
        }
        return buildResponse(statusCode, errorMap);
    }

    final String makeSuccess(Map<String, String> argRetParams) {
        return buildResponse(Response.Status.OK, argRetParams);
    }
}
