/*
 * Renders IPC results as HTML and parses HTML-format requests from the query string and any form
 * body. A response body is either a prebuilt HTML result passed in the parameters or a generated
 * page with the status and a list of all parameters. The content type defaults to text/html unless
 * a parameter sets it. HtmlBuilder turns headers and content into an IpcRequest whose service is
 * the request path.
 */
package dtv.ipc.server;

import dtv.ipc.IPCConstants;

import java.util.Map;
import java.util.function.Supplier;

import javax.ws.rs.core.Response;

import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;

import org.apache.commons.text.StringEscapeUtils;

public class HtmlMessageBuilder extends AbstractMessageBuilder {

    /**
     * Keys are set as text, while values are escaped with escapeHtml4 before being added as
     * trusted text.
     */
    public static ComplexElement parametersToHtml(Map<String, String> argParams) {
        ComplexElement dl = ElementFactory.customElement("dl");
        for (Map.Entry<String, String> entry : argParams.entrySet()) {
            dl.addChild(ElementFactory.customElement("dt").setText(entry.getKey()));
            dl.addChild(ElementFactory.customElement("dd").setTrustedText(StringEscapeUtils.escapeHtml4(entry.getValue())));
        }
        return dl;
    }

    private final String DEFAULT_CONTENT_TYPE = "text/html";

    public HtmlMessageBuilder() {
        super(getDefaultDateHeaderSupplier());
    }

    HtmlMessageBuilder(final Supplier<String> argDateHeaderSupplier) {
        super(argDateHeaderSupplier);
    }

    @Override
    CharSequence buildContent(final Response.StatusType argResponseCode, final Map<String,String> argParams) {
        // Null parameters give an empty body, which still yields a Content-Length of 0.
        if (argParams == null){
            return "";
        } else {
            String htmlResults = argParams.get(IPCConstants.GET_REQUEST_HTML_RESULT_KEY);
            // A prebuilt HTML result is returned as is and replaces the generated page.
            if (htmlResults != null) {
                return htmlResults;
            }
            return buildHtmlResponse(argResponseCode, argParams);
        }
    }

    @Override
    String getContentType(final Map<String, String> argParams) {
        if (argParams == null){
            return DEFAULT_CONTENT_TYPE;
        } else {
            return argParams.getOrDefault(IPCConstants.CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
        }
    }

    @Override
    AbstractMessageBuilder.Builder newBuilder() {
        return new HtmlBuilder();
    }

    private String buildHtmlResponse(final Response.StatusType argResponseCode, final Map<String, String> argParams) {
        ComplexElement body = ElementFactory.body();
        // The page lists every parameter, including one that sets the content type.
        body.addChild(ElementFactory.h1().setText(argResponseCode.getStatusCode() + " " + argResponseCode.getReasonPhrase()));
        body.addChild(parametersToHtml(argParams));
        ComplexElement html = ElementFactory.html();
        html.addChild(body);
        return html.getFormattedValue();
    }

    /** Parses the query parameters and, for form posts, the form body.
     * Query parameters take precedence over form body parameters.
     */
    private static class HtmlBuilder extends AbstractMessageBuilder.Builder {

        HtmlBuilder() {
            super(IpcRequest.RequestFormat.HTML);
        }

        @Override
        IpcRequest parse() {
            Map<String, String> parameters;
            // setHeaders must be called before parse, because _headers is used with no null check.
            if (!_content.isEmpty() && _headers.isFormPost()){
                parameters = IpcHeaders.queryStringToMap(_content);
                // Query values are added last, so with body a=1 and query a=2 the result has a=2.
                parameters.putAll(_headers.getQueryParameters());
            } else {
                parameters = _headers.getQueryParameters();
            }
            String path = _headers.getRequestedUri().getPath();
            // The service name is the path; the method comes from the method-name parameter, or
            // the path when that is absent.
            return make(path, parameters.getOrDefault(IPCConstants.METHOD_NAME, path), parameters);
        }
    }
}
