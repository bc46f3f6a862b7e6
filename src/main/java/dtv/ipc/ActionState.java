package dtv.ipc;

import org.apache.logging.log4j.Level;

/**
 * Result states for IPC actions; later constants are treated as worse when aggregating results.
 */
public enum ActionState {
    /**
     * Action succeeded
     */
    SUCCESS(99, "_processStepSuccessful", Level.INFO),
    /**
     * Action succeeded with warnings
     */
    WARNING(20, "_processStepWarning", Level.WARN),
    /**
     * Action was unsuccessful
     */
    ERROR(50, "_processStepFailed", Level.ERROR),
    /**
     * Action was disabled
     */
    DISABLED(-1, "_processStepDisabled", Level.INFO),
    /**
     * Action is running
     */
    RUN(0, "_processStepInProcess", Level.INFO),
    /**
     * Task was bypassed, not run
     */
    BYPASS(999, "_processStepSuccessful", Level.INFO),
    /**
     * Task has terminated, but still considered success
     */
    TERMINATE_SUCCESS(998, "_processStepSuccessful", Level.INFO),
    /**
     * Task not yet run
     */
    NEW(9999, "", Level.INFO);

    private final String _numericResult;
    private final String _messageKey;
    private final Level _logLevel;

    /**
     * Get the corresponding enum value for the provided numeric result.
     *
     * @param argNumericResult intended enum value number
     * @return matching enum value
     *
     * @throws IllegalArgumentException if there's no matching enum value
     */
    public static ActionState forNumericResult(String argNumericResult) {
        for (ActionState v : values()) {
            if (argNumericResult.equals(v.getNumericResult())) {
                return v;
            }
        }
        throw new IllegalArgumentException("No ActionState with NumericResult="
                + argNumericResult);
    }

    /**
     * Get the worst of two states, for aggregating results.
     *
     * @param argState1 intended worst state
     * @param argState2 other intended worst state
     * @return the worse of the two states
     */
    public static ActionState worst(ActionState argState1, ActionState argState2) {
        return argState1.worst(argState2);
    }

    private ActionState(int argNumeric, String argMessageKey, Level argLogLevel) {
        _numericResult = String.valueOf(argNumeric);
        _messageKey = argMessageKey;
        _logLevel = argLogLevel;
    }

    /**
     * <p>
     * Get the log level.
     * </p>
     *
     * @return the logLevel
     */
    public Level getLevel() {
        return _logLevel;
    }

    /**
     * Get the name of the log level.
     *
     * @return the log level name
     */
    public String getLogLevel() {
        return _logLevel.name();
    }

    /**
     * Returns the message key (from the <em>SYS_RES</em> system resource) for this DefineAction
     * state.
     *
     * @return message key
     */
    public String getMessageKey() {
        return _messageKey;
    }

    /**
     * <p>
     * Getter for the field <code>numericResult</code>.
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getNumericResult() {
        return _numericResult;
    }

    /**
     * Get the worst of two states, for aggregating results.
     *
     * @param argOther other state to compare with
     * @return whichever of this or argOther is worse
     */
    public ActionState worst(ActionState argOther) {
        return compareTo(argOther) > 0 ? this : argOther;
    }
}
