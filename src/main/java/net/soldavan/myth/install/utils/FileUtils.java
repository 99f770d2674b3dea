package net.soldavan.myth.install.utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtils {
    /**
     * The jar, or class folder, that the running code came from.
     */
    public static String getJarPath() {
        try {
            return new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The enclosing *.app bundle where the jar lies inside one, else the jar.
     */
    public static File getApplicationFile() {
        File jar = new File(getJarPath());
        for (File file = jar; file != null; file = file.getParentFile()) {
            if (file.getName().endsWith(".app")) {
                return file;
            }
        }
        return jar;
    }

    /**
     * The name of the mount point that holds the folder, as /Volumes/X gives X; the device name
     * for the root volume. A folder that does not exist yet is looked up through its parents.
     */
    public static String getFileVolumeName(File folder) {
        Path path = folder.getAbsoluteFile().toPath();
        while (!Files.exists(path)) {
            path = path.getParent();
        }
        try {
            FileStore store = Files.getFileStore(path);
            while (path.getParent() != null && Files.getFileStore(path.getParent()).equals(store)) {
                path = path.getParent();
            }
            if (path.getFileName() != null) {
                return path.getFileName().toString();
            }
            return store.name();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
