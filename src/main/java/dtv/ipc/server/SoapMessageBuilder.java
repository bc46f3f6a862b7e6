/*
 * Deprecated subclass that inherits all XmlMessageBuilder behaviour and adds nothing.
 */
package dtv.ipc.server;

@Deprecated public class SoapMessageBuilder extends XmlMessageBuilder {

}
