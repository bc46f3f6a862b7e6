/*
 * Turns a method name and a map of string parameters into one SOAP envelope string: build writes
 * the envelope, the method-call element and a params element holding one param per map entry, and
 * each name and value goes through appendElement so that its text is XML-escaped. The element
 * names come from IPCConstants, so they match the names the server's XmlMessageBuilder parses.
 */
package dtv.ipc.client;

import dtv.ipc.IPCConstants;

import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Builds the SOAP method call that the server's XmlMessageBuilder reads.
 */
class ClientRequestBuilder {

    /**
     * Entries are written in the map's own iteration order, and an empty map still produces an
     * empty params element inside the method call.
     */
    String build(String argMethod, Map<String, String> argParams) {
        StringBuilder sb = new StringBuilder(
                "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>");
        sb.append('<').append(IPCConstants.METHOD_CALL).append('>');
        appendElement(sb, IPCConstants.METHOD_NAME, argMethod);
        sb.append('<').append(IPCConstants.PARAMS).append('>');
        for (Map.Entry<String, String> entry : argParams.entrySet()) {
            sb.append('<').append(IPCConstants.PARAM).append('>');
            appendElement(sb, IPCConstants.PARAM_NAME, entry.getKey());
            appendElement(sb, IPCConstants.PARAM_VALUE, entry.getValue());
            sb.append("</").append(IPCConstants.PARAM).append('>');
        }
        sb.append("</").append(IPCConstants.PARAMS).append("></").append(IPCConstants.METHOD_CALL).append('>');
        return sb.append("</SOAP-ENV:Body></SOAP-ENV:Envelope>").toString();
    }

    /**
     * Only the text is escaped, with XML 1.0 rules, so a value such as "1 < 2" is sent as "1 &lt;
     * 2"; the element name is written exactly as given.
     */
    private void appendElement(StringBuilder argSb, String argName, String argValue) {
        argSb.append('<').append(argName).append('>').append(StringEscapeUtils.escapeXml10(argValue))
                .append("</").append(argName).append('>');
    }
}
