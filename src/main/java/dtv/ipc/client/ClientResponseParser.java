/*
 * Turns the XML reply text of an IPC call into an IPCClientResponse. It takes the first child
 * element of the document root and finds its methodResponse child. It then reads responseCode and
 * collects each param's name and value from the params element into a map. Parse and runtime
 * failures all leave as IPCException.
 */
package dtv.ipc.client;

import dtv.ipc.IPCConstants;
import dtv.ipc.IPCException;
import dtv.util.xml.DomUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.ws.rs.core.Response;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class ClientResponseParser implements BiFunction<String, Map<String, List<String>>, IPCClientResponse> {

    @Override
    public IPCClientResponse apply(String argResponse, Map<String, List<String>> argHeaders) {
        try {
            Element methodResponse = getMethodResponse(argResponse);

            String responseCode = DomUtils.getChildElementValue(methodResponse, IPCConstants.RESPONSE_CODE);

            // A response code of "401" is thrown as an IPCException instead of being returned; any
            // other code, including a missing one, is passed on in the response.
            if (String.valueOf(Response.Status.UNAUTHORIZED.getStatusCode())
                    .equals(responseCode)) {
                throw new IPCException(
                    "Client failed to authenticate properly when sending IPC Message: "
                            + "Error Code = [" + responseCode + "]");
            }

            Map<String, String> paramMap = new HashMap<>();
            Element params = DomUtils.getChildElement(methodResponse, IPCConstants.PARAMS);
            if (params != null) {
                // When a name repeats across params, the last value wins, since each put replaces
                // the earlier entry.
                for (Element param : DomUtils.getChildElements(params)) {
                    String name = DomUtils.getChildElementValue(param, IPCConstants.PARAM_NAME);
                    String value = DomUtils.getChildElementValue(param, IPCConstants.PARAM_VALUE);
                    paramMap.put(name, value);
                }
            }
            return new IPCClientResponse(responseCode, paramMap);
        } catch (IPCException ex) {
            throw ex;
        } catch (RuntimeException| ParserConfigurationException| SAXException| IOException ex) {
            throw new IPCException(ex);
        }
    }

    private Element getMethodResponse(String argResponse) throws ParserConfigurationException, SAXException, IOException {
        Document doc = DomUtils.parseXml(argResponse);
        Element body = DomUtils.getChildElements(doc.getDocumentElement()).iterator().next();
        return DomUtils.getChildElement(body, IPCConstants.METHOD_RESPONSE);
    }


}
