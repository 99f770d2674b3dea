/*
 * Wraps one external tool call as an Operation: run passes the stored tool path and target path to
 * FileOps.exec, and the operation reports no disk space, no privilege and a verify that always
 * passes.
 */
package net.soldavan.myth.install.ops;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;

/*
* Runs the given LaunchServices unregister tool on a path.
*/
public class LsUnregisterOperation
	extends Operation
{
	private String lsUnregisterPath, path;

	public LsUnregisterOperation(String lsUnregisterPath, String path) {
		this.lsUnregisterPath = lsUnregisterPath;
		this.path = path;
	}

	public long getRequiredDiskSpace() { return 0; }
	public boolean isPrivileged() { return false; }
	public boolean verify() { return true; }

	public void run(FileOps fileOps) {
		// The tool path goes first in the array and the target path is its only argument.
		fileOps.exec(new String[] { lsUnregisterPath, path });
	}
}
