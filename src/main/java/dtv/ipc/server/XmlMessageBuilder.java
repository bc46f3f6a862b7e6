/*
 * Builds IPC replies as a SOAP envelope served as text/xml, and turns XML request bodies into
 * IpcRequest objects through the nested XmlBuilder. buildContent writes the numeric response code,
 * then an optional params block with one name/value pair per map entry. XmlBuilder.parse reads the
 * method name from the first methodCall element and the param entries from the first params
 * element, then passes them with the request path to make. Any parse or read failure is rethrown
 * as BadRequestException.
 */
package dtv.ipc.server;

import dtv.ipc.IPCConstants;
import dtv.util.xml.DomUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.Response;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Convenience IPC response builder.
 */
public class XmlMessageBuilder
    extends AbstractMessageBuilder {

  private static final Logger LOG = LogManager.getLogger();

  /**
   * Constructs XmlMessageBuilder.
   */
  public XmlMessageBuilder() {
    // use the default date header value
    super(getDefaultDateHeaderSupplier());
  }

  /**
   * Constructs XmlMessageBuilder.
   * @param argDateHeaderSupplier supplies Date header value
   */
  XmlMessageBuilder(final Supplier<String> argDateHeaderSupplier) {
    super(argDateHeaderSupplier);
  }

  @Override
  CharSequence buildContent(final Response.StatusType argResponseCode, final Map<String, String> argParams) {
    StringBuilder content = new StringBuilder();
    content.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><methodResponse>")
        .append("<responseCode>").append(argResponseCode.getStatusCode()).append("</responseCode>");

    // A null or empty map leaves out the params element entirely; for example, status 200 with no
    // params gives only responseCode 200 inside methodResponse.
    if (argParams != null && !argParams.isEmpty()) {
      content.append("<params>");
      for (Map.Entry<String, String> entry : argParams.entrySet()) {
        content.append("<param>")
            .append("<name>").append(entry.getKey()).append("</name>")
            .append("<value>").append(StringEscapeUtils.escapeXml10(entry.getValue())).append("</value>")
            .append("</param>");
      }
      content.append("</params>");
    }
    content.append("</methodResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>");
    return content;
  }

  @Override
  String getContentType(final Map<String, String> argParams) {
    // The content type is fixed and does not depend on the params.
    return "text/xml";
  }

  @Override
  Builder newBuilder() {
    return new XmlBuilder();
  }

  private static class XmlBuilder
      extends Builder {

    protected XmlBuilder() {
      super(IpcRequest.RequestFormat.XML);
    }

    @Override
    IpcRequest parse() {
      try {
        Document doc = DomUtils.parseXml(_content);
        // The search covers the whole document, and only the first methodCall match is used.
        Element methodCall = (Element) doc.getElementsByTagName(IPCConstants.METHOD_CALL).item(0);

        String method = DomUtils.getChildElementValue(methodCall, IPCConstants.METHOD_NAME);
        Map<String, String> paramMap = new HashMap<>();
        // When no params element exists, the map stays empty and the request carries no
        // parameters.
        Element parameters = (Element) doc.getElementsByTagName(IPCConstants.PARAMS).item(0);
        if (parameters != null) {
          for (Element child : DomUtils.getChildElements(parameters)) {
            if (IPCConstants.PARAM.equals(child.getNodeName())) {
              String name = DomUtils.getChildElementValue(child, IPCConstants.PARAM_NAME);
              String value = DomUtils.getChildElementValue(child, IPCConstants.PARAM_VALUE);
              // If two param entries share a name, the later one replaces the earlier one in the
              // map.
              paramMap.put(name, value);
            } else {
              // Non-param children are logged and skipped rather than failing the request.
              LOG.warn("unexpected child [{}]", child);
            }
          }
        }
        return make(_headers.getRequestedUri().getPath(), method, paramMap);
      } catch (ParserConfigurationException | SAXException | IOException ex) {
        // Malformed XML or a read error becomes a BadRequestException, which JAX-RS maps to HTTP
        // 400.
        throw new BadRequestException(ex);
      }
    }

  }

}
