package net.soldavan.myth.install.gui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

import net.soldavan.myth.install.utils.MacOSXVersion;

/**
 * Trivial folder selection tool.
 */

public class FolderChooser
{

	/* Used when we are using a JFileChooser. */
	public static class CustomJFileChooser extends JFileChooser
	{
		protected void layoutComponent()
		{
		}
	}

	/* Switch for forcing a JFileChooser; currently not consulted. */
	private static final boolean USE_JFILE_CHOOSER = false;

	/* Return true if we should use a JFileChooser explicitly,
     * specifying that folders are to be selected.
     */

	private static boolean shouldUseJFileChooser()
	{

		// On Oracle Java the Swing chooser is used before zenity or the AWT dialog.
		if (MacOSXVersion.isOracleJava() ) {
			return true;
		}

		return false;
	}

	/* Path to the zenity program. */
	private static final String ZENITY_PATH = "/usr/bin/zenity";

	/* True if the zenity program is available. */
	private static final boolean USE_ZENITY;

	static {
		// Checked once, when the class loads.
		USE_ZENITY = new File(ZENITY_PATH).exists();
	}

	private String chooseFolderZenity(String folder) throws IOException
	{
		// Passing an array avoids a shell, so a folder containing spaces stays a single argument.
		String cmd[] = {ZENITY_PATH,
				        "--title=Select Folder",
				        "--file-selection",
				        "--directory",
                        new StringBuffer( "--filename=")
                            .append( folder).toString() };
		Process zenity = Runtime.getRuntime().exec(cmd);

		BufferedReader reader =
				new BufferedReader(new InputStreamReader(zenity.getInputStream() ) );

		// The chosen path is the first line of output. With no output, readLine returns null,
		// which callers treat as no selection.
		String path = reader.readLine();
		reader.close();
		return path;
	}

	/**
	 * Pop up the folder chooser GUI.  The calling thread is block until the user makes a selection.
	 *
	 * @param parent Parent frame around which this GUI is popped-up.
     * @param folder String representing the folder
	 * @return The path selected, or null if none
	 */

	public String chooseFolder(Frame parent, String folder)
	{

		// Order of preference: Swing chooser, then zenity if present, then the AWT dialog.
		if (shouldUseJFileChooser()) {
			/* Just use the upstream Java widget. */
			JFileChooser chooser = new CustomJFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
				return chooser.getSelectedFile().getAbsolutePath();
			} else {
				return null;
			}
		}

		/* Try using Zenity, if it is available. */
		if (USE_ZENITY) {

			try {
				// Any failure of zenity falls through to the AWT dialog.
				return chooseFolderZenity(folder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/* Try using AWT's directory chooser. */
		FileDialog dialog = new FileDialog(parent, "", FileDialog.LOAD);
		dialog.setDirectory(folder);
		// Makes the macOS AWT dialog select folders; it is set before the dialog is shown.
		System.setProperty("apple.awt.fileDialogForDirectories", "true");
		dialog.setVisible(true);

		String loc = dialog.getFile();

		if (loc != null)
		{
            // Example: directory "/Games/" and file "Myth II" give "/Games/Myth II".
            folder = new StringBuffer ( dialog.getDirectory() )
            .append( loc).toString();
        }  else
        {
        	folder = null;
        }


		return folder;
	}
}
