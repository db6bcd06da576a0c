package com.e.udk.foundation.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * @return the whole file, or null when it can't be read
     */
    public static byte[] readByte(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Replaces the file's content with the bytes, making its folder where needed.
     */
    public static boolean overwrite(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(data);
        }
        return true;
    }
}
