package net.soldavan.myth.install.cards;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.Install;
import net.soldavan.myth.install.Installer;
import net.soldavan.myth.install.gui.DropBox;
import net.soldavan.myth.install.gui.InstallOptionsPanel;
import net.soldavan.myth.install.utils.ResourceManager;

/**
 * Destination step for updating an existing install. The tools are optional, controlled by the
 * installTools checkbox.
 */
public class UpdateDestinationCard extends Card
{
	private JLabel messageLabel;
	private JLabel sizeLabel;
	private JCheckBox installTools;
	private DropBox box;

	public UpdateDestinationCard(Card prevCard)
	{
		super(prevCard);
	}

	/* Create an update install based on currently specified
	 * parameters.
	 * */
	private Install createInstall(File dest)
	{
			// installTools is read at each call, so toggling it changes later Install objects. It
			// must be assigned before the first call.
			return new Install(Install.UPDATE_INSTALL, dest.getAbsolutePath(), installTools.isSelected() );
	}

	@Override
	public boolean validateNext()
	{
		File dest = box.getFile();

		// Fails silently here; the dialogs come from DropBox.accept.
		if (dest == null || !Install.isMyth2Folder(dest.getAbsolutePath()) ) {
			/* Invalid destination. */
			return false;
		}

		Install install = createInstall(dest);

		/* We have a valid destination.  Now see if we need
		 * to authenticate for rights.
		 */
		if (install.requiresElevatedPrivileges() ) {
			return Installer.authenticateInstall(getFrame() );
		} else {
			return true;
		}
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

		setLayout(null);
		/* The layout is done manually with fixed bounds. */

		Font font = new Font("Lucida Grande", Font.PLAIN, 13);
		JLabel label = new JLabel(new StringBuffer("Select the Myth II folder to be updated to version ").append(Installer.GAME_VERSION).append(".").toString() );

		label.setFont(font);
		label.setBounds( new Rectangle(9, 0, 400, 50) );
		add(label);

		this.box = DropBox.createDropBox(callbacks, new DropBox.Updater() {
			public void onAccept(File file) {
				updateMessageLabel(file);
			}
		});

		this.box.setBounds(new Rectangle(0, 62, 350, 48) );
		add(this.box);

		InstallOptionsPanel options = new InstallOptionsPanel();
		// The checkbox is taken even when the panel is not shown, so createInstall always has one
		// to read.
		installTools = options.getInstallToolsCheckBox();

		if (ResourceManager.hasResource(ResourceManager.TOOLS_ZIP)) {

			label = new JLabel("Select installation options:");
			label.setFont(font);
			label.setBounds( new Rectangle(9, 104, 400, 50) );
			add(label);

			options.setBounds( new Rectangle(39, 153, 325, 64) );
			add(options);

			// The size depends on the tools flag, so each toggle recomputes it.
			installTools.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					updateSizeLabel();
				}
			});
		} else {
			// Without the tools archive the tools are forced off, so both the size and the install
			// exclude them.
			installTools.setSelected(false);
		}

		sizeLabel = new JLabel();
		sizeLabel.setBounds( new Rectangle(9, 219, 415, 50) );

		add(sizeLabel);
		// Must run after box and installTools are set.
		updateSizeLabel();

		messageLabel = new JLabel();
		messageLabel.setFont(font);
		messageLabel.setBounds( new Rectangle(9, 259, 415, 50) );
		add(messageLabel);
		updateMessageLabel(this.box.getFile() );
	}

	/* Update the space needed label. */
	private void updateSizeLabel()
	{
		File dest = this.box.getFile();

		/* If there's no destination, use the temporary
		   * directory.
		 */
		if (dest == null) {
			// Falls back to the temporary directory so that a size can be shown before any folder
			// is chosen.
			String tmp = System.getProperty("java.io.tmpdir");
			dest = new File(tmp);
		}

		Install install = createInstall(dest);
		String required = install.getRequiredDiskSpace();
		sizeLabel.setText( new StringBuffer("Installing the Myth II 1.8.1 Beta update requires ")
                .append( required).append(" of space.")
		        .toString() );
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
			messageLabel.setText(Installer.createDestinationMessage(file, "update Myth II") );
			wrapLabelText(messageLabel, 400);
		}
	}
}
