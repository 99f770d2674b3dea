/*
 * Exposes a native readlink lookup that returns a path string.
 */
package net.soldavan.myth.install.utils;

public class Readlink {
    public static native String readlink(String path);
}
