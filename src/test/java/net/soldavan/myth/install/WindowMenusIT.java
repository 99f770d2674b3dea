/*
 * Checks the wizard's menus: the layout and state of their items, the Window menu's tick and
 * Minimize, the About box with its own menu bar, and Close. ExitTrap records the exit status. A
 * Close clicked while the install runs must not exit, and Ctrl+W after the install has finished
 * must exit with 0. tearDown removes the security manager that ExitTrap sets and deletes the
 * temporary home.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.SuccessCard;
import net.soldavan.myth.install.cards.UpdateDestinationCard;
import net.soldavan.myth.install.gui.AboutBox;

import org.junit.After;
import org.junit.Test;

public class WindowMenusIT {
    private File home;

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        delete(home);
    }

    /**
     * Turns each menu into one line of the form 'Name: item item', with (off) after a disabled
     * item and (ticked) after a selected one; null entries, which JMenu.getItem returns for
     * separators, are skipped.
     */
    private static String describe(final JMenuBar bar) throws Exception {
        return onEdt(new Callable<String>() {
            public String call() {
                StringBuffer sb = new StringBuffer();
                for (int m = 0; m < bar.getMenuCount(); m++) {
                    JMenu menu = bar.getMenu(m);
                    sb.append(menu.getText()).append(":");
                    for (int i = 0; i < menu.getItemCount(); i++) {
                        JMenuItem item = menu.getItem(i);
                        if (item != null) {
                            sb.append(" ").append(item.getText()).append(item.isEnabled() ? "" : "(off)");
                            sb.append(item.isSelected() ? "(ticked)" : "");
                        }
                    }
                    sb.append("\n");
                }
                return sb.toString();
            }
        });
    }

    @Test
    public void menusMinimizeAboutAndCloseExceptWhileInstalling() throws Exception {
        home = newHome();
        withTags(new File(home, "Games/Myth II"));
        final JFrame frame = start();
        final JMenuBar bar = frame.getJMenuBar();
        // Cut, Copy, Paste and Zoom must be disabled, and the frame's own entry in the Window menu
        // must be ticked.
        assertEquals("File: Close\nEdit: Cut(off) Copy(off) Paste(off)\nWindow: Minimize Zoom(off) "
                + Installer.getName() + "(ticked)\n", describe(bar));

        // Item 3 of the Window menu is the frame's own checkbox; clicking it while it is already
        // ticked must leave it ticked.
        click(bar.getMenu(2).getItem(3));
        Thread.sleep(300);
        assertTrue(((JCheckBoxMenuItem) bar.getMenu(2).getItem(3)).isSelected());
        click(bar.getMenu(2).getItem(0));
        // Polls until Minimize has iconified the frame; there is no time limit, so a Minimize that
        // never takes effect hangs the test.
        while (frame.getExtendedState() != Frame.ICONIFIED) {
            Thread.sleep(50);
        }

        assertTrue(onEdt(new Callable<Boolean>() {
            public Boolean call() {
                // handleAboutEvent must return true and show the single AboutBox, whose last menu
                // must end with the installer's name.
                return panel(frame).handleAboutEvent();
            }
        }));
        AboutBox about = AboutBox.getInstance();
        assertTrue(about.isShowing());
        assertTrue(describe(about.getJMenuBar()).endsWith(Installer.getName() + "\n"));

        ExitTrap trap = ExitTrap.install();
        next(frame);
        waitForCard(frame, SelectCard.class);
        next(frame);
        waitForCard(frame, UpdateDestinationCard.class);
        // Next and then Close are clicked back to back inside the one Runnable passed to later, so
        // Close comes while the install runs; the null status after SuccessCard shows that this
        // Close did not exit.
        later(new Runnable() {
            public void run() {
                nextButton(frame).doClick();
                bar.getMenu(0).getItem(0).doClick();
            }
        });
        waitForCard(frame, SuccessCard.class);
        assertNull(trap.status);

        onEdt(new Callable<Void>() {
            public Void call() {
                // The frame is restored, brought to the front and given focus so that the Ctrl+W
                // sent by Robot reaches it.
                about.setVisible(false);
                frame.setExtendedState(Frame.NORMAL);
                frame.toFront();
                frame.requestFocus();
                return null;
            }
        });
        // Waits without limit for focus, because Robot sends its keys to whichever window has
        // focus.
        while (!frame.isFocused()) {
            Thread.sleep(50);
        }
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_W);
        robot.keyRelease(KeyEvent.VK_W);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        // After the install, Ctrl+W has to end the program with status 0.
        assertEquals(Integer.valueOf(0), trap.waitForExit());
    }
}
