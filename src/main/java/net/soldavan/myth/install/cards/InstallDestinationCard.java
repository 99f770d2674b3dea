/*
 * Lets the user pick a parent folder for a full install into a `Myth II` subfolder, using a drop
 * box preset to `/Applications`. `install` lays out the labels, the drop box, the optional tools
 * checkbox, the size line and the destination line at fixed positions. `validateNext` checks that
 * the disc is still valid and that the destination is usable. It asks for authentication only when
 * the `Install` needs elevated privileges. `getNextCard` then builds a `ProgressCard` with a fresh
 * `Install` for the same folder.
 */
package net.soldavan.myth.install.cards;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.Install;
import net.soldavan.myth.install.Installer;
import net.soldavan.myth.install.gui.DropBox;
import net.soldavan.myth.install.gui.InstallOptionsPanel;
import net.soldavan.myth.install.utils.DiscLocator;
import net.soldavan.myth.install.utils.FSInfo;
import net.soldavan.myth.install.utils.ResourceManager;
import net.soldavan.myth.install.utils.Statfs;

public class InstallDestinationCard extends Card 
{
	/**
	 * Appended to the chosen absolute path, so `/Applications` becomes `/Applications/Myth II`.
	 */
	private static final String FOLDER_NAME = "/Myth II";

	private JLabel messageLabel;
	private JLabel sizeLabel;
	private JCheckBox installTools;
	private DropBox box;
	private File cdPath;

	public InstallDestinationCard(Card prevCard, File cdPath)
	{
		super(prevCard);
		this.cdPath = cdPath;
	}

	/**
	 * Reads `installTools`, so `install` must have run first. A new `Install` is built on each
	 * call and reflects the checkbox at that moment.
	 */
	private Install createInstall(File dest)
	{
		Install install = new Install(Install.FULL_INSTALL, dest.getAbsolutePath() + FOLDER_NAME, installTools.isSelected());
		install.setCdPath(cdPath);
		return install;
	}

	/**
	 * The checks run in order: disc, then destination, then authentication. A null, missing or
	 * non-directory destination returns false with no dialog.
	 */
	public boolean validateNext()
	{		
		if (!DiscLocator.validateDisc(cdPath))
		{
			JOptionPane.showMessageDialog(getFrame(), "Please re-insert the Myth II CD and do not remove it\nuntil the install has finished.");
			return false;
		}

		File dest = box.getFile();		
		if (dest != null && dest.exists() && dest.isDirectory() && validateLoc(dest))
		{
			if (!createInstall(dest).requiresElevatedPrivileges())
			{					
				return true;
			}
			// The card advances only if authentication succeeds.
			return Installer.authenticateInstall(getFrame());
		}

		return false;
	}

	public Card getNextCard()
	{		
		File destination = box.getFile();

		if (destination != null)
		{
			return new ProgressCard(this, createInstall(destination));
		}
		return null;
	}

	private boolean validateLoc(File file)
	{		
		// `Statfs` may return null, in which case the read-only check is skipped.
		FSInfo info = Statfs.statfs(file.getPath());

		if (info != null && info.isReadOnly())
		{
			JOptionPane.showMessageDialog(getFrame(), "Cannot install to selected directory - it is on a read-only volume.");
			return false;
		}

		// Rejects the folder, with a dialog, when a `Myth II` subfolder already exists there.
		File myth2Folder = new File(file.getAbsolutePath() + "/Myth II");
		if (myth2Folder.exists())
		{
			JOptionPane.showMessageDialog(getFrame(), "A \"Myth II\" folder already exists at that location.");
			return false;			
		}

		return true;
	}

	public void install(Card.Callbacks callbacks)
	{
		callbacks.setInfoMessage("Select a Destination");
		callbacks.setNextButtonName("Install");

		// Shared left edge for the text labels.
		final int MESSAGE_X = 9;

		setLayout(null);

		Font font = ResourceManager.getFont(Font.PLAIN, 13);
		JLabel label = new JLabel("Select the folder where you wish to install Myth II.");
		label.setFont(font);
		label.setBounds(new Rectangle(MESSAGE_X, 0, 400, 50));
		add(label);		

		box = createDropBox(callbacks);
		box.setBounds(new Rectangle(0, 62, 350, 48));
		add(box);

		InstallOptionsPanel options = new InstallOptionsPanel();
		installTools = options.getInstallToolsCheckBox();

		if (ResourceManager.hasResource(ResourceManager.TOOLS_ZIP))
		{
			label = new JLabel("Select installation options:");
			label.setFont(font);
			label.setBounds(new Rectangle(MESSAGE_X, 104, 400, 50));
			add(label);

			options.setBounds(new Rectangle(39, 153, 325, 64));
			add(options);

			// The required size depends on the tools option, so it is recomputed on each toggle.
			installTools.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateSizeLabel();
				}
			});
		}
		else
		{
			// Without the tools archive the tools option is forced off.
			installTools.setSelected(false);
		}

		sizeLabel = new JLabel();
		sizeLabel.setBounds(new Rectangle(MESSAGE_X, 219, 415, 50));
		add(sizeLabel);
		// Both updates read `box`, so they must come after `createDropBox`.
		updateSizeLabel();

		messageLabel = new JLabel();
		messageLabel.setFont(font);
		messageLabel.setBounds(new Rectangle(MESSAGE_X, 259, 415, 50));
		add(messageLabel);
		updateMessageLabel(box.getFile());
	}

	private DropBox createDropBox(Card.Callbacks callbacks)
	{	
		DropBox dropBox = new DropBox()
		{			
			// A dropped folder is accepted only if `validateLoc` passes, and acceptance also
			// refreshes the destination message. A rejected folder has already had its dialog
			// shown.
			public boolean accept(File file)
			{				
				if (validateLoc(file))
				{
					updateMessageLabel(file);
					return true;
				}
				return false;
			}
		};

		dropBox.setFile(new File("/Applications"));

		return dropBox;
	}

	private void updateSizeLabel()
	{
		// Builds a throwaway `Install` just to ask for its required space with the current
		// options.
		Install install = createInstall(box.getFile());
		String required = install.getRequiredDiskSpace();
		sizeLabel.setText(new StringBuffer("Installing Myth II ")
				.append(Installer.GAME_VERSION)
				.append(" requires ")
				.append(required)
				.append(" of space.")
				.toString());
		wrapLabelText(sizeLabel, 400);
	}

	private void updateMessageLabel(File file)
	{		
		messageLabel.setText(Installer.createDestinationMessage(file, "install Myth II"));
		wrapLabelText(messageLabel, 400);
	}
}
