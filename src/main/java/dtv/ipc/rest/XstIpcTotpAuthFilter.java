/*
 * Servlet filter that admits a request only when its HTTP Basic Authorization header carries a
 * password accepted by the IPC secret holder as the current one-time password. init fetches the
 * secret holder bean named ipcSecretHolder from the root Spring web application context, so init
 * must run before doFilter can validate anything. A missing header or a rejected password ends the
 * request with a 401 and a Basic challenge for the Xenvironment realm. Any other request is passed
 * on down the filter chain.
 */
package dtv.ipc.rest;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.crypto.EncString;

import java.io.IOException;
import java.util.Base64;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class XstIpcTotpAuthFilter implements Filter {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private IIpcSecretHolder _secretHolder;

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        String authHeader = ((HttpServletRequest)servletRequest).getHeader("Authorization");
        if (authHeader == null) {
            LOG.debug("Authorization header not received from [{}], sending WWW-Authenticate header.", servletRequest.getRemoteAddr());
            ((HttpServletResponse) servletResponse).setHeader("WWW-Authenticate", "BASIC realm=Xenvironment");
            ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_UNAUTHORIZED);
            // Returning without calling the chain stops the request here; the client is expected
            // to retry with credentials.
            return;
        }
        // The token after the first space is Base64-decoded into the user:password pair that Basic
        // authentication sends.
        String decoded = new String(Base64.getDecoder().decode(authHeader.split(" ")[1]));
        String user = decoded.split(":")[0];
        // Only the second colon-separated field is used; the user part is read but never checked.
        EncString pass = EncString.valueOf(decoded.split(":")[1]);

        // A failure to build a TOTP calculator on the holder side also lands here, because
        // validation then rejects every password.
        if (!_secretHolder.validatePassword(pass)) {
            LOG.error("Failed login attempt from [{}].",servletRequest.getRemoteAddr());
            ((HttpServletResponse) servletResponse).setHeader("WWW-Authenticate", "BASIC realm=Xenvironment");
            ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void init(FilterConfig argConfig) throws ServletException {
        ConfigurableApplicationContext appContext = (ConfigurableApplicationContext) argConfig.getServletContext().getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
        _secretHolder = appContext.getBean("ipcSecretHolder", IIpcSecretHolder.class);
    }

}
