package net.soldavan.myth.install.utils;

/**
 * What Statfs.statfs reports of the file system that holds a path.
 */
public class FSInfo {
    private boolean readOnly;

    public FSInfo(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
