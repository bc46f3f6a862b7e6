/*
 * Stand-in for the outside dtv.util.ClassPathUtils: only the member dtv-ipc calls. Spring's
 * resource resolver scans the classpath, folders and jars alike.
 */
package dtv.util;

import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Classpath helpers.
 */
public final class ClassPathUtils {

    /**
     * Lists the files in a classpath folder, in every classpath entry that has it.
     *
     * @param argDirectory folder on the classpath, such as "spring"
     * @param argFilter which file names to take
     * @return the matching files as "folder/name", sorted, each once
     * @throws IOException if the classpath cannot be read
     */
    public static String[] getDirectoryBasedConfigFileListRelativePaths(String argDirectory,
            FilenameFilter argFilter) throws IOException {
        Set<String> paths = new TreeSet<>();
        for (Resource resource : new PathMatchingResourcePatternResolver()
                .getResources("classpath*:" + argDirectory + "/*")) {
            String name = resource.getFilename();
            if (name != null && argFilter.accept(null, name)) {
                paths.add(argDirectory + "/" + name);
            }
        }
        return paths.toArray(new String[0]);
    }

    private ClassPathUtils() {
        // static only
    }
}
