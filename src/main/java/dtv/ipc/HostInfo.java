package dtv.ipc;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * This class is responsible for holding host information, (host name, FQDN, IP address and port)
 * and providing the caller with a convenient set of accessors.
 *
 */
public class HostInfo implements IHostConnectInfo {
    private static final int INVALID_PORT = -1;
    private final InetAddress _address;
    private final int _port;

    /**
     * <p>
     * make.
     * </p>
     *
     * @param argInetAddress a {@link java.net.InetAddress} object.
     * @return a {@link IHostInfo} object.
     */
    public static IHostInfo make(InetAddress argInetAddress) {
        return new HostInfo(argInetAddress, INVALID_PORT);
    }

    /**
     * <p>
     * make.
     * </p>
     *
     * @param argInetAddress a {@link java.net.InetAddress} object.
     * @param argPort a int.
     * @return a {@link IHostConnectInfo} object.
     */
    public static IHostConnectInfo make(InetAddress argInetAddress, int argPort) {
        return new HostInfo(argInetAddress, argPort);
    }

    /**
     * Resolves the host name and combines it with the given port.
     *
     * @param argHostname host name to resolve
     * @param argPort port to use
     * @return a {@link IHostConnectInfo} object.
     * @throws UnknownHostException if the host name cannot be resolved
     */
    public static IHostConnectInfo make(String argHostname, int argPort)
            throws UnknownHostException {
        return make(InetAddress.getByName(argHostname), argPort);
    }

    /**
     * @param argSocket socket to extract remote info from
     * @return IHostInfo
     */
    public static IHostInfo makeFromSocket(Socket argSocket) {
        InetSocketAddress remoteSocketAddress =
                (InetSocketAddress) argSocket.getRemoteSocketAddress();
        return new HostInfo(remoteSocketAddress.getAddress(), INVALID_PORT);
    }

    /**
     * Extracts ip address from socket, but provides separate port.
     *
     * @param argSocket socket to extract remote info from
     * @param argPort port to use
     * @return IHostInfo
     */
    public static IHostConnectInfo makeFromSocket(Socket argSocket, int argPort) {
        InetSocketAddress remoteSocketAddress =
                (InetSocketAddress) argSocket.getRemoteSocketAddress();
        return new HostInfo(remoteSocketAddress.getAddress(), argPort);
    }

    private HostInfo(InetAddress argAddress, int argPort) {
        _address = argAddress;
        _port = argPort;
    }

    /** {@inheritDoc} */
    @Override
    public String getFqdn() {
        return _address.getCanonicalHostName();
    }

    /** {@inheritDoc} */
    @Override
    public String getHostName() {
        return _address.getHostName();
    }

    /** {@inheritDoc} */
    @Override
    public String getIpAddress() {
        return _address.getHostAddress();
    }

    /** {@inheritDoc} */
    @Override
    public int getPort() {
        if (_port == INVALID_PORT) {
            throw new UnsupportedOperationException("getPort");
        }
        return _port;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLoopback() {
        return _address.isLoopbackAddress();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.JSON_STYLE);
        tsb.append("address", _address);
        tsb.append("port", _port);
        return tsb.toString();
    }
}
