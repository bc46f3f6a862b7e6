/*
 * Stand-in for the outside oracle.retail.xstore.passwd.totp.TotpCalculator: only the members
 * dtv-ipc calls. Time-based one-time passwords as RFC 6238 sets them, the key being the secret's
 * UTF-8 bytes; java-otp does the HMAC work.
 */
package oracle.retail.xstore.passwd.totp;

import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

/**
 * Calculates and checks the one-time passwords of one secret.
 */
public final class TotpCalculator {
    private final TimeBasedOneTimePasswordGenerator _generator;
    private final SecretKeySpec _key;
    private final long _intervalMillis;

    private TotpCalculator(Builder argBuilder) {
        _generator = new TimeBasedOneTimePasswordGenerator(argBuilder._interval, argBuilder._digits, argBuilder._algorithm);
        _key = new SecretKeySpec(argBuilder._secret.getBytes(StandardCharsets.UTF_8), argBuilder._algorithm);
        _intervalMillis = argBuilder._interval.toMillis();
    }

    /**
     * @param argCounter number of the time interval
     * @return the password of that interval, zero-padded to the set digits
     */
    public String calculateOneTimePassword(long argCounter) {
        try {
            return _generator.generateOneTimePasswordString(_key, Instant.ofEpochMilli(argCounter * _intervalMillis), Locale.ROOT);
        } catch (InvalidKeyException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @param argUnixTimeMillis time in milliseconds since the epoch
     * @return number of the time interval that holds it
     */
    public long calculateTimeIntervalCounter(long argUnixTimeMillis) {
        return argUnixTimeMillis / _intervalMillis;
    }

    /**
     * @return the password of the current interval
     */
    public String currentOneTimePassword() {
        return calculateOneTimePassword(calculateTimeIntervalCounter(System.currentTimeMillis()));
    }

    /**
     * Accepts the password of the current interval or of the one before, which RFC 6238 allows
     * for the time a password takes to arrive.
     *
     * @param argPassword password to check, may be null
     * @return true when it is valid now
     */
    public boolean validateOneTimePassword(String argPassword) {
        long counter = calculateTimeIntervalCounter(System.currentTimeMillis());
        return argPassword != null && (argPassword.equals(calculateOneTimePassword(counter))
                || argPassword.equals(calculateOneTimePassword(counter - 1)));
    }

    /**
     * Sets up a calculator.
     */
    public static class Builder {
        private final String _secret;
        private Duration _interval = TimeBasedOneTimePasswordGenerator.DEFAULT_TIME_STEP;
        private String _algorithm = TimeBasedOneTimePasswordGenerator.TOTP_ALGORITHM_HMAC_SHA1;
        private int _digits = 6;

        /**
         * @param argSecret the shared secret
         * @throws NullPointerException if there is no secret
         */
        public Builder(String argSecret) {
            _secret = Objects.requireNonNull(argSecret, "secret");
        }

        /**
         * @return the calculator
         * @throws IllegalArgumentException if the secret is empty or a setting is out of range
         */
        public TotpCalculator build() {
            return new TotpCalculator(this);
        }

        /**
         * @param argAlgorithm HMAC algorithm, such as "HmacSHA512"
         * @return this builder
         */
        public Builder setHashAlgorithm(String argAlgorithm) {
            _algorithm = argAlgorithm;
            return this;
        }

        /**
         * @param argUnit unit of the interval
         * @param argInterval length of one password's interval
         * @return this builder
         */
        public Builder setTimeInterval(TimeUnit argUnit, long argInterval) {
            _interval = Duration.ofMillis(argUnit.toMillis(argInterval));
            return this;
        }

        /**
         * @param argDigits digits of a password, 6 to 8
         * @return this builder
         */
        public Builder setValueDigits(int argDigits) {
            _digits = argDigits;
            return this;
        }
    }
}
