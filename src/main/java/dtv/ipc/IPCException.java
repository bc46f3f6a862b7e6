package dtv.ipc;

/**
 * This class represents an IPC exception.
 *
 */
public class IPCException extends RuntimeException {
    static final long serialVersionUID = 7575871471586528051L;

    /**
     * <p>
     * Constructor for IPCException.
     * </p>
     *
     * @param argMessage a {@link java.lang.String} object.
     */
    public IPCException(String argMessage) {
        super(argMessage);
    }

    /**
     * <p>
     * Constructor for IPCException.
     * </p>
     *
     * @param argMessage a {@link java.lang.String} object.
     * @param argCause a {@link java.lang.Throwable} object.
     */
    public IPCException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * <p>
     * Constructor for IPCException.
     * </p>
     *
     * @param argCause a {@link java.lang.Throwable} object.
     */
    public IPCException(Throwable argCause) {
        super(argCause);
    }
}
