/*
 * Stand-in for the outside dtv.util.crypto.EncString: only the members dtv-ipc calls. It holds the
 * value as it is; it only keeps the value out of toString.
 */
package dtv.util.crypto;

/**
 * A sensitive string, such as a password.
 */
public final class EncString {
    private final String _value;

    /**
     * @param argValue the sensitive text
     * @return the wrapped text, or null for null
     */
    public static EncString valueOf(String argValue) {
        return argValue == null ? null : new EncString(argValue);
    }

    /**
     * @param argValue wrapped text, may be null
     * @return the sensitive text, or null for null
     */
    public static String getSensitiveData(EncString argValue) {
        return argValue == null ? null : argValue._value;
    }

    private EncString(String argValue) {
        _value = argValue;
    }
}
