package net.soldavan.myth.install.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserDefinedFileAttributeView;

/**
 * The classic four-character file type and creator codes: the first 8 bytes of a file's 32-byte
 * com.apple.FinderInfo extended attribute. Where the file system keeps no such attributes, a file
 * has none and setting them does nothing.
 */
public class FileTypeCreatorUtils {
    private static final String FINDER_INFO = "com.apple.FinderInfo";

    private static UserDefinedFileAttributeView getView(String path) {
        return Files.getFileAttributeView(Paths.get(path), UserDefinedFileAttributeView.class);
    }

    private static ByteBuffer readFinderInfo(UserDefinedFileAttributeView view) {
        try {
            ByteBuffer info = ByteBuffer.allocate(view.size(FINDER_INFO));
            view.read(FINDER_INFO, info);
            info.flip();
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * {type, creator}, or null where the file has none.
     */
    public static int[] getFileTypeAndCreator(String path) {
        UserDefinedFileAttributeView view = getView(path);
        ByteBuffer info = (view == null) ? null : readFinderInfo(view);
        if (info == null || info.limit() < 8) {
            return null;
        }
        return new int[] { info.getInt(0), info.getInt(4) };
    }

    public static void setFileTypeAndCreator(String path, int[] typeAndCreator) {
        UserDefinedFileAttributeView view = getView(path);
        if (view == null) {
            return;
        }
        ByteBuffer info = readFinderInfo(view);
        if (info == null || info.limit() != 32) {
            info = ByteBuffer.allocate(32);
        }
        info.putInt(0, typeAndCreator[0]);
        info.putInt(4, typeAndCreator[1]);
        try {
            view.write(FINDER_INFO, info);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
