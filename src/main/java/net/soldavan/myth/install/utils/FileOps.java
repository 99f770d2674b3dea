/*
 * Performs file operations by running fixed system commands with absolute paths, through a
 * CommandExec that either launches them directly or through PrivilegedExec. Each helper builds the
 * argument array and passes it to exec, which drains the output, waits for the exit code and
 * reports success as true. The factory always returns the FileOpsMacOSX subclass.
 */
package net.soldavan.myth.install.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.soldavan.myth.install.InstallerAvian;

public class FileOps {

    public static interface CommandExec {
        public Process exec(String[] cmd) throws IOException;
    }

    /**
     * Launches the command as the current user.
     */
    public static final CommandExec NORMAL_EXEC = new CommandExec() {
        public Process exec(String[] cmd) throws IOException {
            // Error output joins the output, which exec reads to its end.
            return new ProcessBuilder(cmd).redirectErrorStream(true).start();
        }
    };

    public static final CommandExec PRIVILEGED_EXEC = new CommandExec() {
        public Process exec(String[] cmd) throws IOException {
            Process p = PrivilegedExec.exec(cmd);
            if (p == null) {
                // A null process from PrivilegedExec becomes an IOException, which exec catches
                // and reports as false.
                throw new IOException("Could not run " + cmd[0] + " with privileges");
            }
            return p;
        }
    };

    private CommandExec commandExec;

    FileOps(CommandExec commandExec) {
        this.commandExec = commandExec;
    }

    public static FileOps getPlatformFileOps(CommandExec commandExec) {
        return new FileOpsMacOSX(commandExec);
    }

    public boolean exec(String[] args) {
        return exec(args, true);
    }

    /**
     * Blocks until the command ends. Returns true only for exit code 0; an interrupt or a failed
     * launch returns false. Arguments go as an array, so paths containing spaces stay single
     * arguments. The command's output is read and dropped, so a full pipe never blocks it.
     */
    protected boolean exec(String []args, boolean printErrors) {
        try {
            Process p = commandExec.exec(args);
            InputStream in = p.getInputStream();
            byte[] buf = new byte[4096];
            while (in.read(buf) != -1) {
            }
            int exitCode = p.waitFor();
            // Skipped when running on Avian, as reported by InstallerAvian.
            if (!InstallerAvian.isAvian()) {
                p.destroy();
            }
            if (exitCode == 0) {
                return true;
            }
        } catch (InterruptedException e) {
            if (printErrors) e.printStackTrace();
        } catch (IOException e) {
            if (printErrors) e.printStackTrace();
        }

        return false;
    }

    public boolean cp(File src, File dest) {
        String[] args = {
            "/bin/cp", src.getAbsolutePath(), dest.getAbsolutePath()
        };
        return exec(args);
    }

    public boolean mkdir(File dir) {
        String[] args = {
            "/bin/mkdir", dir.getAbsolutePath()
        };
        return exec(args);
    }

    public boolean mkdirs(File dir) {
        String[] args = {
            "/bin/mkdir", "-p", dir.getAbsolutePath()
        };
        return exec(args);
    }

    public boolean rm(File file) {
        String[] args = {
            "/bin/rm", "-rf", file.getAbsolutePath()
        };
        return exec(args);
    }

    public boolean unzip(File zipFile, File dest) {
        String[] args = {
            "/usr/bin/unzip", "-o", zipFile.getAbsolutePath(), "-d", dest.getAbsolutePath()
        };
        return exec(args);
    }

    public boolean chown(File file, String owner) {
        String[] args = {
            "/bin/chown", owner, file.getAbsolutePath()
        };
        return exec(args);
    }

    public boolean chmod(File file, String modStr) {
        String[] args = {
            "/bin/chmod", modStr, file.getAbsolutePath()
        };
        return exec(args);
    }
}
