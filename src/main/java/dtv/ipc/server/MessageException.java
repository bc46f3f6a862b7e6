/*
 * Unchecked wrapper around a cause, so callers need not declare it.
 */
package dtv.ipc.server;

public class MessageException
    extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public MessageException(Throwable argCause) {
    super(argCause);
  }

}
