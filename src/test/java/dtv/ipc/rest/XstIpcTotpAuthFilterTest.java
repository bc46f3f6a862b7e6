/*
 * Starts XstIpcTotpAuthFilter through init, using a mock servlet context whose root web
 * application context is the test server's Spring context, then passes GET requests with different
 * Authorization headers through it. A request the filter lets through reaches the mock chain, so
 * the chain's recorded request shows whether it passed.
 */
package dtv.ipc.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dtv.ipc.IpcTestServer;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * The filter as a servlet container starts it, with the project's context as the root context.
 */
class XstIpcTotpAuthFilterTest {

    /**
     * Returns the chain rather than the response so the caller can see whether doFilter passed the
     * request on; getRequest stays null when it did not.
     */
    private static MockFilterChain filter(XstIpcTotpAuthFilter argFilter, String argAuthorization,
            MockHttpServletResponse argResponse) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/rest/thing");
        if (argAuthorization != null) {
            request.addHeader("Authorization", argAuthorization);
        }
        MockFilterChain chain = new MockFilterChain();
        argFilter.doFilter(request, argResponse, chain);
        return chain;
    }

    @Test
    void onlyTheCurrentPasswordGoesOn() throws Exception {
        MockServletContext servletContext = new MockServletContext();
        // The filter finds the Spring context under this attribute during init, so the attribute
        // has to be set before init runs.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, IpcTestServer.context());
        XstIpcTotpAuthFilter filter = new XstIpcTotpAuthFilter();
        filter.init(new MockFilterConfig(servletContext));

        // A missing header and a password with an extra leading "0" are both refused with 401 and
        // a Basic challenge for the realm Xenvironment, and neither request reaches the chain.
        for (String authorization : new String[] {null, IpcTestServer.basic("0" + IpcTestServer.password())}) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            assertNull(filter(filter, authorization, response).getRequest());
            assertEquals(401, response.getStatus());
            assertEquals("BASIC realm=Xenvironment", response.getHeader("WWW-Authenticate"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The running server's current password gets through, and the response keeps the mock's
        // default status of 200.
        assertNotNull(filter(filter, IpcTestServer.basic(IpcTestServer.password()), response).getRequest());
        assertEquals(200, response.getStatus());
    }
}
