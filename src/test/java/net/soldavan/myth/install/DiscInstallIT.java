/*
 * Runs a full install from a fake disc into a folder dropped on the destination card. On the way
 * it checks that a folder that already holds Myth II is refused, that a read-only volume is
 * refused, and that a missing disc keeps Continue from moving on until the disc is put back. The
 * disc is made before each test and removed after it.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.InstallDestinationCard;
import net.soldavan.myth.install.cards.ProgressCard;
import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.SuccessCard;
import net.soldavan.myth.install.gui.DropBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DiscInstallIT {
    private File temp;

    @Before
    public void setUp() throws Exception {
        temp = tempFolder();
        insertDisc();
    }

    @After
    public void tearDown() throws Exception {
        // Both tmpfs mounts are undone before the temp folder is deleted, so their mount points
        // can be removed with it. unmount ignores umount's status, so this also runs cleanly when
        // the test stopped before mounting.
        unmount(new File(temp, "read only"));
        unmount(new File(temp, "Games Volume"));
        delete(temp);
        ejectDisc();
    }

    /**
     * Gives the permissions in the nine-letter form, such as rwxr-xr-x, so they can be compared
     * with a string.
     */
    private static String mode(File file) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    }

    @Test
    public void installsFromDiscIntoTheChosenFolder() throws Exception {
        JFrame frame = start();
        next(frame);
        waitForCard(frame, SelectCard.class);
        next(frame);
        InstallDestinationCard card = waitForCard(frame, InstallDestinationCard.class);
        assertEquals("Installing Myth II 1.8.1 Beta requires 1 MB of space. ", labelText(card, "requires"));
        assertEquals("Install", nextButton(frame).getText());
        DropBox box = find(card, DropBox.class);

        File taken = new File(temp, "taken");
        new File(taken, "Myth II").mkdirs();
        dropFolder(box, taken);
        assertEquals("A \"Myth II\" folder already exists at that location.", closeDialog());

        // A tmpfs mounted with the ro option gives a read-only volume; mount needs the rights to
        // run the mount command.
        File readOnly = mount(new File(temp, "read only"), "ro");
        dropFolder(box, readOnly);
        assertEquals("Cannot install to selected directory - it is on a read-only volume.", closeDialog());
        // The box still holds /Applications, so neither refused drop changed its folder.
        assertEquals(new File("/Applications"), boxFile(box));

        File games = new File(mount(new File(temp, "Games Volume"), "rw"), "Games");
        games.mkdir();
        dropFolder(box, games);
        // The drop is handled on the event thread after dropFolder returns, so the test polls
        // until the box shows the folder.
        while (!games.equals(boxFile(box))) {
            Thread.sleep(50);
        }
        assertEquals("You have chosen to install Myth II in the folder \"Games\" on the volume \"Games Volume\". ",
                labelText(card, "You have chosen"));

        // With the disc removed, Continue must bring up the re-insert message. The sleep gives any
        // card change time to happen before the check that the destination card is still showing.
        ejectDisc();
        next(frame);
        assertEquals("Please re-insert the Myth II CD and do not remove it\nuntil the install has finished.", closeDialog());
        Thread.sleep(300);
        assertSame(card, card(frame));

        insertDisc();
        next(frame);
        waitForCard(frame, ProgressCard.class);
        waitForCard(frame, SuccessCard.class);

        File myth = new File(games, "Myth II");
        // Each tag file must hold the text that withTags wrote on the disc ("tag " and its name),
        // which shows the files were copied from the disc.
        for (String name : TAG_FILE_NAMES) {
            assertEquals("tag " + name, new String(Files.readAllBytes(new File(myth, "tags/" + name).toPath()), "UTF-8"));
        }
        File required = new File(myth, "required placeholder.txt");
        assertEquals("Placeholder for the files of required.zip.7z.\n", new String(Files.readAllBytes(required.toPath()), "UTF-8"));
        assertTrue(new File(myth, "tools placeholder.txt").exists());
        assertFalse(new File(myth, "ppcapp placeholder.txt").exists());
        // The install folder, its tags folder and a copied file must be open to all users, and the
        // copied file must be owned by the user running the test.
        assertEquals("rwxrwxrwx", mode(myth));
        assertEquals("rwxrwxrwx", mode(new File(myth, "tags")));
        assertEquals("rwxrwxrwx", mode(required));
        assertEquals(System.getProperty("user.name"), Files.getOwner(required.toPath()).getName());
    }
}
