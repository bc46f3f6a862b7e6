/*
 * Supplies time-based one-time passwords derived from a shared IPC secret and checks entered ones.
 * Each password call goes through getCalculator, which gets the secret from getSecretImpl, builds
 * a fresh TotpCalculator from the algorithm, interval and digit settings, and then hands the
 * secret to saveSecretToFile. getSecretImpl reads the database at most once per access interval
 * and otherwise uses the encrypted local file, with each source falling back to the other. A lead
 * generates a new secret when no secret is found. Subclasses provide the database lookup, the
 * database save and secret generation.
 */
package dtv.ipc.server;

import dtv.util.FileUtils;
import dtv.util.NioFileUtils;
import dtv.util.StringUtils;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.EncString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;

import oracle.retail.xstore.passwd.totp.TotpCalculator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/** Holds the shared IPC secret used for TOTP passwords.
 * The secret is looked up from the database and cached in a local, encrypted file.
 */
public abstract class AbstractIpcSecretHolder implements IIpcSecretHolder {
    private static final Logger LOG = LogManager.getLogger(AbstractIpcSecretHolder.class);
    /**
     * The default cache file sits in the user's home directory.
     */
    private static final File DEFAULT_SECRET_FILE = new File(System.getProperty("user.home"), ".xstoreipc");
    private static final int DEFAULT_TIME_INTERVAL_SECONDS = 60;
    private static final int DEFAULT_VALUE_DIGITS = 8;
    private static final String DB_ACCESS_INTERVAL = "ipc.db.access_interval";
    /**
     * In milliseconds, so the default is two minutes; both database reads and database saves are
     * throttled by it.
     */
    private static final int DEFAULT_DB_ACCESS_INTERVAL = 120000;

    private static long getDbAccessInterval(){
        // Long.getLong returns the default when the system property is absent or is not a valid
        // long.
        return LOG.traceExit("getDbAccessInterval()->{}", Long.getLong(DB_ACCESS_INTERVAL, DEFAULT_DB_ACCESS_INTERVAL));
    }

    private String _algorithm = "HmacSHA512";
    private int _timeIntervalSeconds = DEFAULT_TIME_INTERVAL_SECONDS;
    private int _valueDigits = DEFAULT_VALUE_DIGITS;
    private boolean _isXenvironmentLead;
    private File _secretFile = DEFAULT_SECRET_FILE;
    
    /**
     * Wall-clock millis of the last database read; 0 means never, which forces a database read on
     * the first lookup.
     */
    private long _lastDbAccess;
    /**
     * Wall-clock millis of the last database save; 0 forces the first save through.
     */
    private long _lastLocalDbSave;


    public EncString currentPassword() {
        EntryMessage e = LOG.traceEntry("currentPassword");
        TotpCalculator calculator = getCalculator();
        // A calculator is built anew on each call, so setter changes apply to the next password;
        // null comes back when no calculator can be built.
        return LOG.traceExit(e, calculator == null ? null : EncString.valueOf(calculator.currentOneTimePassword()));
    }

    public String getAlgorithm(){
        return LOG.traceExit("getAlgorithm()->{}", _algorithm);
    }

    @Override
    public EncString getPasswordForUnixTimeMillis(final long argUnixTimeMillis){
        EntryMessage e = LOG.traceEntry("getPasswordForTime({})", argUnixTimeMillis);
        TotpCalculator calculator = getCalculator();
        // The interval counter comes from the given time rather than the clock, so the password
        // for any instant can be produced.
        return LOG.traceExit(e, calculator == null ? null : EncString.valueOf(calculator.calculateOneTimePassword(calculator.calculateTimeIntervalCounter(argUnixTimeMillis))));
    }

    public final EncString getSecret() {
        // Runs the same lookup as getCalculator but builds no calculator and skips the save step
        // that follows a build.
        return EncString.valueOf(getSecretImpl());
    }

    public File getSecretFile(){
        return LOG.traceExit("getSecretFile()->{}", _secretFile);
    }

    public int getTimeIntervalSeconds(){
        return LOG.traceExit("getTimeIntervalSeconds()->{}", _timeIntervalSeconds);
    }

    public int getValueDigits(){
        return LOG.traceExit("getValueDigits()->{}", _valueDigits);
    }

    @Override
    public boolean isXenvironmentLead(){
        return LOG.traceExit("isXenvironmentLead()->{}", _isXenvironmentLead);
    }

    public void setAlgorithm(final String argAlgorithm) throws NoSuchAlgorithmException {
        EntryMessage e = LOG.traceEntry("setAlgorithm({})", argAlgorithm);
        // Mac.getInstance throws NoSuchAlgorithmException for an unsupported name, leaving the old
        // algorithm in place.
        Mac.getInstance(argAlgorithm);
        _algorithm = argAlgorithm;
        LOG.traceExit(e);
    }

    public void setSecretFile(final File argFile){
        EntryMessage e = LOG.traceEntry("setSecretFile({})", argFile);
        // Rejecting null keeps getSecretFile from ever returning null, which the file lookup and
        // save methods rely on.
        if (argFile == null){
            throw LOG.throwing(new NullPointerException());
        }
        _secretFile = argFile;
        LOG.traceExit(e);
    }

    public void setSecretFileName(final String argFileName){
        EntryMessage e = LOG.traceEntry("setSecretFileName({})", argFileName);
        setSecretFile(new File(argFileName));
        LOG.traceExit(e);
    }

    public void setTimeIntervalSeconds(final int argTimeInterval){
        EntryMessage e = LOG.traceEntry("setTimeIntervalSeconds({})", argTimeInterval);
        // No range check is made here; the value is only used when the next calculator is built.
        _timeIntervalSeconds = argTimeInterval;
        LOG.traceExit(e);
    }

    public void setValueDigits(final int argValueDigits){
        EntryMessage e = LOG.traceEntry("setValueDigits({})", argValueDigits);
        _valueDigits = argValueDigits;
        LOG.traceExit(e);
    }
    @Override
    public void setXenvironmentLead(final boolean argIsXenvironmentLead){
        EntryMessage e = LOG.traceEntry("setXenvironmentLead({})", argIsXenvironmentLead);
        _isXenvironmentLead = argIsXenvironmentLead;
        LOG.traceExit(e);
    }
    @Override
    public boolean validatePassword(final EncString argEntered) {
        EntryMessage e = LOG.traceEntry("validatePassword");
        TotpCalculator calculator = getCalculator();
        //If no calculator is available, every password is invalid
        return LOG.traceExit(e, (calculator != null && calculator.validateOneTimePassword(EncString.getSensitiveData(argEntered))));
    }

    /** Looks up the shared secret from the database.
     * @return The lookup
     * @throws SharedSecretLookupNoRecordException if no record could be found.
     * @throws SharedSecretLookupException if the lookup failed for another reason
     */
    protected abstract String lookupSecretFromDb() throws SharedSecretLookupException;

    /**
     * Returns the cached secret, or null when the file is missing or unusable; a file that cannot
     * be read or whose decryption yields no value is deleted so a later save rewrites it.
     */
    protected String lookupSecretFromFile(){
        EntryMessage e = LOG.traceEntry("lookupSecretFromFile");
        final File secretFile = getSecretFile();
        if (!secretFile.exists()) {
            return LOG.traceExit(e, null);
        }
        String loaded = null;
        try {
            String contents = FileUtils.loadFile(secretFile).trim();
            if (contents == null) {
                LOG.trace(() -> "file contents was null");
            } else if (contents.startsWith("Pj4+")) {
                String decrypted = DtvDecrypter.getInstance("ipc-secret").decrypt(contents);
                loaded = StringUtils.nonEmpty(decrypted);
                if (loaded == null) {
                    LOG.trace(() -> "Unable to decrypt.");
                }
            } else {
                LOG.trace(() -> "Using raw contents.");
                loaded = contents;
            }
        } catch (IOException|RuntimeException ex) {
            // Read and decrypt errors are only logged; loaded stays null, so the file is deleted
            // below.
            LOG.catching(ex);
        }
        if (loaded == null) {
            try {
                LOG.warn("deleting "+secretFile);
                secretFile.delete();
            } catch (Exception ex) {
                LOG.catching(ex);
            }

        }
        LOG.traceExit(e);
        return loaded;
    }

    protected abstract String newSecret();

    protected abstract void saveSecretToDb(final String argSecret);

    /**
     * Writes the encrypted secret only if the file is missing, is not a regular file, or holds a
     * different secret, then sends the secret to the database at most once per access interval.
     */
    protected void saveSecretToFile(final String argSecret) throws IOException {
        EntryMessage e = LOG.traceEntry("saveSecretToFile");
        final File secretFile = getSecretFile();
        // isDifferent reads the file through lookupSecretFromFile, which may delete it when it
        // cannot be used.
        final boolean shouldSaveThisRun = !secretFile.exists() || !secretFile.isFile() || isDifferent(argSecret);
        if (shouldSaveThisRun) {
            secretFile.getParentFile().mkdirs();
            String encrypted = DtvEncrypter.getInstance("ipc-secret").encrypt(argSecret);
            NioFileUtils.writeFileDsync(secretFile.toPath(), encrypted);
            try {
                // Hiding the file is best effort on Windows; any failure is logged and the saved
                // file is kept.
                if (System.getProperty("os.name").startsWith("Windows")) {
                    Files.setAttribute(secretFile.toPath(), "dos:hidden", Boolean.TRUE);
                }
            } catch (Throwable ex) {
                LOG.catching(ex);
            }
        }
        // With the default 120000 ms, a save at time T reaches the database, a save at T+60000 is
        // skipped, and a save at T+130000 reaches it again.
        if (_lastLocalDbSave == 0 || System.currentTimeMillis() - _lastLocalDbSave > getDbAccessInterval()) {
            _lastLocalDbSave = System.currentTimeMillis();
            saveSecretToDb(argSecret);
        } else {
            LOG.trace(() -> "Last db save was less than " + getDbAccessInterval() + " millis ago, will not save.");
        }
        LOG.traceExit(e);
    }
    
    /** Builds a calculator from the current secret and saves the secret to the secret file.
     * @return The calculator, or <code>null</code> if it could not be built.
     */
    private synchronized TotpCalculator getCalculator() {
        // calc is assigned before the save, so a failing save is only logged and the calculator is
        // still returned; a failing lookup or build returns null.
        EntryMessage e = LOG.traceEntry("getCalculator");
        TotpCalculator calc = null;
        try {
            String secret = getSecretImpl();
            calc = new TotpCalculator.Builder(secret)
                .setTimeInterval(TimeUnit.SECONDS, _timeIntervalSeconds)
                .setHashAlgorithm(_algorithm)
                .setValueDigits(_valueDigits)
                .build();
            saveSecretToFile(secret);
        } catch (Exception ex) {
            LOG.catching(ex);
        }
        return LOG.traceExit(e, calc);
    }

    /**
     * Chooses the database or the file according to the throttle, falls back between them on
     * failure, and lets a lead create a secret when none is found anywhere.
     */
    private final String getSecretImpl(){
        EntryMessage e = LOG.traceEntry("getSecret");
        String secret;
        try {
            // The timestamp is updated before the lookup, so a failing database read also holds
            // off the next read for a full interval.
            if (_lastDbAccess == 0 || System.currentTimeMillis() - _lastDbAccess > getDbAccessInterval()) {
                _lastDbAccess = System.currentTimeMillis();
                LOG.trace(()->"Looking up secret from DB");
                secret = lookupSecretFromDb();
            } else {
                LOG.trace(()->"Last db access was less than " + getDbAccessInterval() + " millis ago. Using file.");
                secret = lookupSecretFromFile();
                if (secret == null) {
                    LOG.warn("Unable to look up secret from file, trying the DB");
                    // After a file miss the database is read again, outside the throttle, and the
                    // result is cached in the file at once.
                    secret = lookupSecretFromDb();
                    try {
                        saveSecretToFile(secret);
                    } catch (IOException ex) {
                        LOG.error("Unable to save secret to file!", ex);
                    }
                }
            }
        } catch (SharedSecretLookupException ex) {
            // On a lead, a missing record means no secret exists yet, so the code moves on to
            // generate one; other failures, or any failure on a non-lead, fall back to the file.
            if (ex instanceof SharedSecretLookupNoRecordException && isXenvironmentLead()) {
                LOG.trace(()->"No shared secret records found.");
                secret = null;
            } else {
                LOG.trace(()->"Could not load shared secret from DB, loading from file.");
                secret = lookupSecretFromFile();
            }
        }
        // Only a lead generates a secret; a non-lead returns null, and no calculator can then be
        // built.
        if (secret == null && isXenvironmentLead()){
            LOG.trace(()->"No secret found and this is a lead, re-generating secret.");
            // The new secret is not stored here; it reaches the file and the database through
            // saveSecretToFile, which getCalculator calls.
            secret = newSecret();
        }
        LOG.traceExit(e);
        return secret;
    }

    /**
     * A missing or unusable file counts as an empty string, so any non-blank secret is different;
     * whitespace around either value is ignored.
     */
    private boolean isDifferent(final String argSecret) {
        String saved = StringUtils.nonNull(lookupSecretFromFile()).trim();
        return !saved.equals(argSecret.trim());
    }

}
