package net.soldavan.myth.install.utils;

import java.io.File;
import java.util.Map;

/**
 * Follows files as they are written: the progress is the sum of their current sizes, the maximum
 * the sum of the sizes they are expected to reach.
 */
public class FileProgressMonitor implements ProgressMonitor {
    private Map<File, Integer> expectedSizes;
    private ProgressMonitor.Callbacks callbacks;
    private int maximum;
    private int last;
    private boolean done;

    public FileProgressMonitor(Map<File, Integer> expectedSizes, ProgressMonitor.Callbacks callbacks) {
        this.expectedSizes = expectedSizes;
        this.callbacks = callbacks;
        for (Integer size : expectedSizes.values()) {
            maximum += size.intValue();
        }
    }

    public void run() {
        int progress = 0;
        for (File file : expectedSizes.keySet()) {
            progress += (int) getCurrentFileSize(file);
        }
        if (progress != last) {
            callbacks.setProgress(this, progress);
            last = progress;
        }
    }

    /**
     * The file's length, 0 while it is missing.
     */
    protected long getCurrentFileSize(File file) {
        return file.length();
    }

    public int getMaximumValue() {
        return maximum;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}
