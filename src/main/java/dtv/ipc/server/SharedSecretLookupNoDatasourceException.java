/*
 * A SharedSecretLookupException subtype that carries only a wrapped cause, so callers can catch
 * this lookup failure on its own.
 */
package dtv.ipc.server;

public class SharedSecretLookupNoDatasourceException
    extends SharedSecretLookupException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs SharedSecretLookupNoDatasourceException.
   *
   */
  public SharedSecretLookupNoDatasourceException(final Throwable argCause) {
    super(argCause);
  }

}
