/*
 * Sends one IPC method call as an HTTPS POST and turns the XML reply into an IPCClientResponse.
 * Callers set the endpoint, method, parameters and retry options through the chained setters, then
 * invoke call. It builds the request text once and passes it to callAllPossibleAddresses on each
 * attempt. That method walks the addresses from getPossibleIpAddresses, builds a URL for each with
 * getUrl, and returns the first parsed reply, moving to the next address on an IOException.
 * setConnectionEndpoint must run before call, because the address, names and port all come from
 * the stored host info.
 */
package dtv.ipc.client;

import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.net.HttpClient;
import dtv.util.net.HttpResponseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.mail.internet.MimeUtility;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client that sends an IPC method call over HTTPS and parses the response, retrying as configured.
 *
 */
public class Client implements IIPCClient {

    /** Constant <code>IPC2_USERNAME="ipc"</code> */
    public static final String IPC2_USERNAME = "ipc";
    private static final Logger LOG = LogManager.getLogger(Client.class);

    /**
     * Builds the multi-line debug text for one call: host, method, then each parameter numbered
     * from 1 in map iteration order, or [NONE] when the map is null or empty.
     */
    private static String getCallDescription(String argHostString, String argMethod, Map<?, ?> argParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n  HostString [");
        sb.append(argHostString);
        sb.append("]\n  Method [");
        sb.append(argMethod);
        sb.append("]\n  Parameters:");

        if (argParams == null || argParams.isEmpty()) {
            sb.append("\n    [NONE]");
        } else {
            int count = 1;
            for (Map.Entry<?, ?> entry : argParams.entrySet()) {
                // String keys containing "password" or "user" in any case have their value hidden,
                // so "dbPassword" and "userName" print as "Parameter #n: [key=REDACTED]"; other
                // entries print with the entry's own toString.
                if (entry.getKey() instanceof String && (entry.getKey().toString().toLowerCase().contains("password") || entry.getKey().toString().toLowerCase().contains("user"))) {
                    sb.append("\n    Parameter #").append(count++).append(": [").append(entry.getKey()).append("=REDACTED]");
                } else {
                    sb.append("\n    Parameter #").append(count++).append(": [").append(entry).append(']');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Timeouts are in milliseconds; a value of zero or below leaves the HttpClient's own setting
     * unchanged.
     */
    private int _connectTimeout = 1000;
    private boolean _logFullExceptions = true;
    private String _method = "";
    private long _millisBetweenAttempts = 5000;
    /**
     * Starts at 1, and setNumberOfAttempts rejects anything lower, so call always makes at least
     * one attempt.
     */
    private int _numberOfAttempts = 1;
    /**
     * setParameterMap stores an unmodifiable view of the caller's map, not a copy, so later
     * changes the caller makes to that map are sent on the next call.
     */
    private Map<String, String> _parameterMap = Collections.emptyMap();
    private int _readTimeout = 20000;
    private IHostConnectInfo _hostInfo;
    private String _endpoint;
    /**
     * When injection leaves this null, requests go out with the user name only and no password
     * holder.
     */
    @Inject
    private IIpcSecretHolder _secretHolder;
    private ClientResponseParser _parser = new ClientResponseParser();
    private ClientRequestBuilder _requestBuilder = new ClientRequestBuilder();

    Client() {

    }

    /** {@inheritDoc} */
    @Override
    public IPCClientResponse call() {
        try {
            // The request text is built once and reused unchanged for every attempt and every
            // address.
            String request = _requestBuilder.build(_method, _parameterMap);
            for (int attempt = 1; attempt <= _numberOfAttempts; ++attempt) {
                try {
                    return callAllPossibleAddresses(request);
                } catch (HttpResponseException ex) {
                    throw new IPCException(ex);
                } catch (Exception ex) {
                    // With 3 attempts and 5000 ms between them, failures on attempts 1 and 2 each
                    // log a warning and sleep 5 s, while a failure on attempt 3 throws at once
                    // without sleeping.
                    if (attempt == _numberOfAttempts) {
                        LOG.warn("Last retry failed.");
                        throw new IPCException(ex);
                    } else {
                        if (isLogFullExceptions()) {
                            LOG.warn("IPC call failed, will retry.", ex);
                        } else {
                            LOG.warn("IPC call failed, will retry: {}", ex.getMessage());
                        }
                    }
                    try {
                        Thread.sleep(_millisBetweenAttempts);
                    } catch (InterruptedException ex1) {
                        // An interrupt during the wait ends the retries and surfaces as an
                        // IPCException.
                        throw new IPCException(ex1);
                    }
                }
            }
        } catch (Throwable ex) {
            // IPCExceptions from the loop pass through unchanged and everything else is wrapped,
            // including failures while building the request, so call throws only IPCException.
            if (ex instanceof IPCException) {
                throw (IPCException) ex;
            }
            throw new IPCException(ex);
        }

        // Reached only if the loop body never runs, which an attempt count of at least 1 rules
        // out.
        throw new IPCException("Call did not complete successfully.");
    }

    /**
     * <p>
     * Getter for the field <code>connectTimeout</code>.
     * </p>
     *
     * @return the connectTimeout
     */
    public int getConnectTimeout() {
        return _connectTimeout;
    }

    /**
     * <p>
     * Getter for the field <code>millisBetweenAttempts</code>.
     * </p>
     *
     * @return a long.
     */
    public long getMillisBetweenAttempts() {
        return _millisBetweenAttempts;
    }

    /**
     * <p>
     * Getter for the field <code>numberOfAttempts</code>.
     * </p>
     *
     * @return a int.
     */
    public int getNumberOfAttempts() {
        return _numberOfAttempts;
    }

    /**
     * <p>
     * Getter for the field <code>readTimeout</code>.
     * </p>
     *
     * @return the readTimeout
     */
    public int getReadTimeout() {
        return _readTimeout;
    }

    /**
     * <p>
     * Getter for the field <code>logFullExceptions</code>.
     * </p>
     *
     * @return a boolean.
     */
    public boolean isLogFullExceptions() {
        return _logFullExceptions;
    }

    /** {@inheritDoc} */
    @Override
    public Client setConnectionEndpoint(IHostConnectInfo argHost, String argEndpoint) {
        _hostInfo = argHost;
        _endpoint = argEndpoint;
        return this;
    }

    /**
     * <p>
     * Set the connectTimeout value.
     * </p>
     *
     * @param argConnectTimeout value to set, in milliseconds
     * @return {@link Client}
     */
    public Client setConnectTimeoutMillis(int argConnectTimeout) {
        _connectTimeout = argConnectTimeout;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Client setLogFullExceptions(boolean argLogFullExceptions) {
        _logFullExceptions = argLogFullExceptions;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Client setMethod(String argMethod) {
        _method = Objects.requireNonNull(argMethod);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Client setMillisBetweenAttempts(long argMillisBetweenAttempts) {
        _millisBetweenAttempts = argMillisBetweenAttempts;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Client setNumberOfAttempts(int argNumberOfAttempts) {
        if (argNumberOfAttempts < 1) {
            throw new IPCException("Number of attempts must be >= 1");
        }
        _numberOfAttempts = argNumberOfAttempts;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Client setParameterMap(Map<String, String> argParameterMap) {
        _parameterMap = argParameterMap == null ? Collections.emptyMap()
                : Collections.unmodifiableMap(argParameterMap);
        return this;
    }

    /**
     * <p>
     * Set the readTimeout value.
     * </p>
     *
     * @param argReadTimeout value to set, in milliseconds
     * @return {@link Client}
     */
    public Client setReadTimeoutMillis(int argReadTimeout) {
        _readTimeout = argReadTimeout;
        return this;
    }

    private IPCClientResponse callAllPossibleAddresses(String request) throws Exception {
        // Each IOException replaces this, so when every address fails, the exception thrown is the
        // one from the last address tried.
        Exception lastException = new Exception("Unhandled exception occurred.");
        for (String ipAddress : getPossibleIpAddresses()) {
            try {
                URL url = getUrl(ipAddress);
                LOG.debug("Preparing Call: {}", getCallDescription(url.toString(), _method, _parameterMap));
                HttpClient httpClient = new HttpClient(url) {
                    @Override
                    protected void setHeaderFields(HttpURLConnection urlConnection) {
                        super.setHeaderFields(urlConnection);
                        // The charset part is the MIME name of the client's request encoding, as
                        // given by MimeUtility.mimeCharset.
                        urlConnection.addRequestProperty("Content-Type",
                                "text/xml;charset=" + MimeUtility.mimeCharset(getRequestEncoding().name()));
                        urlConnection.addRequestProperty("SOAPAction", "/soap");
                    }
                };


                if (_readTimeout > 0) {
                    httpClient.setReadTimeout(_readTimeout);
                }
                if (_connectTimeout > 0) {
                    httpClient.setConnectTimeout(_connectTimeout);
                }
                httpClient.setUserName(IPC2_USERNAME);
                if (_secretHolder != null) {
                    httpClient.setPasswordHolder(_secretHolder);
                }
                // the URL is built from an IP address, so the certificate must name the host instead
                httpClient.setHostnameVerifier((argHost, argSession) ->
                        new DefaultHostnameVerifier().verify(_hostInfo.getHostName(), argSession));
                AtomicReference<Map<String, List<String>>> headers = new AtomicReference<>();
                // The listener stores the reply headers for the parser; if it is never invoked,
                // the parser receives null.
                httpClient.setResponseHeaderListener(headers::set);
                String response = httpClient.post(request);
                return _parser.apply(response, headers.get());
            } catch (IOException ex) { // in case of failure, try all possible addresses
                LOG.debug("Caught exception.", ex);
                lastException = ex;
            }
        }
        throw lastException;
    }

    private Set<String> getPossibleIpAddresses() {
        // A LinkedHashSet keeps the order stored IP, FQDN lookup, host-name lookup and drops
        // repeats, so if both names resolve to the stored IP, only one request is made per
        // attempt.
        Set<String> ipAddresses = new LinkedHashSet<>();
        ipAddresses.add(_hostInfo.getIpAddress());
        // Boolean.getBoolean reads the system property ipc.ip.only; only the value "true", in any
        // case, skips both DNS lookups.
        if (!Boolean.getBoolean("ipc.ip.only")) {
            LOG.debug("Resolving provided hostnames to IP addresses, to disable, set the system property ipc.ip.only to true.");
            try {
                // Each lookup adds only the first address InetAddress.getByName returns; a name
                // that cannot be resolved is logged and skipped.
                ipAddresses.add(InetAddress.getByName(_hostInfo.getFqdn()).getHostAddress());
            } catch (UnknownHostException ex) {
                LOG.debug("Unable to resolve [" + _hostInfo.getFqdn() + "]", ex);
            }
            try {
                ipAddresses.add(InetAddress.getByName(_hostInfo.getHostName()).getHostAddress());
            } catch (UnknownHostException ex) {
                LOG.debug("Unable to resolve [" + _hostInfo.getHostName() + "]", ex);
            }
        } else {
            LOG.debug("IPC is configured to use only IP addresses, will not attempt to resolve hostnames.");
        }
        LOG.debug("Possible IP addresses: " + ipAddresses);
        return ipAddresses;
    }

    private URL getUrl(String argAddr) throws MalformedURLException {
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        // an IPv6 address goes in brackets
        sb.append(argAddr.contains(":") ? "[" + argAddr + "]" : argAddr);
        // A HostInfo made without a port throws UnsupportedOperationException here, which is not
        // an IOException and so ends the address loop at once.
        sb.append(':').append(_hostInfo.getPort());
        if (!_endpoint.startsWith("/")) {
            sb.append('/');
        }
        sb.append(_endpoint);
        return new URL(sb.toString());
    }

}
