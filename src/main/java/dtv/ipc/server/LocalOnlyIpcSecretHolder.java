package dtv.ipc.server;

import java.io.IOException;

/**
 * This never touches the database. It never allows the secret to be updated, and this implementation cannot be used
 * on xenvironment lead.
 */
public class LocalOnlyIpcSecretHolder extends AbstractIpcSecretHolder {

  @Override
  public void setXenvironmentLead(boolean argIsXenvLead) {
    // False is accepted without effect; only true is rejected.
    if (argIsXenvLead) {
      throw new UnsupportedOperationException("this object cannot be used on xenvironment lead");
    }
  }

  @Override
  protected void saveSecretToDb(String argSecret) {
    // do nothing
  }

  @Override
  protected String lookupSecretFromDb() throws SharedSecretLookupException {
    // Always fails with the no-datasource variant, since this holder never uses a database.
    throw new SharedSecretLookupNoDatasourceException(new IOException());
  }

  @Override
  protected String newSecret() {
    // Secrets cannot be generated here.
    throw new UnsupportedOperationException();
  }

}
