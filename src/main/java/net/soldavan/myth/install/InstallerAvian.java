/*
 * Alternative entry point. It records the executable path from `args[0]` and derives the resource
 * path from it when unset. It then starts the helper when the second argument is `-helper`, or the
 * installer otherwise.
 */
package net.soldavan.myth.install;

import java.io.File;

public class InstallerAvian 
{
	private static boolean avian = false;
	private static String exePath;

	public static boolean isAvian()
	{
		return avian;
	}

	public static String getExePath()
	{
		return exePath;
	}

	private static void setResourcePath()
	{
		String prop = "INSTALLER_RESOURCE_PATH";
		if (System.getProperty(prop) == null)
		{
			File parentDir = new File(exePath).getParentFile();
			// A value that is already set is kept. Otherwise `/A/MacOS/exe` gives `/A/Resources`.
			String path = new StringBuffer(String.valueOf(parentDir.getParent())).append("/Resources").toString();
			System.setProperty(prop, path);
		}
	}

	public static void main(String[] args) throws Exception 
	{
		exePath = new File(args[0]).getAbsolutePath();
		avian = true;

		setResourcePath();

		if (args.length > 1 && args[1].equals("-helper"))
			InstallHelper.main(new String[0]);
		else
			Installer.main(new String[0]);
	}
}
