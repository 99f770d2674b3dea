/*
 * Starts the installer once and checks its first screen: the frame title, the 620 by 418 panel,
 * the intro card, the resources the start must find, and the menu bar with its Back and Continue
 * buttons. One press of next then has to reach SelectCard, and only there is Back expected to be
 * enabled.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import net.soldavan.myth.install.cards.IntroCard;
import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.utils.ResourceManager;

import org.junit.Test;

public class InstallerStartIT {
    @Test
    public void startOpensTheWizardOnItsIntroduction() throws Exception {
        final JFrame frame = start();

        assertEquals(Installer.getName(), frame.getTitle());
        assertEquals(620, panel(frame).getWidth());
        assertEquals(418, panel(frame).getHeight());
        assertTrue(card(frame) instanceof IntroCard);
        assertEquals("mythinst", ResourceManager.getStringResource(ResourceManager.JNI_LIB));
        assertEquals(System.getProperty("user.name"), ResourceManager.getStringResource(ResourceManager.WHOAMI));
        assertNotNull(ResourceManager.get7zResource(ResourceManager.REQUIRED_ZIP));
        assertNotNull(ResourceManager.getSoundResource(ResourceManager.SUCCESS_SOUND));
        // Unlike the four resources above, which must be found, FOLDER_ICON is expected to be
        // absent, so hasResource has to answer false.
        assertFalse(ResourceManager.hasResource(ResourceManager.FOLDER_ICON));

        String menus = onEdt(new Callable<String>() {
            public String call() {
                JMenuBar bar = frame.getJMenuBar();
                // The three menus and both buttons are read inside one Callable, so one onEdt call
                // builds the whole string; getMenu(2) needs at least three menus in the bar.
                return bar.getMenu(0).getText() + " " + bar.getMenu(1).getText() + " " + bar.getMenu(2).getText()
                        + " " + backButton(frame).getText() + ":" + backButton(frame).isEnabled()
                        + " " + nextButton(frame).getText() + ":" + nextButton(frame).isEnabled();
            }
        });
        assertEquals("File Edit Window Go Back:false Continue:true", menus);

        next(frame);
        waitForCard(frame, SelectCard.class);
        assertTrue(onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return backButton(frame).isEnabled();
            }
        }));
    }
}
