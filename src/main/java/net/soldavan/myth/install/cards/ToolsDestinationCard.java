/*
 * Wizard step that picks the Myth II folder to receive the Map Making Tools and builds the tools
 * install that follows. install() lays out fixed-position labels around a DropBox that accepts
 * only a full Myth II folder on a writable volume. validateNext() rechecks the folder and asks for
 * elevated rights when the install needs them. getNextCard() hands a fresh Install to
 * ProgressCard.
 */
package net.soldavan.myth.install.cards;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JLabel;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.Install;
import net.soldavan.myth.install.Installer;
import net.soldavan.myth.install.gui.DropBox;
import net.soldavan.myth.install.utils.ResourceManager;

public class ToolsDestinationCard extends Card
{
	private JLabel messageLabel;
	private JLabel sizeLabel;
	private DropBox box;

	public ToolsDestinationCard(Card prevCard)
	{
		super(prevCard);
	}

	/* Create a map making tools install based on currently
	 * specified parameters.
	 */
	private Install createInstall(File dest)
	{
			// The third argument is the flag that UpdateDestinationCard fills from its
			// install-tools checkbox, fixed to true here since the tools are the whole install.
			return new Install(Install.TOOLS_INSTALL,
					  dest.getAbsolutePath(),
					  true);
	}

	@Override
	public boolean validateNext()
	{
		File dest = box.getFile();

		// Returning false here shows no message of its own.
		if (dest == null ||
		    !Install.isMyth2Folder(dest.getAbsolutePath())) {
			/* Invalid destination. */
			return false;
		}

		Install install = createInstall(dest);

		/* We have a valid destination.  Now see if we need
		 * to authenticate for rights.
		 */
		if (install.requiresElevatedPrivileges()) {
			// The result of the authentication prompt decides whether Next proceeds.
			return Installer.authenticateInstall(getFrame());
		}

		return true;
	}

	@Override
	public Card getNextCard()
	{
		File destination = box.getFile();

		if (destination != null) {
			return new ProgressCard(this, createInstall(destination) );
		} else {
			return null;
		}
	}

	@Override
	public void install(Callbacks callbacks)
	{
		callbacks.setInfoMessage("Select a Destination");
		callbacks.setNextButtonName("Install");

		// With a null layout, each child is placed only by its setBounds rectangle.
		setLayout(null);
		Font font = ResourceManager.getFont(Font.PLAIN, 13);
		JLabel label = new JLabel("Select the Myth II folder where to install the Map Making Tools.");
		label.setFont(font);
		label.setBounds(new Rectangle(9, 20, 400, 50) );
		add(label);

		this.box = DropBox.createDropBox(callbacks, new DropBox.Updater()
		{
			public void onAccept(File file)
			{
				updateMessageLabel(file);
			}
		});

		this.box.setBounds(new Rectangle(0, 102, 350, 48) );
		add(this.box);

		sizeLabel = new JLabel();
		sizeLabel.setBounds(new Rectangle(9, 159, 415, 50) );
		add(sizeLabel);
		// This must run after the box exists, since the size is computed from box.getFile().
		// Accepting another folder later refreshes the message label but not this size.
		updateSizeLabel();

		messageLabel = new JLabel();
		messageLabel.setFont(font);
		messageLabel.setBounds(new Rectangle(9, 199, 415, 50));
		add(messageLabel);
		updateMessageLabel(this.box.getFile());
	}

	/* Update the space needed label. */
	private void updateSizeLabel()
	{
		File dest = box.getFile();

		/* If there's no destination, use the temporary
		 * directory.
		 */
		if (dest == null) {
			// createInstall dereferences its argument, so the temporary directory supplies a path
			// for the estimate before any folder is chosen.
			String tmp = System.getProperty("java.io.tmpdir");

			dest = new File(tmp);
		}

		Install install = createInstall(dest);
		String required = install.getRequiredDiskSpace();
		sizeLabel.setText(new StringBuffer("Installing Map Making Tools update requires ")
		.append(required)
		.append(" of space.")
		.toString());

		wrapLabelText(sizeLabel, 400);
	}

	/* Update the message explaining what the proposed install
	 * will do.
	 */
	private void updateMessageLabel(File file)
	{
		if (file == null) {
			/* No destination selected; clear the message. */
			messageLabel.setText("");
		} else {
			messageLabel.setText(Installer.createDestinationMessage(file, "install Myth II Map Making Tools"));
			wrapLabelText(messageLabel, 400);
		}
	}

}
