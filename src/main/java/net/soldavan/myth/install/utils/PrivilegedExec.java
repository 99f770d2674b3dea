/*
 * Runs commands with elevated rights, either through native code that authenticates and returns
 * two descriptors wrapped in an AuthProcess, or by handing a joined command line to gksu.
 */
package net.soldavan.myth.install.utils;

import java.io.IOException;

import net.soldavan.myth.install.Installer;

public class PrivilegedExec {
    private static native boolean authenticateImpl();
    private static native boolean execImpl(String[] cmd, int[] fds);
    
    public static boolean authenticate() {
        return authenticateImpl();
    }
    
    /**
     * Joins with single spaces and no quoting; cmd must hold at least one element.
     */
    private static String join(String[] cmd) {
        StringBuffer sb = new StringBuffer();
        sb.append(cmd[0]);
        for (int i = 1; i < cmd.length; ++i) {
            sb.append(' ');
            sb.append(cmd[i]);
        }
        return sb.toString();
    }
    
    private static Process gksuExec(String[] cmd) {
        String[] gksuCmd = new String[] { "gksu", "--description=\"" + Installer.getName() + "\"", join(cmd) };
        
        try {
            return Runtime.getRuntime().exec(gksuCmd);
        } catch(IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static Process exec(String[] cmd) {
        // execImpl fills both slots; success yields an AuthProcess named after cmd[0], failure
        // yields null.
        int[] fds = new int[2];
        boolean success = execImpl(cmd, fds);
        if (success) {
            return new AuthProcess(cmd[0], fds[0], fds[1]);
        } else {
            return null;
        }
    }
}
