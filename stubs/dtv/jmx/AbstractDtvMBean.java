/*
 * Stand-in for the outside dtv.jmx.AbstractDtvMBean, of which dtv-ipc calls no member. Spring's
 * MBeanExporter exposes the subclass's public methods.
 */
package dtv.jmx;

/**
 * Base of the management beans.
 */
public abstract class AbstractDtvMBean {
}
