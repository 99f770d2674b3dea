/*
 * An install step that sets a file's owner and then its permissions through the given FileOps. It
 * needs no disk space, never asks for privilege escalation, and its verify reports success without
 * checking the result.
 */
package net.soldavan.myth.install.ops;

import java.io.File;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;

public class ChangePermissionsOperation extends Operation
{
    private File target;
    private String owner, perms;

    public ChangePermissionsOperation(File target, String owner, String perms)
    {
        this.target = target;
        this.owner = owner;
        this.perms = perms;
    }

    public long getRequiredDiskSpace()
    {
        return 0;
    } 

    public boolean isPrivileged()
    {
    	return false;
    }

    public void run(FileOps fileOps)
    {
        fileOps.chown(target, owner);
        fileOps.chmod(target, perms);
    }

    public boolean verify()
    {
    	return true;
    }
}
