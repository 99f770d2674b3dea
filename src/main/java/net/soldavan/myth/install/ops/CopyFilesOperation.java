/*
 * An install step that copies a list of files into one destination directory and reports progress
 * byte by byte. run creates the progress map, keyed by destination absolute path, and the copy
 * loop adds to it as bytes are written. The monitor from getProgressMonitor reads that same map
 * and reports zero until run has created it. Sources and destinations are paired by list position
 * through getResultFiles, which feeds the expected sizes, the progress keys and verify.
 */
package net.soldavan.myth.install.ops;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.FileProgressMonitor;
import net.soldavan.myth.install.utils.FileTypeCreatorUtils;
import net.soldavan.myth.install.utils.ProgressMonitor;

public class CopyFilesOperation extends Operation
{
    private List<File> files;
    private File destination;
    /**
     * Volatile so the monitor sees the map that run installs; the field is null until run starts.
     */
    private volatile HashMap<String, Long> progress;    

    public CopyFilesOperation(List<File> files, File destination)
    {
        this.files = files;
    
        this.destination = destination;
    } 

    public ProgressMonitor getProgressMonitor(ProgressMonitor.Callbacks callbacks)
    {
        // Build a map with the expected file sizes.
        Map<File, Integer> map = new HashMap<File, Integer>();
        // Entry i of resultFiles is the destination of files.get(i), so each destination maps to
        // its source's length as the expected final size.
        File[] resultFiles = getResultFiles();
        for (int i=0; i<resultFiles.length; i++)
            map.put(resultFiles[i], new Integer((int)files.get(i).length()));

        return new FileProgressMonitor(map, callbacks)
        {
        	// Find the current file size
        	protected long getCurrentFileSize(File file)
        	{
        		if (progress != null)
        		{
        			Long value = progress.get(file.getAbsolutePath());
        			if (value != null)
        				return value.longValue();
        		}
        		return 0;
        	}
        };        
    }

    public void run(FileOps fileOps)
    {
        //---------------------------------------------------------------------------------
        // Create destination directory if it doesn't exist, including parents       

        File tagsDir = new File(destination.getAbsolutePath());
        if (!tagsDir.exists())
        {
            setInfoMessage(new StringBuffer("Creating directory: ").append(tagsDir.getAbsolutePath()).toString());
            fileOps.mkdirs(tagsDir);
        }
        
        //---------------------------------------------------------------------------------
        // Copy each file into the destination directory, tracking progress per file

        progress = new HashMap<String, Long>();
        // Setting every destination to 0 in advance makes the monitor report no progress for files
        // not yet copied, and gives the copy loop an existing entry to add to.
        for (File file : getResultFiles())
        {
        	progress.put(file.getAbsolutePath(), new Long(0));
        }

        for (File file : files)
        {
            setInfoMessage(new StringBuffer("Copying file: ").append(file.getName()).toString());

            // An I/O error on one file is printed, and the loop goes on with the next file; verify
            // later finds a result that is missing or short.
            try {
                copyFileWithoutResourceFork(file);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copyFileWithoutResourceFork(File file) throws IOException
    {
        File destinationFile = new File(destination.getAbsolutePath() + "/" + file.getName());
        String destPath = destinationFile.getAbsolutePath();

        InputStream in = new FileInputStream(file);
        OutputStream out = new FileOutputStream(destinationFile);
        byte[] buf = new byte[1024];
        int nread;
        try
        {
            // Copies in chunks of up to 1024 bytes and adds each chunk's size to this file's
            // progress; a 2500-byte file would typically report 1024, then 2048, then 2500, before
            // read returns -1.
            do
            {
                nread = in.read(buf, 0, buf.length);
                if (nread > 0)
                {
                    out.write(buf, 0, nread);
                    out.flush();
                    progress.put(destPath, new Long(progress.get(destPath).longValue() + nread));
                }
            } while (nread != -1);
        }
        finally
        {
            in.close();
            out.close();
        }

        String srcPath = file.getAbsolutePath();        
        // The stream copy carries only the file contents, so the type and creator codes are read
        // from the source and written to the copy whenever any are returned.
        int[] typeAndCreator = FileTypeCreatorUtils.getFileTypeAndCreator(srcPath);
        if (typeAndCreator != null)
            FileTypeCreatorUtils.setFileTypeAndCreator(destPath, typeAndCreator);
    }

    private File[] getResultFiles()
    {
        File[] resultFiles = new File[files.size()];
        for (int i=0; i<files.size(); i++)
            resultFiles[i] = new File(destination.getAbsolutePath() + "/" + files.get(i).getName());
        return resultFiles;
    }

    public boolean isPrivileged()
    {
    	// Escalate if the nearest existing destination folder isn't writeable
    	// or any of the source files isn't readable.
    	
    	File target = destination;
    	
    	// Walks up to the nearest existing ancestor, because a destination that doesn't exist yet
    	// will be created inside it.
    	while (!target.exists())
    	{
    		target = target.getParentFile();
    	}
    	
    	if (!target.canWrite())
    	{
    		debug(target+" not writeable, must escalate.");
    		return true;
    	}
    	
    	// Escalation is also needed when the current user can't read one of the sources.
    	for (File file : files)
    	{
    		if (!file.canRead())
    		{
	    		debug(file+" not readable, must escalate.");
    			
    			return true;
    		}
    	}
    	return false;
    }

    public long getRequiredDiskSpace()
    {
        long space = 0;
        // File.length is 0 for a missing source, so missing sources add nothing to the total.
        for (File file : files)
        	space += file.length();
        return space;
    }

    public boolean verify()
    {
    	// File existence and length check.

    	File[] resultFiles = getResultFiles();
    	
    	// Each destination must exist and have the same length as its source; the contents are not
    	// compared.
    	for (int i=0; i<files.size(); i++)
    	{
    		if (!resultFiles[i].exists())
    		{
    			debug(resultFiles[i]+" does not exist.");
    			return false;
    		}
    		if (resultFiles[i].length() != files.get(i).length())
    		{
    			debug(resultFiles[i]+" has incorrect length.");
    			return false;
    		}
    	}
    	
    	return true;
    }
}
