package net.soldavan.myth.install.gui;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.soldavan.myth.install.Installer;
import net.soldavan.myth.install.utils.ResourceManager;

public class AboutBox extends JFrame
{
	/**
	 * Created lazily by getInstance() and kept for the life of the program.
	 */
	private static AboutBox instance;

	private AboutBox()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout( panel, BoxLayout.Y_AXIS) );

		ImageIcon icon = new ImageIcon (
		ResourceManager.getImageResource(ResourceManager.ICON_IMAGE));
		JLabel label = new JLabel(icon);
		label.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(label);

		label = new JLabel("Myth II 1.8.1 Beta Installer");
		label.setAlignmentX(CENTER_ALIGNMENT);
		label.setFont( ResourceManager.getFont(Font.BOLD, 14) );
		label.setBorder( BorderFactory.createEmptyBorder(13, 0, 0, 0) );
		panel.add(label);

		label = new JLabel("Version 1.8.1 Beta");
		label.setAlignmentX(CENTER_ALIGNMENT);
		label.setFont( ResourceManager.getFont(Font.PLAIN, 10) );
		label.setBorder( BorderFactory.createEmptyBorder(9, 0, 0, 0) );
		panel.add(label);

		label = new JLabel(Installer.getCopyright() );
		label.setAlignmentX(CENTER_ALIGNMENT);
		label.setFont( ResourceManager.getFont(Font.PLAIN, 10) );
		label.setBorder( BorderFactory.createEmptyBorder(8, 0, 11, 0) );
		panel.add(label);

		// CenterLayout requires exactly one child, which is why all the labels sit in one panel.
		getContentPane().setLayout(new CenterLayout() );
		getContentPane().add(panel);

		setSize(284, 186);
		setResizable(false);
		setLocationRelativeTo(null);
		setJMenuBar(Installer.createJMenuBar(this, true) );
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two windows.
	 */
	public static synchronized AboutBox getInstance()
	{

		if (instance == null) {
			instance = new AboutBox();
		}

		return instance;
	}
}
