/*
 * Offers the install-mode choice as a group of radio buttons, then routes to the matching
 * destination card when Next is pressed. install() builds the buttons and preselects the CD option
 * only when a disc is detected. validateNext() checks for a disc if that option is chosen, and
 * getNextCard() passes the located disc path on to the CD install card. The tools-only button
 * exists only when the tools archive is bundled, so code that reads it checks for null.
 */
package net.soldavan.myth.install.cards;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.gui.FolderChooser;
import net.soldavan.myth.install.utils.DiscLocator;
import net.soldavan.myth.install.utils.ResourceManager;

/*
 * This card asks for the install mode.  It offers a choice of a
 * fresh installation from CD, updating an existing Myth II
 * installation, or, if the tools are bundled, installing just the
 * Map Making Tools.
 */

public class SelectCard extends Card
{
	/* Radiobuttons for installation mode.  cdInstall is selected
	 * by default when a disc is found.
	 */
	private JRadioButton cdInstall;
	/**
	 * Stays null unless install() found the tools archive; getNextCard() guards against that.
	 */
	private JRadioButton toolsOnly;
	/* CD path.  Set once a Myth II disc has been located. */
	private File cdPath;

	public SelectCard(Card prevCard)
	{
		super(prevCard);
	}

	/**
	 * Asks a DiscLocator, seeded with the current cdPath, whether a disc is present; on success it
	 * replaces cdPath with the located disc so getNextCard() hands that location onward.
	 */
	private boolean validateDiscInternal()
	{
		DiscLocator locator = new DiscLocator(cdPath);

		if (locator.hasDisc()) {
			cdPath = locator.getDiscFile();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the user picked a folder that passes DiscLocator.validateDisc, with cdPath
	 * then set. It returns an error text when the folder fails, and an empty string when the
	 * chooser was cancelled or OK was pressed.
	 */
	private String selectDiscLinux()
	{
		int index = JOptionPane.showOptionDialog(getFrame(), "Please "
					   +"insert a Myth II CD.", null,
					   JOptionPane.YES_NO_OPTION,
					   JOptionPane.INFORMATION_MESSAGE,
					   null,
					   new Object[] {
						   "Select Disc Location...",
						   "OK"
					   }, "OK");

		if (index == 0) {
			FolderChooser chooser = new FolderChooser();
			String folder =
			chooser.chooseFolder(getFrame(), "/");

			if (folder == null) {
				return "";
			}

			File folderFile = new File(folder);

			if (DiscLocator.validateDisc(folderFile)) {
				cdPath = folderFile;
				return null;
			} else {
				return "This does not appear to be a Myth II CD.";
			}
		}

		return "";
	}

	private boolean validateDisc()
	{
		String errorMessage = "Please insert a Myth II CD.";

		if (validateDiscInternal()) {
			errorMessage = null;
		}

		if (errorMessage != null && !errorMessage.isEmpty()) {
			JOptionPane.showMessageDialog(getFrame(), errorMessage);
		}

		if (errorMessage == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean validateNext()
	{
		if (cdInstall.isSelected()) {
			return validateDisc();
		}

		return true;
	}

	@Override
	public Card getNextCard()
	{

		if (cdInstall.isSelected()) {
			return new InstallDestinationCard(this, cdPath);
		} else if (toolsOnly != null && toolsOnly.isSelected()) {
			return new ToolsDestinationCard(this);
		} else {
			return new UpdateDestinationCard(this);
		}
	}

	@Override
	public void install(Callbacks callbacks)
	{
		DiscLocator locator = new DiscLocator();
		boolean cdInstallDefault = locator.hasDisc();

		cdInstall = new JRadioButton("Install Myth II 1.8.1 Beta"
		+" From CD", cdInstallDefault);
		cdInstall.setOpaque(false);

		JRadioButton update = new JRadioButton("Upgrade existing "
				   +"Myth II installation to version 1.8.1 "
				   +"Beta", !cdInstallDefault);
		update.setOpaque(false);

		ButtonGroup group = new ButtonGroup();
		group.add(cdInstall);
		group.add(update);
		add(cdInstall);
		add(update);

		if (ResourceManager.hasResource(ResourceManager.TOOLS_ZIP)) {
			toolsOnly = new JRadioButton("Install Myth II Map"
							   +" Making Tools Only",
							   false);
			toolsOnly.setOpaque(false);
			group.add(toolsOnly);
			add(toolsOnly);
		}

		// Three rows, one per possible button; with only two buttons the last row stays empty.
		setLayout(new GridLayout(3, 1));
	}
}
