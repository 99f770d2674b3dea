/*
 * Final wizard card shown after a successful install. It lays out an image and two centred lines
 * of text, relabels the Next button as Close, and schedules the success sound to play on the event
 * thread after install() returns.
 */
package net.soldavan.myth.install.cards;

import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.utils.ResourceManager;
import net.soldavan.myth.install.utils.swingx.SoundFile;

public class SuccessCard extends Card implements Runnable
{
	public SuccessCard()
	{
		super(null);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS) );

		Image successImage = ResourceManager.getImageResource(ResourceManager.SUCCESS_IMAGE);
		JLabel icon = new JLabel(new ImageIcon(successImage) );
		// Each child is centred horizontally in the vertical box.
		icon.setAlignmentX(CENTER_ALIGNMENT);
		// The empty border gives 34 pixels above the image and 12 below, separating it from the
		// heading.
		icon.setBorder(BorderFactory.createEmptyBorder(34, 0, 12, 0) );
		add(icon);

		JLabel label = new JLabel("Install Succeeded");
		label.setFont(ResourceManager.getFont(Font.BOLD, 24) );
		label.setAlignmentX(CENTER_ALIGNMENT);
		add(label);

		label = new JLabel("The software was sucessfully installed.");
		label.setAlignmentX(CENTER_ALIGNMENT);
		label.setFont(ResourceManager.getFont(Font.PLAIN, 13) );
		label.setBorder(BorderFactory.createEmptyBorder(28, 0, 0, 0) );
		add(label);
	}

	@Override
	public Card getNextCard()
	{
		// No card follows this one.
		return null;
	}

	/* Plays the success sound. */
	@Override
	public void run()
	{
		// The sound is fetched each time run() is called rather than cached.
		SoundFile successSound = ResourceManager.getSoundResource(ResourceManager.SUCCESS_SOUND);
		successSound.play();
	}

	@Override
	public void install(Callbacks callbacks)
	{
		callbacks.setInfoMessage("Installation completed successfully");
		callbacks.setNextButtonName("Close");
		callbacks.setNextButtonSelected(true);

		/* Play the sound later on the event thread. */
		SwingUtilities.invokeLater(this);
	}
}
