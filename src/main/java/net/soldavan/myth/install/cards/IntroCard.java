/*
 * First card. It shows the welcome image, sets the info message to the installer's name and always
 * leads to `SelectCard`. It has no previous card.
 */
package net.soldavan.myth.install.cards;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.Installer;
import net.soldavan.myth.install.utils.ResourceManager;

public class IntroCard extends Card 
{
	public IntroCard()
	{
		super(null);
		Image welcomeImage = ResourceManager.getImageResource(ResourceManager.WELCOME_IMAGE);
		add(new JLabel(new ImageIcon(welcomeImage)));
	}

	public void install(Callbacks callbacks)
	{
		callbacks.setInfoMessage("Welcome to the " + Installer.getName());
	}

	public Card getNextCard()
	{
		return new SelectCard(this);
	}
}
