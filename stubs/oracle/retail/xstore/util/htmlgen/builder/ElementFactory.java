/*
 * Stand-in for the outside oracle.retail.xstore.util.htmlgen.builder.ElementFactory: only the
 * members dtv-ipc calls.
 */
package oracle.retail.xstore.util.htmlgen.builder;

/**
 * Makes HTML elements.
 */
public final class ElementFactory {

    /**
     * @return an empty body element
     */
    public static ComplexElement body() {
        return customElement("body");
    }

    /**
     * @param argName tag name
     * @return an empty element with that tag
     */
    public static ComplexElement customElement(String argName) {
        return new ComplexElement(argName);
    }

    /**
     * @return an empty h1 element
     */
    public static ComplexElement h1() {
        return customElement("h1");
    }

    /**
     * @return an empty html element
     */
    public static ComplexElement html() {
        return customElement("html");
    }

    private ElementFactory() {
        // static only
    }
}
