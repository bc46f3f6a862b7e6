/*
 * Sends raw HTTPS requests through IpcTestServer.send to the shared test server and looks for
 * fragments in the raw response text. Requests carry a Basic header with the server's current
 * password unless the test is about authentication, and /echo resolves to EchoService, which
 * returns the request's parameters. It covers XML calls, HTML calls by GET and form POST, password
 * checks and error statuses.
 */
package dtv.ipc.server;

import static dtv.ipc.IpcTestServer.basic;
import static dtv.ipc.IpcTestServer.password;
import static dtv.ipc.IpcTestServer.send;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.IpcTestServer;

import org.junit.jupiter.api.Test;

/**
 * Requests over HTTPS to the server that the project's Spring context starts.
 */
class ServerRequestTest {
  /**
   * A SOAP call to doIt with a set to the escaped "1 & 2" and b set to "two"; the echoed a has to
   * come back escaped the same way.
   */
  private static final String CALL = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
      + "<SOAP-ENV:Body><methodCall><methodName>doIt</methodName><params>"
      + "<param><name>a</name><value>1 &amp; 2</value></param><param><name>b</name><value>two</value></param>"
      + "</params></methodCall></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * Built on every call, because the password is read from the holder at the moment of each
   * request.
   */
  private static String auth() {
    return "Authorization: " + basic(password()) + "\r\n";
  }

  private static void assertResponse(String argResponse, String... argParts) {
    for (String part : argParts) {
      assertTrue(argResponse.contains(part), () -> "no [" + part + "] in\n" + argResponse);
    }
  }

  @Test
  void xmlCallReachesTheServiceAtItsPath() throws Exception {
    // The XML echo also returns methodName with the called method, doIt.
    assertResponse(send("POST /echo HTTP/1.1", auth() + "Content-Type: text/xml\r\n", CALL),
        "HTTP/1.1 200 OK", "Content-Type: text/xml", "<methodResponse><responseCode>200</responseCode><params>",
        "<param><name>a</name><value>1 &amp; 2</value></param>", "<param><name>b</name><value>two</value></param>",
        "<param><name>methodName</name><value>doIt</value></param>");
  }

  @Test
  void htmlCallsByGetAndFormPost() throws Exception {
    // Without a methodName query parameter the method is the path, so methodName comes back as
    // /echo; values are HTML-escaped inside a definition list.
    assertResponse(send("GET /echo?a=1&b=x%26y HTTP/1.1", auth(), ""),
        "HTTP/1.1 200 OK", "Content-Type: text/html", "<h1>200 OK</h1>", "<dt>a</dt>\n<dd>1</dd>",
        "<dt>b</dt>\n<dd>x&amp;y</dd>", "<dt>methodName</dt>\n<dd>/echo</dd>");
    // the query wins over the form body
    assertResponse(send("POST /echo?a=9 HTTP/1.1", auth() + "Content-Type: application/x-www-form-urlencoded\r\n",
        "a=2&c=3"), "HTTP/1.1 200 OK", "<dt>a</dt>\n<dd>9</dd>", "<dt>c</dt>\n<dd>3</dd>");
    // htmlResult replaces the whole body and contentType sets its type; "<p>hi</p>" is 9 bytes,
    // which gives the Content-Length.
    assertResponse(send("GET /echo?htmlResult=%3Cp%3Ehi%3C%2Fp%3E&contentType=text/plain HTTP/1.1", auth(), ""),
        "Content-Type: text/plain", "Content-Length: 9\r\n", "\r\n\r\n<p>hi</p>");
  }

  @Test
  void onlyTheCurrentPasswordIsAccepted() throws Exception {
    // A missing header, a Bearer scheme, a wrong password and Base64 that does not decode each get
    // 401 with a Basic challenge.
    for (String header : new String[] {"", "Authorization: Bearer " + password() + "\r\n",
        "Authorization: " + basic("0" + password()) + "\r\n", "Authorization: Basic !!\r\n"}) {
      assertResponse(send("GET /echo?a=1 HTTP/1.1", header, ""), "HTTP/1.1 401 Unauthorized", "WWW-Authenticate: Basic\r\n");
    }
  }

  @Test
  void requestErrors() throws Exception {
    // PUT gets 405, the root path 403, an unknown path 404, malformed XML 400 with the code
    // repeated in the body, a declared length above MAX_CONTENT_LENGTH 413 even with no body sent,
    // and a throwing service 500 with its exception class and message.
    assertResponse(send("PUT /echo HTTP/1.1", auth(), ""), "HTTP/1.1 405 ");
    assertResponse(send("GET /?a=1 HTTP/1.1", auth(), ""), "HTTP/1.1 403 ");
    assertResponse(send("GET /nothing HTTP/1.1", auth(), ""), "HTTP/1.1 404 ");
    assertResponse(send("POST /echo HTTP/1.1", auth() + "Content-Type: text/xml\r\n", "<methodCall><oops>"),
        "HTTP/1.1 400 ", "<responseCode>400</responseCode>");
    assertResponse(send("POST /echo HTTP/1.1", auth() + "Content-Length: " + (IpcTestServer.MAX_CONTENT_LENGTH + 1)
        + "\r\n", ""), "HTTP/1.1 413 ");
    assertResponse(send("GET /echo?fail=boom HTTP/1.1", auth(), ""), "HTTP/1.1 500 ",
        "<dd>class java.lang.IllegalStateException</dd>", "<dt>errorMessage</dt>\n<dd>boom</dd>");
  }
}
