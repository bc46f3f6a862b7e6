/*
 * Stand-in for the outside dtv.util.net.HttpClient: only the members dtv-ipc calls, over the JDK's
 * HttpURLConnection. HTTPS trusts the JVM's trust store (javax.net.ssl.trustStore).
 */
package dtv.util.net;

import dtv.util.crypto.EncString;
import dtv.util.password.IPasswordHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Posts text to one URL, with Basic credentials from a password holder.
 */
public class HttpClient {
    private final URL _url;
    private int _connectTimeout;
    private int _readTimeout;
    private String _userName;
    private IPasswordHolder _passwordHolder;
    private HostnameVerifier _hostnameVerifier;
    private Consumer<Map<String, List<String>>> _responseHeaderListener = argHeaders -> { };

    /**
     * @param argUrl where to post
     */
    public HttpClient(URL argUrl) {
        _url = argUrl;
    }

    /**
     * @return the encoding of the posted text
     */
    public Charset getRequestEncoding() {
        return StandardCharsets.UTF_8;
    }

    /**
     * Posts the text and returns the response body. An error status with a body returns that body.
     *
     * @param argContent text to post
     * @return the response body
     * @throws HttpResponseException on an error status without a body; its message is the status line
     * @throws IOException if the connection fails
     */
    public String post(String argContent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(_connectTimeout);
            connection.setReadTimeout(_readTimeout);
            if (_hostnameVerifier != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(_hostnameVerifier);
            }
            setHeaderFields(connection);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(argContent.getBytes(getRequestEncoding()));
            }
            int status = connection.getResponseCode();
            _responseHeaderListener.accept(connection.getHeaderFields());
            String body;
            try (InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                    : connection.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST && body.isEmpty()) {
                throw new HttpResponseException(status + " " + connection.getResponseMessage());
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @param argConnectTimeout connect timeout in milliseconds, 0 for none
     */
    public void setConnectTimeout(int argConnectTimeout) {
        _connectTimeout = argConnectTimeout;
    }

    /**
     * @param argPasswordHolder gives the password for each request
     */
    public void setPasswordHolder(IPasswordHolder argPasswordHolder) {
        _passwordHolder = argPasswordHolder;
    }

    /**
     * @param argReadTimeout read timeout in milliseconds, 0 for none
     */
    public void setReadTimeout(int argReadTimeout) {
        _readTimeout = argReadTimeout;
    }

    /**
     * @param argListener gets the response headers of each request
     */
    public void setResponseHeaderListener(Consumer<Map<String, List<String>>> argListener) {
        _responseHeaderListener = argListener;
    }

    /**
     * @param argHostnameVerifier asked when the server certificate does not name the URL's host
     */
    public void setHostnameVerifier(HostnameVerifier argHostnameVerifier) {
        _hostnameVerifier = argHostnameVerifier;
    }

    /**
     * @param argUserName user name of the Basic credentials
     */
    public void setUserName(String argUserName) {
        _userName = argUserName;
    }

    /**
     * Sets the request headers; this one sets the Basic Authorization header when a user and a
     * password holder are set.
     *
     * @param argConnection the connection about to be sent
     */
    protected void setHeaderFields(HttpURLConnection argConnection) {
        if (_userName != null && _passwordHolder != null) {
            String credentials = _userName + ":" + EncString.getSensitiveData(_passwordHolder.currentPassword());
            argConnection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
