/*
 * Feeds raw HTTP request text through IpcHeaders.read on a BufferedReader and checks the parsed
 * request line, the headers, the query parameters and the form-post test.
 */
package dtv.ipc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.BadRequestException;

import org.junit.jupiter.api.Test;

class IpcHeadersTest {

  private static IpcHeaders read(String argRequest) throws Exception {
    return IpcHeaders.read(new BufferedReader(new StringReader(argRequest)));
  }

  @Test
  void readsTheRequestLineAndHeadersUpToTheBody() throws Exception {
    // Header names match regardless of case and a repeated name keeps every value in order;
    // reading stops at the blank line, leaving the body on the same reader.
    BufferedReader reader = new BufferedReader(new StringReader("POST /svc?q=1 HTTP/1.1\r\n"
        + "content-TYPE: application/x-www-form-urlencoded\r\nX-Two: a\r\nx-two: b\r\nContent-Length: 4\r\n"
        + "Authorization: Basic c2VjcmV0\r\n\r\nbody"));
    IpcHeaders headers = IpcHeaders.read(reader);
    assertEquals("POST", headers.getHttpMethod());
    assertEquals("/svc", headers.getRequestedUri().getPath());
    assertEquals("HTTP/1.1", headers.getHttpVersion());
    assertEquals(Arrays.asList("a", "b"), headers.getHeader("X-TWO"));
    // get returns an empty string for a missing header, while getFirstHeader returns null.
    assertEquals("", headers.get("missing"));
    assertNull(headers.getFirstHeader("missing"));
    assertEquals(4, headers.getContentLength());
    assertTrue(headers.isFormPost());
    assertEquals("body", reader.readLine());
    // toString leaves out the Authorization value.
    assertFalse(headers.toString().contains("c2VjcmV0"), headers::toString);
  }

  @Test
  void queryIsDecodedOnceAndSplitAtTheFirstEquals() throws Exception {
    // Each pair is split at its first '=' and decoded once: %26 becomes '&', '+' becomes a space
    // and %2B a plus, so a keeps "1=2"; the string form lists the keys sorted.
    Map<String, String> query = read("GET /svc?b=x%26y&a=1=2&c=%3D+d%2B HTTP/1.1\r\n\r\n").getQueryParameters();
    assertEquals("{a=1=2, b=x&y, c== d+}", query.toString());
    assertTrue(read("GET /svc HTTP/1.1\r\n\r\n").getQueryParameters().isEmpty());
  }

  @Test
  void formPostNeedsTheExactContentType() throws Exception {
    // A Content-Type with a charset parameter does not count as a form post, and neither does a
    // GET with no Content-Type.
    assertFalse(read("POST /svc HTTP/1.1\r\nContent-Type: application/x-www-form-urlencoded; charset=UTF-8\r\n\r\n")
        .isFormPost());
    assertFalse(read("GET /svc HTTP/1.1\r\n\r\n").isFormPost());
  }

  @Test
  void emptyOrBadRequestLine() throws Exception {
    // Empty input and an empty first line both give null, while a first line that is not a request
    // line throws BadRequestException.
    assertNull(read(""));
    assertNull(read("\r\nGET / HTTP/1.1\r\n\r\n"));
    assertThrows(BadRequestException.class, () -> read("GARBAGE\r\n\r\n"));
  }
}
