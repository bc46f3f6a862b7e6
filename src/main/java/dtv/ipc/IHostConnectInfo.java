package dtv.ipc;

/**
 * This interface defines the accessor contract for getting information around a specified host:
 * host name, FQDN, IP address and port.
 *
 */
public interface IHostConnectInfo extends IHostInfo {
    /**
     * <p>
     * getPort.
     * </p>
     *
     * @return a int.
     */
    int getPort();
}
