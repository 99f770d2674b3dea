/*
 * Checks both ways of choosing a folder on the update destination card: the Browse... button with
 * its file dialog, and a drop of a text/uri-list. Three tagged Myth II folders are made in a fresh
 * home. The one under Games is the existing install that findExistingInstall finds, and the other
 * two are picked in turn.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.UpdateDestinationCard;
import net.soldavan.myth.install.gui.DropBox;

import org.junit.After;
import org.junit.Test;

public class FolderPickIT {
    private File home;

    @After
    public void tearDown() {
        delete(home);
    }

    /** Picks folder in the AWT dialog that Browse... opens where zenity and Oracle's Java are not. */
    private static void pickInDialog(final File folder) throws Exception {
        // Polls on the event thread every 50 ms until a file dialog is showing. Setting its
        // directory and file and then hiding it stands in for the user's choice. There is no time
        // limit, so if no dialog ever appears, the test waits forever.
        while (!onEdt(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof FileDialog && w.isShowing()) {
                        FileDialog dialog = (FileDialog) w;
                        dialog.setDirectory(folder.getParent() + "/");
                        dialog.setFile(folder.getName());
                        dialog.setVisible(false);
                        return true;
                    }
                }
                return false;
            }
        })) {
            Thread.sleep(50);
        }
    }

    @Test
    public void browseAndDropPickTheFolder() throws Exception {
        home = newHome();
        withTags(new File(home, "Games/Myth II"));
        File browsed = withTags(new File(home, "browsed/Myth II"));
        File dropped = withTags(new File(home, "dropped/Myth II"));

        JFrame frame = start();
        next(frame);
        waitForCard(frame, SelectCard.class);
        next(frame);
        UpdateDestinationCard card = waitForCard(frame, UpdateDestinationCard.class);
        DropBox box = find(card, DropBox.class);

        click(button(box, "Browse..."));
        pickInDialog(browsed);
        // The choice reaches the box on the event thread, so the test polls until the box holds
        // the browsed folder.
        while (!browsed.equals(boxFile(box))) {
            Thread.sleep(50);
        }
        assertNotNull(labelText(card, "in the folder \"Myth II\""));

        // The list begins with a comment line and uses CRLF line ends, so FileDrop must skip the
        // '#' line and split on \r?\n to find the one file: URI.
        drop(box, new DataFlavor("text/uri-list;class=java.lang.String"), "# from a file manager\r\n" + dropped.toURI() + "\r\n");
        while (!dropped.equals(boxFile(box))) {
            Thread.sleep(50);
        }
    }
}
