/*
 * Stand-in for the outside dtv.util.NioFileUtils: only the member dtv-ipc calls.
 */
package dtv.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * NIO file helpers.
 */
public final class NioFileUtils {

    /**
     * Replaces the file's contents with the text, as UTF-8, each write reaching the device before
     * it returns.
     *
     * @param argPath file to write
     * @param argText new contents
     * @throws IOException if the file cannot be written
     */
    public static void writeFileDsync(Path argPath, String argText) throws IOException {
        Files.write(argPath, argText.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE, StandardOpenOption.DSYNC);
    }

    private NioFileUtils() {
        // static only
    }
}
