/*
 * Tests two secret holders: LocalOnlyIpcSecretHolder over temporary files written by
 * IpcTestServer.holder, and DbHolder, an AbstractIpcSecretHolder whose database calls only count
 * themselves. Each test reads the current password, which is derived from the secret, and checks
 * how the secret file is read, written or deleted.
 */
package dtv.ipc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.IpcTestServer;
import dtv.util.FileUtils;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.EncString;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractIpcSecretHolderTest {

  private static String current(IIpcSecretHolder argHolder) {
    return EncString.getSensitiveData(argHolder.currentPassword());
  }

  @Test
  void localHolderReadsRawAndEncryptedFiles() throws Exception {
    // The trailing newline of the raw file is dropped, since getSecret returns "s3cret"; the
    // second file holds the same secret encrypted by the "ipc-secret" encrypter.
    LocalOnlyIpcSecretHolder raw = IpcTestServer.holder("s3cret\n");
    LocalOnlyIpcSecretHolder encrypted = IpcTestServer.holder(DtvEncrypter.getInstance("ipc-secret").encrypt("s3cret"));
    assertEquals("s3cret", EncString.getSensitiveData(raw.getSecret()));
    assertEquals("s3cret", EncString.getSensitiveData(encrypted.getSecret()));
    // The current password has 8 characters and depends on the secret rather than on the file's
    // form, so the raw and encrypted files give the same password.
    assertEquals(8, current(raw).length());
    assertEquals(current(raw), current(encrypted));
    assertTrue(raw.validatePassword(raw.currentPassword()));
    assertEquals(current(raw), EncString.getSensitiveData(raw.getPasswordForUnixTimeMillis(System.currentTimeMillis())));
    // The local holder refuses setXenvironmentLead with UnsupportedOperationException.
    assertThrows(UnsupportedOperationException.class, () -> raw.setXenvironmentLead(true));
  }

  @Test
  void fileThatDoesNotDecryptIsDeletedAndNoPasswordIsValid() throws Exception {
    // Contents that do not decrypt leave the holder with no password: currentPassword is null, the
    // file is deleted, and a candidate such as "12345678" fails validation.
    LocalOnlyIpcSecretHolder holder = IpcTestServer.holder("Pj2+pu58GRNlE9A3eODkHB==");
    assertNull(holder.currentPassword());
    assertFalse(holder.getSecretFile().exists());
    assertFalse(holder.validatePassword(EncString.valueOf("12345678")));
  }

  /** A holder whose database has a secret, counting reads and saves. */
  private static class DbHolder extends AbstractIpcSecretHolder {
    /**
     * Number of lookupSecretFromDb calls.
     */
    int _reads;
    /**
     * Number of saveSecretToDb calls.
     */
    int _saves;

    @Override
    protected String lookupSecretFromDb() {
      _reads++;
      return "db-secret";
    }

    @Override
    protected String newSecret() {
      // The database here always has a secret, so a new one is never needed, and any call to this
      // method fails the test.
      throw new UnsupportedOperationException();
    }

    @Override
    protected void saveSecretToDb(String argSecret) {
      _saves++;
    }
  }

  @Test
  void databaseIsUsedOncePerIntervalAndTheEncryptedFileBetween(@TempDir Path argDir) throws Exception {
    DbHolder holder = new DbHolder();
    // The "sub" directory does not exist yet, so the holder must create it for the file to be
    // written.
    File file = argDir.resolve("sub").resolve("secret").toFile();
    holder.setSecretFile(file);
    String first = current(holder);
    assertNotNull(first);
    // The file is written in encrypted form, beginning with the same "Pj4+" prefix that the
    // undecryptable test contents carry.
    assertTrue(FileUtils.loadFile(file).startsWith("Pj4+"));
    assertEquals(first, current(holder));
    // Two reads of the current password cause one database read and one save, so the second read
    // was answered without the database.
    assertEquals(1, holder._reads);
    assertEquals(1, holder._saves);
  }
}
