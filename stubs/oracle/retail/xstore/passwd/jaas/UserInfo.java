/*
 * Stand-in for the outside oracle.retail.xstore.passwd.jaas.UserInfo: only the members dtv-ipc
 * calls.
 */
package oracle.retail.xstore.passwd.jaas;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An authenticated user and its roles.
 */
public class UserInfo {
    private final String _name;
    private final Set<String> _roles;

    /**
     * @param argName user name
     * @param argRoles roles the user has
     */
    public UserInfo(String argName, String[] argRoles) {
        _name = argName;
        _roles = new HashSet<>(Arrays.asList(argRoles));
    }

    /**
     * @return the user name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param argRole role to check
     * @return true when the user has it
     */
    public boolean hasRole(String argRole) {
        return _roles.contains(argRole);
    }
}
