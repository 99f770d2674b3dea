/*
 * An install step that registers a desktop menu shortcut for the game on Linux. It writes a
 * desktop entry into a fresh temporary directory, makes it executable, installs one icon per size
 * under the shortcut key, then installs the entry, whose Icon line names that same key. A failed
 * step ends run silently, and the FileOps given to run must be the Linux implementation because
 * run casts it to FileOpsLinux.
 */
package net.soldavan.myth.install.ops;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.FileOpsLinux;
import net.soldavan.myth.install.utils.ResourceManager;

public class InstallLinuxShortcutsOperation extends Operation
{
    private static final String SHORTCUT_KEY = "soldavan-myth2";
    /**
     * ICON_SIZES and ICON_KEYS are paired by position, and the constructor resolves one icon
     * resource for each pair.
     */
    private static final int[] ICON_SIZES = {16, 32, 48, 128};
    private static final int[] ICON_KEYS = {ResourceManager.ICON_16, ResourceManager.ICON_32,
        ResourceManager.ICON_48, ResourceManager.ICON_128};
    
    //---------------------------------------------------------------
    // Members
    
    private String exePath;
    private List<String> iconFiles;

    //---------------------------------------------------------------
    // Methods

    public InstallLinuxShortcutsOperation(String exePath)
    {
        this.exePath = exePath;

        // One icon resource per icon size
        iconFiles = new ArrayList<String>();
        for (int i=0; i < ICON_SIZES.length; i++)
            iconFiles.add(ResourceManager.getResourcePath(ICON_KEYS[i]));
    }

    public void run(FileOps fileOps)
    {
    	FileOpsLinux fileOpsLinux = (FileOpsLinux) fileOps;
    	
    	File desktopFile = createTemporaryDesktopFile();
    	
    	if (desktopFile == null)
    		return;
    	
    	// Mode 755 makes the entry executable before it is handed to the desktop install.
    	if (!fileOps.chmod(desktopFile, "755"))
    		return;
    	
    	for (int i = 0; i < ICON_SIZES.length; i++)
    	{
    		boolean success = fileOpsLinux.installIcon(ICON_SIZES[i], SHORTCUT_KEY, iconFiles.get(i));
    		if (!success)
    			return;
    	}

    	if (!fileOpsLinux.installDesktopFile(desktopFile.getAbsolutePath()))
    		return;
    }
    
    /**
     * Tries directory names such as tmpdir/millis-0, then tmpdir/millis-1, and so on. mkdir fails
     * when a name is already taken, so the first success yields a new empty directory; after 1000
     * failures the method returns null.
     */
    private static File createTempDir()
    {
    	File baseDir = new File(System.getProperty("java.io.tmpdir"));
    	String baseName = System.currentTimeMillis() + "-";
    	
    	// Try this 1000 times:
    	for (int counter=0; counter < 1000; counter++)
    	{
    		File tempDir = new File(baseDir, baseName+counter);
    		if (tempDir.mkdir())
    			return tempDir;
    	}
    	
    	return null;
    }
    
    private File createTemporaryDesktopFile()
    {
    	File tempDir = createTempDir(); 

		if (tempDir != null)
		{
			String desktopFilePath = tempDir.getAbsolutePath() + "/" + SHORTCUT_KEY + ".desktop";
			try {
				FileOutputStream out = new FileOutputStream(desktopFilePath);
				try {
					out.write(generateDesktopFileString().getBytes("UTF-8"));
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return new File(desktopFilePath);
		}
		return null;
    }
    
    /**
     * Wraps the path in double quotes for the Exec line. A backtick or double quote gets a
     * backslash in front by falling through to default, a percent sign is doubled, and a backslash
     * becomes four backslashes, escaped once for the quoted argument and once for the string
     * value. For example, a%b becomes a%%b inside quotes.
     */
    private String getEscapedExePath()
    {
    	// Quote the path and escape the characters that are special in an Exec key.
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append('"');
    	for (int i=0; i<exePath.length(); i++)
    	{
    		char c = exePath.charAt(i);
    		switch (c)
    		{
    		case '`':
    		case '"':   sb.append('\\');
    		default:    sb.append(c);   break;
    		case '%':   sb.append("%%"); break;
    		case '\\':  sb.append("\\\\\\\\"); break;
    		}
    	}
    	
    	sb.append('"');
    	return sb.toString();
    }
    
    private String generateDesktopFileString()
    {
    	StringBuffer sb = new StringBuffer();
    	sb.append("[Desktop Entry]\n");
    	
    	sb.append("Version=1.0\n");
    	sb.append("Type=Application\n");
    	sb.append("Categories=Game;StrategyGame;\n");
    	sb.append("Name=Myth II\n");
    	sb.append("Comment=Play Myth II: Soulblighter\n");
    	// The Exec value is the quoted, escaped executable path, and the Icon value matches the
    	// key the icons were installed under.
    	sb.append("Exec=" + getEscapedExePath() + "\n");
    	sb.append("Terminal=false\n");
    	sb.append("Icon=" + SHORTCUT_KEY + "\n");
    	
    	return sb.toString();
    }
    
    public boolean isPrivileged()
    {
        return false;
    }

    public boolean verify()
    {
    	return true;
    }

    public long getRequiredDiskSpace()
    {
        return 0;
    } 
}
