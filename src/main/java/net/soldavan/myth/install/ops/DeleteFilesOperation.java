/*
 * An install step that removes a list of files or directories through FileOps and skips entries
 * that are already gone. It asks for escalation when the current user can't delete an entry,
 * checking directories recursively, and verify passes only if no entry still exists.
 */
package net.soldavan.myth.install.ops;

import java.io.File;
import java.util.List;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;

public class DeleteFilesOperation extends Operation
{    
    private List<File> files;
    
    public DeleteFilesOperation(List<File> files)
    {
        this.files = files;
    } 
    
    public void run(FileOps fileOps)
    {
        for (File file : files)
        {
        	if (file.exists())
        		fileOps.rm(file);
        }
    }                                                                                            
    
    /**
     * A missing path counts as deletable; a directory is deletable when all of its children are,
     * checked depth first, and a plain file when it is writable. For example, a folder holding one
     * read-only file returns false.
     */
    private boolean canDelete(File file)
    {
    	if (file.exists())
    	{
	    	if (file.isDirectory())
	    	{
	    		File[] children = file.listFiles();
	    		// An unlistable directory can't be checked, so treat it as not deletable
	    		if (children == null)
	    			return false;
		    	for (File child : children)
		    	{
		    		if (!canDelete(child))
		    			return false;
		    	}
		    	return true;
	    	}
	    	else
	    	{
	    		return file.canWrite();
	    	}
    	}
    	else
    	{
    		return true;
    	}
    }
    
    public boolean isPrivileged()
    {
    	for (File file : files)
    	{
    		if (!canDelete(file))
    		{
	    		debug(file+" not deletable, must escalate.");
    			return true;
    		}
    	}
    	return false;
    }

    public long getRequiredDiskSpace()
    {
        return 0;
    }

    public boolean verify()
    {
    	for (File file : files)
    	{
    		if (file.exists())
    		{
    			debug(file+" exists, not deleted.");
    			
    			return false;
    		}
    	}
    	
    	return true;
    }
}
