/*
 * A runnable task exposing its maximum progress value and a done flag, reporting progress through
 * Callbacks.
 */
package net.soldavan.myth.install.utils;

public interface ProgressMonitor extends Runnable {
    public interface Callbacks {
        public void setProgress(ProgressMonitor progressMonitor, int progress);
    }
    
	public int getMaximumValue();
    public void setDone(boolean done);
    public boolean isDone();
}
