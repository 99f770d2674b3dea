/*
 * Starts the installer GUI. `main` turns on the screen menu bar, validates resources, and queues
 * an `Installer` onto the Swing event thread. On Mac OS X it goes through SwingWT's initialisation
 * first. `run` builds the one installer frame and stores it in a static field that
 * `createJMenuBar` later reads for its Window menu. It then hands window closing to the
 * `InstallerPanel` and opens on the intro card. Static helpers build menu bars, destination
 * messages and the authentication check used by the cards.
 */
package net.soldavan.myth.install;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.soldavan.myth.install.cards.IntroCard;
import net.soldavan.myth.install.gui.InstallerPanel;
import net.soldavan.myth.install.utils.FileUtils;
import net.soldavan.myth.install.utils.PrivilegedExec;
import net.soldavan.myth.install.utils.ResourceManager;
import net.soldavan.myth.install.utils.reflect.OSXAdapter;

import swingwtx.swing.SwingWTUtils;

public class Installer implements Runnable 
{
	/**
	 * Assigned in `run`. `createJMenuBar` dereferences it, so it must be set before any menu bar
	 * is built.
	 */
	private static JFrame installerWindow;
	public static final String GAME_VERSION = "1.8.1 Beta";
	private static int RELEASE_YEAR = 2016;
    public static final boolean LINUX = false;

	public static final boolean PUBLIC_BETA = false;

	public static String getName()
	{
		return "Myth II " + GAME_VERSION + " Installer";
	}

	public static String getCopyright()
	{
		return new StringBuffer("Copyright ©").append(RELEASE_YEAR).append(", Project Magma")
		.toString();
	}

	public void run()
	{
		JFrame window = installerWindow = new JFrame();
		// Closing is not done by the frame itself: the listener below passes it to the panel,
		// which decides what happens.
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		window.setBackground(new Color(241, 240, 236));
		window.setTitle(getName());

		final InstallerPanel panel = new InstallerPanel();
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				panel.handleCloseEvent(event);
			}
		});

		File file = FileUtils.getApplicationFile();
		// Only an existing application file is attached, under the client property the Mac look
		// and feel reads for the title-bar proxy icon.
		if (file != null && file.exists())
			window.getRootPane().putClientProperty("Window.documentFile", file);

		// This needs the panel built first, because the About handler is bound to that panel
		// instance.
		setupMacOSXMenuBar(window, panel);

		// The card is set and pre-rendered before `pack`, so `pack` measures the panel with the
		// intro card in place.
		panel.setCard(new IntroCard(), true);
		panel.preRender();

		window.setContentPane(panel);
		window.pack();
		window.setResizable(false);

		window.setLocationRelativeTo(null);
		// The frame is centred and then raised 63 pixels; a frame centred at y=300 ends up at
		// y=237.
		Rectangle bounds = window.getBounds();
		bounds.translate(0,-63);
		window.setBounds(bounds);

		window.setVisible(true);
	}

	/**
	 * The About handler is looked up by name with no parameters, so renaming `handleAboutEvent` in
	 * `InstallerPanel` only fails at runtime. Both exceptions are printed and swallowed, so the
	 * window still opens.
	 */
	private void setupMacOSXMenuBar(JFrame window, JPanel panel)
	{
		window.setJMenuBar(createJMenuBar(window, false));

		try
		{
			OSXAdapter.setQuitEnabled(true);
			Method handleAboutEvent = InstallerPanel.class.getDeclaredMethod("handleAboutEvent", (Class[]) null);
			OSXAdapter.setAboutHandler(panel, handleAboutEvent);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * `isAboutBox` controls the Window menu's check item, which is named after the installer
	 * window and is checked only when this bar is not for the about box. `installerWindow` must
	 * already be set.
	 */
	public static JMenuBar createJMenuBar(JFrame frame, boolean isAboutBox)
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(new JMenuItem(new CloseWindowAction(frame)));
		menuBar.add(fileMenu);

		JMenu editMenu = new JMenu("Edit");
		editMenu.add(createFakeItem("Cut", KeyEvent.VK_X));
		editMenu.add(createFakeItem("Copy", KeyEvent.VK_C));
		editMenu.add(createFakeItem("Paste", KeyEvent.VK_V));
		menuBar.add(editMenu);

		JMenu windowMenu = new JMenu("Window");
		windowMenu.add(new JMenuItem(new MinimizeAction(frame)));

		JMenuItem zoomItem = new JMenuItem("Zoom");
		zoomItem.setEnabled(false);
		windowMenu.add(zoomItem);
		windowMenu.addSeparator();

		final JCheckBoxMenuItem windowItem = new JCheckBoxMenuItem(installerWindow.getTitle());
		windowItem.setSelected(!isAboutBox);
		windowItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The installer is raised when clicked from the about box, or when it is
				// iconified.
				if (isAboutBox || installerWindow.getExtendedState() == JFrame.ICONIFIED)
					installerWindow.toFront();
				// The check state is reset after every click, so the item can never be toggled
				// off.
				windowItem.setSelected(!isAboutBox);
			}
		});
		windowMenu.add(windowItem);

		menuBar.add(windowMenu);
		return menuBar;
	}

	/**
	 * Builds disabled placeholder items that still show the standard shortcut with the platform's
	 * menu key mask.
	 */
	private static JMenuItem createFakeItem(String name, int keyCode)
	{
		JMenuItem fakeItem = new JMenuItem(name);
		int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		fakeItem.setAccelerator(KeyStroke.getKeyStroke(keyCode, shortcutKeyMask));
		fakeItem.setEnabled(false);
		return fakeItem;
	}

	private static class MinimizeAction extends AbstractAction
	{
		private JFrame window;

		public MinimizeAction(JFrame window)
		{
			this.window = window;
			putValue(Action.NAME, "Minimize");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		public void actionPerformed(ActionEvent event)
		{
			// Nothing happens unless this action's own frame has focus.
			if (window.isFocused())
				window.setExtendedState(JFrame.ICONIFIED);
		}
	}

	public static class CloseWindowAction extends AbstractAction
	{
		private Window window;

		public CloseWindowAction(Window window)
		{
			this.window = window;
			putValue(Action.NAME, "Close");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Posting `WINDOW_CLOSING` instead of disposing lets the window's listeners decide;
			// for the installer frame, that is the panel's close handler.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * For example, folder `/Applications` with `what` "install Myth II" gives: You have chosen to
	 * install Myth II in the folder "Applications" on the volume "…", where the volume name comes
	 * from `FileUtils`. `folder` must be non-null.
	 */
	public static String createDestinationMessage(File folder, String what)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("You have chosen to ");
		sb.append(what);
		sb.append(" in the folder \"");
		sb.append(folder.getName());
		sb.append("\"");
		sb.append(" on the volume \"");
		sb.append(FileUtils.getFileVolumeName(folder));
		sb.append("\"");
		sb.append(".");

		return sb.toString();
	}

	public static boolean authenticateInstall(Window parent)
	{
		// Returns `PrivilegedExec`'s answer; callers go on only when it is true.
		return PrivilegedExec.authenticate();
	}

	public static void main(String[] args) throws Exception
	{
		// Wrapped in a `Runnable` so that SwingWT's Mac OS X setup can run it; the property is set
		// before any Swing menu bar is made.
		Runnable main = new Runnable()
		{
			public void run()
			{
				System.setProperty("apple.laf.useScreenMenuBar", "true");

				ResourceManager.validateResources();

				// `Installer.run` itself runs later on the event dispatch thread.
				SwingUtilities.invokeLater(new Installer());
			}
		};

		SwingWTUtils.setShowSwingWTInfoOnStartup(false);

		if (SwingWTUtils.isMacOSX())
			SwingWTUtils.initialiseMacOSX(main);
		else
			main.run();
	}
}
