package dtv.ipc;

/**
 * This interface defines the accessor contract for getting information around a specified host:
 * host name, FQDN and IP address.
 *
 */
public interface IHostInfo {

    /**
     * <p>
     * getFqdn.
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    String getFqdn();

    /**
     * <p>
     * getHostName.
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    String getHostName();

    /**
     * <p>
     * getIpAddress.
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    String getIpAddress();

    /**
     * <p>
     * isLoopback.
     * </p>
     *
     * @return a boolean.
     */
    boolean isLoopback();
}
