package dtv.ipc.server;

/**
 * Thrown to indicate a problem in accessing or retrieving the shared secret.
 * This always wraps some other cause with additional meaning.
 */
public abstract class SharedSecretLookupException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param argCause the underlying exception
   */
  protected SharedSecretLookupException(Throwable argCause) {
    // A cause is always required; there is no constructor taking only a message.
    super(argCause);
  }
}
