package net.soldavan.myth.install.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A process started by PrivilegedExec, reached through the two descriptors it handed back: in reads
 * the child's output, out writes its input. The child's error output is the installer's own.
 */
public class AuthProcess extends Process {
    private String name;
    private InputStream in;
    private OutputStream out;
    private boolean done;

    public AuthProcess(String name, int in, int out) {
        this.name = name;
        try {
            this.in = new FileInputStream("/dev/fd/" + in);
            this.out = new FileOutputStream("/dev/fd/" + out);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getErrorStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Returns once the child's output has ended; what is still unread is dropped.
     */
    public int waitFor() throws InterruptedException {
        try {
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        done = true;
        return 0;
    }

    public int exitValue() {
        if (!done) {
            throw new IllegalThreadStateException(name + " has not ended");
        }
        return 0;
    }

    public void destroy() {
        try {
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
