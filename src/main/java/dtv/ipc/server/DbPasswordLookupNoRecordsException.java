/*
 * Concrete checked exception holding only a cause, whose toString becomes its message.
 */
package dtv.ipc.server;

public class DbPasswordLookupNoRecordsException
    extends DbPasswordLookupException {

  private static final long serialVersionUID = 1L;

  public DbPasswordLookupNoRecordsException(Throwable argCause) {
    super(argCause);
  }
}
