/*
 * Stand-in for the outside oracle.retail.xstore.util.htmlgen.builder.ComplexElement: only the
 * members dtv-ipc calls.
 */
package oracle.retail.xstore.util.htmlgen.builder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * An HTML element with text and child elements.
 */
public class ComplexElement {
    private final String _name;
    private final List<ComplexElement> _children = new ArrayList<>();
    private String _html = "";

    ComplexElement(String argName) {
        _name = argName;
    }

    /**
     * @param argChild element to add after the others
     * @return this element
     */
    public ComplexElement addChild(ComplexElement argChild) {
        _children.add(argChild);
        return this;
    }

    /**
     * @return the element as HTML, each child on a line of its own
     */
    public String getFormattedValue() {
        StringBuilder sb = new StringBuilder("<").append(_name).append('>').append(_html);
        for (ComplexElement child : _children) {
            sb.append('\n').append(child.getFormattedValue());
        }
        return sb.append("</").append(_name).append('>').toString();
    }

    /**
     * @param argText plain text, escaped here
     * @return this element
     */
    public ComplexElement setText(String argText) {
        return setTrustedText(StringEscapeUtils.escapeHtml4(argText));
    }

    /**
     * @param argHtml text that is already HTML, taken as it is
     * @return this element
     */
    public ComplexElement setTrustedText(String argHtml) {
        _html = argHtml;
        return this;
    }
}
