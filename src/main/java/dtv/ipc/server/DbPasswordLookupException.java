/*
 * Abstract checked exception whose protected constructor lets only subclasses wrap a cause.
 */
package dtv.ipc.server;

public abstract class DbPasswordLookupException
    extends Exception {

  private static final long serialVersionUID = 1L;

  protected DbPasswordLookupException(Throwable argCause) {
    super(argCause);
  }
}
