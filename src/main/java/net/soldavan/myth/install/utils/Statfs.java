/*
 * Exposes a native statfs call that returns file system information as FSInfo.
 */
package net.soldavan.myth.install.utils;

public class Statfs {
    public static native FSInfo statfs(String path);
}
