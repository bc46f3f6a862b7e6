/*
 * A SharedSecretLookupException subtype that only wraps a cause, so callers can catch this lookup
 * failure separately.
 */
package dtv.ipc.server;

public class SharedSecretLookupNoRecordException
    extends SharedSecretLookupException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs SharedSecretLookupNoRecordException.
   *
   */
  public SharedSecretLookupNoRecordException(final Throwable argCause) {
    super(argCause);
  }

}
