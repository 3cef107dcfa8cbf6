// Stand-in for the maker's file helper (not served by any registry): hands on to java.nio.
package org.zenritec.sdk.toolkit.util.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileToolUtil {

    private FileToolUtil() {
    }

    /**
     * Creates the file and its folders unless it exists; true when the file is there afterwards.
     */
    public static boolean createAbsentFile(String filePath) throws IOException {
        Path path = Paths.get(filePath);
        if (!Files.exists(path)) {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.createFile(path);
        }
        return Files.exists(path);
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean deleteFile(String filePath) {
        try {
            Files.deleteIfExists(Paths.get(filePath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isExistFile(String filePath) {
        return Files.exists(Paths.get(filePath));
    }
}
