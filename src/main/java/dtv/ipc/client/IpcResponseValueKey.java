/*
 * Typed keys for the string param map of an IPC reply. Each key pairs a param name with a non-null
 * default, and its subclass turns the stored text back into a Boolean, Integer or String.
 */
package dtv.ipc.client;

import java.util.Map;
import java.util.Objects;

public abstract class IpcResponseValueKey<T> {
    private final String _name;
    private final T _default;

    private IpcResponseValueKey(String argName, T argDefault) {
        _name = argName;
        _default = Objects.requireNonNull(argDefault);
    }

    public abstract T getValue(Map<String, String> argParams);

    public final void putValue(Map<String, String> argParams, T argValue) {
        // A value equal to the default is removed rather than stored. For an IntegerKey with
        // default 0, putting 0 deletes the entry, and a later getValue still yields 0.
        if (argValue == null || _default.equals(argValue)) {
            argParams.remove(_name);
        } else {
            argParams.put(_name, argValue.toString());
        }
    }

    T getDefault() {
        return _default;
    }

    String getName() {
        return _name;
    }

    public static class BooleanKey extends IpcResponseValueKey<Boolean> {
        public BooleanKey(String argName) {
            super(argName, Boolean.FALSE);
        }

        @Override
        public Boolean getValue(Map<String, String> argParams) {
            // A missing entry, or any text other than "true" in any case, gives false.
            return Boolean.valueOf(argParams.get(getName()));
        }
    }

    public static class IntegerKey extends IpcResponseValueKey<Integer> {
        public IntegerKey(String argName, int argDefault) {
            super(argName, argDefault);
        }

        @Override
        public Integer getValue(Map<String, String> argParams) {
            try {
                // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
                // text, so both a missing entry and bad text yield the default.
                return Integer.valueOf(argParams.get(getName()));
            } catch (NumberFormatException ex) {
                return getDefault();
            }
        }
    }

    public static class StringKey extends IpcResponseValueKey<String> {
        public StringKey(String name) {
            this(name, "");
        }

        public StringKey(String name, String argDefault) {
            super(name, argDefault);
        }

        @Override
        public String getValue(Map<String, String> argParams) {
            // Only an absent name gives the default; a name mapped to null returns null.
            return argParams.getOrDefault(getName(), getDefault());
        }
    }
}
