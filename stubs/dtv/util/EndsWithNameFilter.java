/*
 * Stand-in for the outside dtv.util.EndsWithNameFilter: only the members dtv-ipc calls.
 */
package dtv.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that end with one of the given endings.
 */
public class EndsWithNameFilter implements FilenameFilter {
    private final String[] _endings;

    /**
     * @param argEndings accepted name endings, such as ".xml"
     */
    public EndsWithNameFilter(String[] argEndings) {
        _endings = argEndings.clone();
    }

    /** {@inheritDoc} */
    @Override
    public boolean accept(File argDirectory, String argName) {
        for (String ending : _endings) {
            if (argName.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }
}
