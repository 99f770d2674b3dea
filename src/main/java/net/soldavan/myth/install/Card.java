/*
 * An abstract wizard page panel. Each page remembers the page it came from and names the page
 * after it through getNextCard. install hands the page Callbacks so it can drive the next button,
 * the info text and window closing. wrapLabelText rewrites a label's text as HTML with line breaks
 * so it fits a width.
 */
package net.soldavan.myth.install;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class Card extends JPanel {
   private Card prevCard;

   public Card(Card prevCard) {
      this.prevCard = prevCard;
      setLayout(new BorderLayout());
      setOpaque(false);
   }

   public Card getPrevCard() {
      return prevCard;
   }

   /**
    * The default never blocks advancing; pages override it to hold the user on an unfinished page.
    */
   public boolean validateNext() {
      return true;
   }

   public Dimension getPreferredSize() {
      return new Dimension(418, 331);
   }

   public abstract Card getNextCard();
   
   public abstract void install(Callbacks callbacks);

   /**
    * Climbs the parent chain and returns null when the panel is not inside a Frame.
    */
   public Frame getFrame() {
      Component c = this;
      while ((c != null) && (!(c instanceof Frame)))
         c = c.getParent();
      return (Frame)c;
   }

   protected void wrapLabelText(JLabel label, int width) {
      String origText = label.getText();
      FontMetrics fm = label.getFontMetrics(label.getFont());
      String[] words = origText.split(" ");
      StringBuffer temp = new StringBuffer();
      StringBuffer newText = new StringBuffer("<html>");
      for (int i = 0; i < words.length; i++) {
         String word = new StringBuffer(words[i]).append(" ").toString();
         temp.append(word);
         // Each word is measured together with its trailing space. With width 100, a line whose
         // words total 103 pixels including that space breaks before the last word.
         int len = SwingUtilities.computeStringWidth(fm, temp.toString());
         if (len > width && i > 0) {
            // The word that overflowed starts the next line's running width. The first word
            // gets no break before it.
            temp = new StringBuffer(word);
            newText.append("<br>");
         }
         newText.append(word);
      }
      newText.append("</html>");
      label.setText(newText.toString());
   }

   public static interface Callbacks {

      public void setNextButtonName(String name);

      public void setNextButtonEnabled(boolean enabled);

      public void setNextButtonSelected(boolean selected);

      public void setInfoMessage(String message);

      public void setCloseOperationEnabled(boolean enabled);

      public void next();
   }
}
