package net.soldavan.myth.install.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.lang.ref.SoftReference;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.Install;
import net.soldavan.myth.install.utils.FSInfo;
import net.soldavan.myth.install.utils.ResourceManager;
import net.soldavan.myth.install.utils.Statfs;

/**
 * A generic drop-box around which we may superimpose additional functionality.
 */

public class DropBox extends JPanel implements ActionListener, FileFilter
{

	/**
	 * The current selection; null means none. Only setFile changes it.
	 */
	private File file;
	private JLabel label;

	public DropBox()
	{
		Box outerBox = Box.createHorizontalBox();
		this.label = new JLabel();
		this.label.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );

		// Must come after the label is created, since setFile updates it.
		setFile (null);

		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));

		/* JLabel doesn't have a surround, so we need to give it
		 * one.
		 */
		box.add(this.label);
		// Only the first dropped file is considered, and only if accept passes. A null or empty
		// list is ignored.
		new FileDrop (null, this.label, new FileDrop.Listener(){
			public void filesDropped( File[] list)
			{
				if (list != null &&
						list.length > 0 &&
						accept( list[0]) ) {
					setFile( list[0] );
				}
			}
		});
		outerBox.add(box );


		JButton b = new JButton("Browse...");
		// Asks look and feels that honour this client property for a small button.
		b.putClientProperty("JComponent.sizeVariant", "small");
		b.setFocusable(false);
		b.setOpaque(false);
		outerBox.add(b);
		b.addActionListener(this);

		setOpaque(false);

		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS) );

		add(outerBox);

		/* Center horizontally. */

		outerBox.setAlignmentX(CENTER_ALIGNMENT);
	}

	/* File chooser used only to look up file icons.  It is held
	 * softly so that it can be reclaimed when memory is short.
	 */
	private static SoftReference<JFileChooser> iconFileChooserRef;

	/**
	 * The chooser is shared by all boxes. The soft reference may be cleared, so a null get() means
	 * a new one is created.
	 */
	protected JFileChooser getFileChooser()
	{
		JFileChooser fc = null;

		if (iconFileChooserRef != null) {
			fc = iconFileChooserRef.get();
		}

		if (fc == null) {
			fc = new FolderChooser.CustomJFileChooser();
			iconFileChooserRef = new SoftReference<JFileChooser>(fc);
		}

		return fc;
	}

	/* Get an icon for the given file, preferring the bundled
	 * folder image.
	 */
	protected Icon getFileIcon( File file)
	{

		// When the bundled folder icon exists, it is used for every file; the chooser icon is used only
		// when it is missing.
		Image image = ResourceManager.getImageResource(ResourceManager.FOLDER_ICON);

		if (image != null) {
			return new ImageIcon(image);
		}
		return getFileChooser().getIcon(file);
	}

	/**
	 * Set the file.
	 */

	public void setFile( File file)
	{

		// With null, placeholder text is shown and the tooltip is cleared, but the previous icon
		// stays.
		if (file != null) {
			this.label.setText( file.getName() );

			this.label.setIcon( getFileIcon(file) );

			this.label.setToolTipText( file.getAbsolutePath() );
		} else {
			this.label.setText("no folder selected");
			this.label.setToolTipText(null);
		}
		// Stored without calling accept; callers filter beforehand.
		this.file = file;
	}

	/**
	 * Get the current file.
	 */

	public File getFile()
	{
		return this.file;
	}



	/* Locate the enclosing frame. */
	protected Frame getFrame()
	{
		Component component = this;

		// Walks up the parents. Returns null when the box is not inside a Frame, so dialogs then
		// get no parent.
		while (component != null && !(component instanceof Frame) ) {
			component = component.getParent();
		}

		return (Frame)component;
	}

	/**
	 * Browse for a file.
	 */

	public void actionPerformed (	ActionEvent e)
	{

		String existingLoc;

		if (file != null) {
			existingLoc = this.file.getAbsolutePath();
		} else {
			existingLoc = getDefaultPath();
		}

		String loc = new FolderChooser().chooseFolder(getFrame(), existingLoc );

		// A cancelled chooser or a rejected folder leaves the selection unchanged.
		if (loc != null) {
			File locFile = new File(loc);

			if (accept(locFile) ) {
				setFile(locFile);
			}
		}
	}

	/* Get the default path to use starting the file selection. */
	public String getDefaultPath()
	{
		return "/";
	}

	/**
	 * Filter for acceptable files.  By default, any file is acceptable.  Subclasses of this
	 * class override for stricter behavior.
	 */

	public boolean accept (	File pathname)
	{
		return true;
	}

	/* Locate an existing Myth II install. */
	public static File findExistingInstall()
	{
		/* Search for install directories, prepending the
		 * user's home directory on the second pass.
		 */
		String prefixes[] = { "", System.getProperty("user.home") };

		// Tries 2 prefixes × 2 paths × 4 suffixes = 16 candidates; the first valid one wins.
		// Example: home + "/Games/Myth II - Soulblighter".
		String paths[] = { "/Applications/Myth II", "/Games/Myth II" };

		String suffixes[] = { "", " \u0192", ": Soulblighter", " - Soulblighter" };

		for (String prefix : prefixes) {

			// user.home may be unset, which gives a null prefix.
			if (prefix == null) {
				continue;
			}

			for (String path : paths) {

				for (String suffix : suffixes) {
					String fullPath =
					new StringBuffer(prefix)
					.append(path)
					.append(suffix)
					.toString();

					if (!Install.isMyth2Folder(fullPath) ) {
						continue;
					}

					return new File(fullPath);
				}
			}
		}

		return null;
	}

	/**
	 * Updater for drop box that changes install state on a change in the drop box contents.
	 */

	public interface Updater
	{

		void onAccept (File file);
	}

	/**
	 * Create a drop box that looks for Myth II installations.  As it is updated it
	 * enables the next button only if a valid installation is selected.
	 */

	public static DropBox createDropBox(final Card.Callbacks callbacks, final Updater updater)
	{
		DropBox dropBox = new DropBox(){
			public boolean accept (	File file)
			{
				// The read-only check comes first. If statfs returns null, the folder is not
				// blocked on that ground.
				String filePath = file.getAbsolutePath();

				/* Make sure that the file is on a
				 * writable volume. */
				FSInfo info = Statfs.statfs(filePath);

				if (info != null && info.isReadOnly() ) {
					JOptionPane
					.showMessageDialog( getFrame(), "Cannot install to selected directory - it is on a read-only volume.");
					return false;
				}
				// A full install enables Next and notifies the updater. A partial install, or no
				// Myth II folder, is rejected with a dialog.
				int result = Install.checkForMyth2Folder(filePath, true);

				if (result == Install.MYTH2_FOLDER) {
					/* This is a full valid installation. */
					callbacks.setNextButtonEnabled(true);

					if (updater != null) {
						updater.onAccept(file);
					}
					return true;
				} else if (result == Install.PARTIAL_MYTH2_FOLDER) {
					/* Not a full installation. */
					JOptionPane.showMessageDialog(
									     getFrame(),
									     "The selected folder is not a full Myth II install.");
					return false;
				} else {
					JOptionPane.showMessageDialog(
									     getFrame(),
									     "You must select an existing Myth II folder.");
					return false;
				}
			}
		};

		// The found install is set directly, without accept, so no dialogs appear and the updater
		// is not called. Next is enabled only if one was found.
		File mythFolder = findExistingInstall();

		dropBox.setFile(mythFolder);
		callbacks.setNextButtonEnabled(mythFolder != null);
		return dropBox;
	}
}
