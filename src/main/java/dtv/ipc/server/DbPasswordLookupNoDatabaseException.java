/*
 * Concrete checked exception that wraps a cause; its message is the cause's toString.
 */
package dtv.ipc.server;

public class DbPasswordLookupNoDatabaseException
    extends DbPasswordLookupException {

  private static final long serialVersionUID = 1L;

  public DbPasswordLookupNoDatabaseException(Throwable argCause) {
    super(argCause);
  }
}
