/*
 * Base type for one serializable install step. Subclasses supply the run, privilege, verify and
 * disk-space logic. Steps report text to the registered listeners as events keyed by
 * `INFO_MESSAGE` or `DEBUG_MESSAGE`.
 */
package net.soldavan.myth.install;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.ProgressMonitor;

public abstract class Operation implements Serializable
{
	public static final String INFO_MESSAGE = "message";
	public static final String DEBUG_MESSAGE = "debug";
		
	protected List<Listener> listeners = new ArrayList<Listener>();
	
	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void debug(String text)
	{
		// When there are no listeners, debug text goes to standard error instead.
		if (listeners.size() == 0)
			System.err.println(text);
		else
			for (Listener l : listeners)
				l.handleEvent(this, DEBUG_MESSAGE, text);
	}
	
	public void setInfoMessage(String message)
	{		
		// Each info message is first sent as a debug event, so listeners receive it under both
		// keys.
		debug(message);
		for (Listener l : listeners)
			l.handleEvent(this, INFO_MESSAGE, message);
	}
	
	public ProgressMonitor getProgressMonitor(ProgressMonitor.Callbacks callbacks)
	{
		// By default there is no monitor; subclasses may override this.
		return null;
	}
	
	public abstract void run(FileOps fileOps);

	public abstract boolean isPrivileged();
	
	public abstract boolean verify();

	public abstract long getRequiredDiskSpace();
	
	public interface Listener 
	{
		public void handleEvent(Operation op, String field, Object value);
	}
}
