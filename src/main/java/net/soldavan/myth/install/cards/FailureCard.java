/*
 * Final card shown after a failed install. A warning image, a bold heading and a wrapped
 * explanation are stacked vertically and centred. When the card is shown, the next button is
 * renamed Close, and the card has no following card.
 */
package net.soldavan.myth.install.cards;

import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.utils.ResourceManager;

public class FailureCard extends Card 
{
	public FailureCard(Card prevCard)
	{
		super(prevCard);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		Image failureImage = ResourceManager.getImageResource(ResourceManager.WARNING_IMAGE);
		JLabel icon = new JLabel(new ImageIcon(failureImage));
		// Each component is centred horizontally in the vertical BoxLayout.
		icon.setAlignmentX(CENTER_ALIGNMENT);
		// The empty border gives 34 pixels above the icon and 12 below it.
		icon.setBorder(BorderFactory.createEmptyBorder(34, 0, 12, 0));
		add(icon);

		JLabel label = new JLabel("Install Failed");
		label.setFont(ResourceManager.getFont(Font.BOLD, 24));
		label.setAlignmentX(CENTER_ALIGNMENT);
		add(label);

		label = new JLabel("The software could not be installed. You may wish to retry the installation using different options.");
		// The text is wrapped to a width of 350 pixels.
		wrapLabelText(label, 350);
		label.setAlignmentX(CENTER_ALIGNMENT);
		label.setFont(ResourceManager.getFont(Font.PLAIN, 13));
		// The 28-pixel top gap separates the text from the heading.
		label.setBorder(BorderFactory.createEmptyBorder(28, 40, 0, 0));
		add(label);
	}

	public Card getNextCard()
	{
		// Null means no card comes after this one.
		return null;
	}
	
	public void install(Callbacks callbacks)
	{
		callbacks.setInfoMessage("Installation had errors");
		callbacks.setNextButtonName("Close");
	}
}
