/*
 * Checks XmlMessageBuilder and HtmlMessageBuilder, each built with a supplier that fixes the Date
 * header to "DATE" so that whole responses can be compared as text. It covers success and error
 * responses from the XML builder, the WWW-Authenticate header from the HTML builder, and request
 * parsing through newBuilder, setHeaders, setContent and then parse.
 */
package dtv.ipc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;

import org.junit.jupiter.api.Test;

class MessageBuilderTest {
  private final XmlMessageBuilder _xml = new XmlMessageBuilder(() -> "DATE");
  private final HtmlMessageBuilder _html = new HtmlMessageBuilder(() -> "DATE");

  /**
   * Reads the request line and headers with IpcHeaders, then hands them and the body to a fresh
   * parser from the message builder.
   */
  private static IpcRequest parse(AbstractMessageBuilder argBuilder, String argRequest, String argContent) throws Exception {
    return argBuilder.newBuilder().setHeaders(IpcHeaders.read(new BufferedReader(new StringReader(argRequest))))
        .setContent(argContent).parse();
  }

  @Test
  void xmlResponseHeadersAndBody() {
    // The value is XML-escaped in the body, and Content-Length equals the body's length, which for
    // this all-ASCII body is also its byte count.
    String response = _xml.makeSuccess(Collections.singletonMap("k", "<v&>"));
    String body = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
        + "<methodResponse><responseCode>200</responseCode><params><param><name>k</name><value>&lt;v&amp;&gt;</value>"
        + "</param></params></methodResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    assertTrue(response.startsWith("HTTP/1.1 200 OK\r\nDate: DATE\r\nContent-Type: text/xml\r\nContent-Length: "
        + body.length() + "\r\n"), response);
    assertTrue(response.endsWith("\r\n\r\n" + body), response);
    // An empty result map leaves out the params element entirely.
    assertFalse(_xml.makeSuccess(Collections.emptyMap()).contains("<params>"));
  }

  @Test
  void errorsKeepAClientStatusAndReportOtherExceptions() {
    // A client error keeps its own status and sends its message as errorMessage, with no
    // exceptionType and no challenge; any other exception becomes a 500 that names the exception
    // class and, without a message, has no errorMessage.
    String notFound = _xml.makeError(new NotFoundException("gone"));
    assertTrue(notFound.startsWith("HTTP/1.1 404 Not Found\r\n"), notFound);
    assertTrue(notFound.contains("<name>errorMessage</name><value>gone</value>"), notFound);
    assertFalse(notFound.contains("exceptionType") || notFound.contains("WWW-Authenticate"), notFound);

    String failure = _xml.makeError(new IllegalStateException());
    assertTrue(failure.startsWith("HTTP/1.1 500 Internal Server Error\r\n"), failure);
    assertTrue(failure.contains("<name>exceptionType</name><value>class java.lang.IllegalStateException</value>"));
    assertFalse(failure.contains("errorMessage"), failure);

    // A NotAuthorizedException's challenge is copied into a WWW-Authenticate header.
    assertTrue(_html.makeError(new NotAuthorizedException("Basic")).contains("\r\nWWW-Authenticate: Basic\r\n"));
  }

  @Test
  void xmlRequestIsParsedSkippingOtherChildren() throws Exception {
    // Elements are matched by local name, so no namespace prefix is needed, and unknown children
    // such as other are skipped; the two params are a and the method name the parser adds.
    IpcRequest request = parse(_xml, "POST /svc/x HTTP/1.1\r\n\r\n", "<Envelope><Body><methodCall><methodName>m</methodName>"
        + "<params><param><name>a</name><value>1 &lt; 2</value></param><other/></params></methodCall></Body></Envelope>");
    // The service is the request path.
    assertEquals("/svc/x", request.getService());
    assertEquals("m", request.getMethod());
    assertEquals("1 < 2", request.getParams().get("a"));
    assertEquals(IpcRequest.RequestFormat.XML, request.getRequestFormat());
    assertEquals(2, request.getParams().size());
  }

  @Test
  void htmlMethodIsTheMethodNameParameterOrElseThePath() throws Exception {
    // For an HTML request, the methodName query parameter names the method, and without it the
    // path is used.
    assertEquals("m", parse(_html, "GET /svc?methodName=m HTTP/1.1\r\n\r\n", "").getMethod());
    assertEquals("/svc", parse(_html, "GET /svc HTTP/1.1\r\n\r\n", "").getMethod());
  }
}
