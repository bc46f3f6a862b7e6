/*
 * Stand-in for the outside dtv.util.FileUtils: only the member dtv-ipc calls.
 */
package dtv.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers.
 */
public final class FileUtils {

    /**
     * @param argFile file to read
     * @return the whole file as UTF-8 text
     * @throws IOException if the file cannot be read
     */
    public static String loadFile(File argFile) throws IOException {
        return new String(Files.readAllBytes(argFile.toPath()), StandardCharsets.UTF_8);
    }

    private FileUtils() {
        // static only
    }
}
