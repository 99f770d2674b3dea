/*
 * Reads JVM system properties to report whether the host runs on PowerPC and whether the running
 * Java comes from Oracle.
 */
package net.soldavan.myth.install.utils;

public class MacOSXVersion {
    public static boolean isPowerPC() {
        // Defaults to PowerPC when os.arch is unset.
        boolean ppc = true;
        
        String osArch = System.getProperty("os.arch");
        if (osArch != null) {
            ppc = osArch.startsWith("ppc");
        }
        
        return ppc;
    }
    
    public static boolean isOracleJava() {
        boolean oracle = false;
        
        String vendor = System.getProperty("java.vendor");
        if (vendor != null) {
            oracle = (vendor.indexOf("Oracle") != -1);
        }
        
        return oracle;
    }
}
