/*
 * Draws the installer window as a wizard: a background image, a heading message, a sidebar of step
 * labels with dots, a framed content area, and Go Back and Continue buttons, all at fixed pixel
 * positions. Each step is a Card. Moving forward calls the card's install method with this panel
 * as its callbacks, so the card can fill the content area, set the heading and adjust the Continue
 * button. cardIndex picks the highlighted sidebar step, and two maps remember each visited card's
 * step number and heading so Go Back can restore both. A null next or previous card ends the
 * program.
 */
package net.soldavan.myth.install.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.utils.ResourceManager;
import net.soldavan.myth.install.utils.reflect.OSXAdapter;

public class InstallerPanel extends JPanel implements Card.Callbacks, ActionListener
{
    private ImageIcon background;
    private ImageIcon blueDot;
    private ImageIcon grayDot;
    private ImageIcon grayDotDisabled;
    private Image preRenderedImage;
    private Font infoMessageFont, sideBarFont, sideBarFontDisabled;
    private String infoMessage;
    private JPanel content;    
    private JButton nextButton, prevButton;
    /**
     * Zero-based position of the current step in sidebarLabels; it advances after each successful
     * Continue and is reloaded from cardIndices on Go Back.
     */
    private int cardIndex;
    private Card card;
    private String[] sidebarLabels;
    private ImageIcon[] dots;
    /**
     * Step number for each card shown so far, so that returning to a card restores its sidebar
     * position.
     */
    private Map<Card, Integer> cardIndices;
    private Map<Card, String> cardInfoMessages;
    /**
     * When false, window close requests are ignored; the quit state passed to OSXAdapter is kept
     * in step with this flag.
     */
    private boolean closeOperationEnabled;

    public InstallerPanel()
    {
        setOpaque(false);
        // With no layout manager, the content panel and the buttons are placed by the absolute
        // bounds set on each of them.
        setLayout(null);

        add(content = new JPanel() {
                public void paint(Graphics g)
                {
                    // Fills the content area with 50% translucent white before its children paint,
                    // so the background image shows through faintly.
                    g.setColor(new Color(1f, 1f, 1f, 0.5f));
                    g.fillRect(0, 0, 418, 331);
                    super.paint(g);
                }
            });
        content.setOpaque(false);
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        content.setBounds(181, 37, 418, 331);
        content.setPreferredSize(new Dimension(418, 331));
        content.setLayout(new BorderLayout());

        addButtons();
        
        infoMessageFont = ResourceManager.getFont(Font.BOLD, 14);
        sideBarFont = ResourceManager.getFont(Font.BOLD, 13);
        sideBarFontDisabled = ResourceManager.getFont(Font.PLAIN, 13);
        background = new ImageIcon(ResourceManager.getImageResource(ResourceManager.INSTALLER_BACKGROUND));
        blueDot = new ImageIcon(ResourceManager.getImageResource(ResourceManager.BLUE_DOT_IMAGE));
        grayDot = new ImageIcon(ResourceManager.getImageResource(ResourceManager.GRAY_DOT_IMAGE));
        grayDotDisabled = new ImageIcon(ResourceManager.getImageResource(ResourceManager.GRAY_DOT_DISABLED_IMAGE));

        ArrayList<String> sidebarLabelsList = new ArrayList<String>();
        sidebarLabelsList.add("Introduction");
        sidebarLabelsList.add("Installation Type");
        sidebarLabelsList.add("Destination Select");
        sidebarLabelsList.add("Installation");
        sidebarLabelsList.add("Summary");
        sidebarLabels = sidebarLabelsList.toArray(new String[0]);

        // Every step starts with the disabled gray dot; paint swaps in the normal gray dot once
        // that step has been the current one.
        dots = new ImageIcon[sidebarLabels.length];
        for (int i=0; i<dots.length; i++)
            dots[i] = grayDotDisabled;

        cardIndices = new HashMap<Card, Integer>();
        cardInfoMessages = new HashMap<Card, String>();

        closeOperationEnabled = true;
    }

    /**
     * Paints the whole 620x418 panel once into an offscreen image that uses the screen's color
     * model; the next paint call draws that image instead of drawing live.
     */
    public void preRender()
    {
        ColorModel dstColorModel = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getColorModel();
        WritableRaster dstRaster = dstColorModel.createCompatibleWritableRaster(620, 418);
        BufferedImage dstImage = new BufferedImage(dstColorModel, dstRaster, dstColorModel.isAlphaPremultiplied(), null);
        
        // preRenderedImage is still null at this point, so this call takes the live drawing path;
        // the field is assigned only afterwards.
        paint(dstImage.getGraphics());
        preRenderedImage = dstImage;
    }

    /**
     * Shows a card. install is true when moving forward, so the card sets itself up from scratch,
     * and false on Go Back, so the card's stored heading is restored instead.
     */
    public void setCard(Card card, boolean install)
    {
        this.card = card;
        if (card == null)
        {
            System.exit(0);
        }
        else
        {
            // Only the first card shown is recorded here; handleClick records later cards after it
            // advances cardIndex.
            if (cardIndex == 0)
                cardIndices.put(card, new Integer(0));

            // Defaults are reset before install so that the card's callback calls can override the
            // button name, its state and the close behavior.
            setDefaults();

            if (install)
            {
                card.install(this);
                // Stores the heading as it stands after install for later Go Back visits; if the
                // card set none, this is the previous card's heading.
                cardInfoMessages.put(card, infoMessage);
            }
            else
            {
                String message = cardInfoMessages.get(card);
                if (message != null)
                    infoMessage = message;
            }

            setContent(card);

            // Go Back is enabled only when the card has a predecessor.
            prevButton.setEnabled(card.getPrevCard() != null);
        }
    }

    //
    // JPanel
    //

    public Dimension getPreferredSize()
    {
        return new Dimension(620, 418);
    }

    public void paint(Graphics g)
    {
        if (preRenderedImage == null)
        {
            g.setColor(Color.BLACK);
            background.paintIcon(null, g, 0, 0);

            if (infoMessage != null)
            {
                g.setFont(infoMessageFont);
                g.drawString(infoMessage, 183, 25);
            }

            g.setFont(sideBarFont);
            g.translate(23, 63);
            int yBase = 9, yDotBase = 0;
            // Rows are 25 pixels apart in a space translated to (23, 63); for example, step 2 has
            // its dot at y 50 and its label baseline at y 59.
            for (int i=0; i<sidebarLabels.length; i++)
            {
                ImageIcon icon = dots[i];
                // Reaching the current step permanently upgrades its stored dot to normal gray, so
                // visited steps stay undimmed after the user moves on, while the current step is
                // drawn blue.
                if (i == cardIndex)
                {
                    dots[i] = grayDot;
                    icon = blueDot;
                }

                icon.paintIcon(null, g, 0, yDotBase + (25 * i));
                // Once a step that has never been current is reached, the gray color and plain
                // font stay set for the rest of the loop, so every later label is dimmed too.
                if (icon == grayDotDisabled)
                {
                    g.setColor(Color.GRAY);
                    g.setFont(sideBarFontDisabled);
                }
                g.drawString(sidebarLabels[i], 15, yBase + (25*i));
            }
            g.translate(-23, -63);
            
            super.paint(g);
        }
        else
        {
            // The pre-rendered image is used once: it is dropped right away, and repaint schedules
            // a live paint.
            g.drawImage(preRenderedImage, 0, 0, null);
            preRenderedImage = null;
            repaint();
        }
    }

    //
    // Buttons
    //

    private void addButtons()
    {
        int dx = 0;

        prevButton = new JButton("Go Back");
        prevButton.addActionListener(this);
        prevButton.setFocusable(false);
        prevButton.setBounds(407+dx, 378, 100, 29);
        prevButton.setOpaque(false);
        add(prevButton);

        nextButton = new JButton("Continue");        
        nextButton.addActionListener(this);
        nextButton.setFocusable(false);
        nextButton.setBounds(507+dx, 378, 100, 29);
        nextButton.setOpaque(false);
        add(nextButton);
    }

    //
    // InstallerPanel - Card.Callbacks implementation
    //
    
    public void setContent(JComponent c)
    {
        // Replaces whatever the content area held; revalidate makes its BorderLayout lay out the
        // new component.
        content.removeAll();
        content.add(c);
        content.revalidate();
    }

    private void setDefaults()
    {
        setNextButtonName("Continue");
        setNextButtonEnabled(true);
        setNextButtonSelected(false);
        setCloseOperationEnabled(true);
    }

    public void setNextButtonName(String name)
    {
        nextButton.setText(name);
    }

    public void setNextButtonEnabled(boolean enabled)
    {
        nextButton.setEnabled(enabled);
    }

    public void setCloseOperationEnabled(boolean enabled)
    {
        closeOperationEnabled = enabled;

        OSXAdapter.setQuitEnabled(enabled);
    }

    public void handleCloseEvent(WindowEvent event)
    {
        if (closeOperationEnabled)
            System.exit(0);
    }

    public boolean handleAboutEvent()
    {
        AboutBox box = AboutBox.getInstance();
        box.setVisible(true);
        box.toFront();        
        return true;
    }

    public void setInfoMessage(String message)
    {
        infoMessage  = message;
        repaint();
    }

    /**
     * Acts like a Continue click made from another thread. invokeAndWait runs the click on the
     * event dispatch thread and blocks until it finishes, so this method must not be called from
     * that thread, where invokeAndWait throws. Failures are only printed.
     */
    public void next()
    {
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    handleClick(nextButton);
                }
            });
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    public void setNextButtonSelected(boolean selected)
    {
        // The root pane is null until the panel is inside a window; in that case the
        // default-button request is dropped.
        JRootPane pane = getRootPane();
        if (pane != null)
            pane.setDefaultButton(selected ? nextButton : null);
    }

    //
    // ActionListener
    //

    private void handleClick(JButton button)
    {
        if (button == prevButton)
        {         
            // setCard runs first, so card already refers to the previous card when its step number
            // is looked up.
            setCard(card.getPrevCard(), false);           
            cardIndex = cardIndices.get(card).intValue();
        }
        else if (button == nextButton)
        {
            boolean valid = false;
            try
            {
                // A card that throws while validating counts as invalid, so the wizard stays on
                // the current step after showing the error dialog.
                valid = card.validateNext();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(card.getFrame(), "Something went wrong. Please close this installer and try again.");
            }

            if (valid)
            {
                try
                {
                    setCard(card.getNextCard(), true);
                    // The step number advances only if setCard returned normally; if the next card
                    // throws during install, cardIndex keeps its old value.
                    cardIndex++;
                    cardIndices.put(card, new Integer(cardIndex));
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(card.getFrame(), "Something went wrong. Please close this installer and try again.");
                }
            }
        }               
        
        repaint();
    }

    public void actionPerformed(ActionEvent e)
    {
        // The two buttons are the only components that register this listener here, so the event
        // source is cast to JButton.
        handleClick((JButton)e.getSource());
    }
}
