/*
 * Stand-in for the outside dtv.util.StringUtils: only the members dtv-ipc calls. split and isEmpty
 * hand on to commons-lang3.
 */
package dtv.util;

/**
 * String helpers.
 */
public final class StringUtils {

    /**
     * Splits the text at each separator; empty pieces are dropped.
     *
     * @param argText text to split, may be null
     * @param argSeparator separator character
     * @return the pieces, or null for null text
     */
    public static String[] split(String argText, char argSeparator) {
        return org.apache.commons.lang3.StringUtils.split(argText, argSeparator);
    }

    /**
     * @param argText text to check
     * @return true when the text is null or empty
     */
    public static boolean isEmpty(String argText) {
        return org.apache.commons.lang3.StringUtils.isEmpty(argText);
    }

    /**
     * @param argText text to check
     * @return the text, or null when it is empty
     */
    public static String nonEmpty(String argText) {
        return isEmpty(argText) ? null : argText;
    }

    /**
     * @param argText text to check
     * @return the text, or "" when it is null
     */
    public static String nonNull(String argText) {
        return argText == null ? "" : argText;
    }

    private StringUtils() {
        // static only
    }
}
