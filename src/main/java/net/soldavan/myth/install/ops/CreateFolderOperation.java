/*
 * An install step that creates one directory, with or without its missing parents, and does
 * nothing if the directory already exists. It asks for escalation when the nearest existing
 * ancestor is not writable, and verify only checks that the folder exists.
 */
package net.soldavan.myth.install.ops;

import java.io.File;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;

public class CreateFolderOperation extends Operation
{
    private File folder;
    private boolean recursive;
    
    public CreateFolderOperation(File folder, boolean recursive)
    {
        this.folder = folder;
        this.recursive = recursive;
    }
    
    public void run(FileOps fileOps)
    {
        if (folder.exists())
        	return;
        setInfoMessage(new StringBuffer("Creating directory: ").append(folder.getAbsolutePath()).toString());
    
        if (recursive)
            fileOps.mkdirs(folder);
        else
            fileOps.mkdir(folder);
    }
    
    private boolean canWriteTo(File file)
    {
    	// Climbs to the nearest existing ancestor; reaching null means no part of the path exists,
    	// which counts as not writable.
    	while (file != null && !file.exists())
    		file = file.getParentFile();
    	
    	if (file == null || !file.canWrite())
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    public boolean isPrivileged()
    {
    	if (!canWriteTo(folder))
		{
    		debug(folder+" not writeable, must escalate.");
    		
			return true;
		}
    	return false;
    }

    public boolean verify()
    {
    	if (!folder.exists())
    	{
			debug(folder+" does not exist.");

    		return false;
    	}

    	return true;
    }

    public long getRequiredDiskSpace()
    {
        return 0;
    } 
}
