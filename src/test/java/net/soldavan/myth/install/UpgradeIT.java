/*
 * Drives an upgrade of the install found in a fresh home and checks which old files it removes.
 * Before installing, three unsuitable folders are dropped on the DropBox. Each must raise its own
 * dialog and leave the found install selected. A click then switches Map Making Tools off, so only
 * the required placeholder should be written. tearDown unmounts the read-only folder before
 * deleting home, so the deletion does not reach into the mounted volume.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.SuccessCard;
import net.soldavan.myth.install.cards.UpdateDestinationCard;
import net.soldavan.myth.install.gui.DropBox;

import org.junit.After;
import org.junit.Test;

public class UpgradeIT {
    private File home;

    @After
    public void tearDown() throws Exception {
        unmount(new File(home, "read only"));
        delete(home);
    }

    @Test
    public void upgradesTheInstallFoundInHome() throws Exception {
        home = newHome();
        File myth = withTags(new File(home, "Games/Myth II"));
        write(new File(myth, "metaservers"), "old");
        write(new File(myth, "plugins/Patch 1.7 Templates"), "old");
        write(new File(myth, "Myth II 1.6/binary"), "old");
        write(new File(myth, "saved games/mine"), "kept");

        JFrame frame = start();
        next(frame);
        assertTrue(button(waitForCard(frame, SelectCard.class), "Upgrade existing").isSelected());
        next(frame);
        UpdateDestinationCard card = waitForCard(frame, UpdateDestinationCard.class);
        DropBox box = find(card, DropBox.class);
        // The box starts on the install found under home, before any folder is chosen by hand.
        assertEquals(myth, boxFile(box));
        assertEquals("Installing the Myth II 1.8.1 Beta update requires 1 MB of space. ", labelText(card, "requires"));

        File partial = withTags(new File(home, "partial"));
        // Deleting this one tag file turns the folder into a partial install, which gives the
        // first rejection.
        new File(partial, "tags/small install").delete();
        dropFolder(box, partial);
        assertEquals("The selected folder is not a full Myth II install.", closeDialog());
        // home itself is not a Myth II folder, although it contains one, so it is rejected as not
        // an existing install.
        dropFolder(box, home);
        assertEquals("You must select an existing Myth II folder.", closeDialog());
        dropFolder(box, mount(new File(home, "read only"), "ro"));
        assertEquals("Cannot install to selected directory - it is on a read-only volume.", closeDialog());
        // None of the three rejected drops may replace the box's folder.
        assertEquals(myth, boxFile(box));

        // The click turns the tools option off, so tools placeholder.txt must be absent at the
        // end.
        click(button(card, "Install Map Making Tools"));
        next(frame);
        waitForCard(frame, SuccessCard.class);

        assertFalse(new File(myth, "metaservers").exists());
        assertFalse(new File(myth, "plugins/Patch 1.7 Templates").exists());
        assertFalse(new File(myth, "Myth II 1.6").exists());
        // saved games is kept, while metaservers and the 1.6 and 1.7 leftovers are removed.
        assertTrue(new File(myth, "saved games/mine").exists());
        assertTrue(new File(myth, "required placeholder.txt").exists());
        assertFalse(new File(myth, "tools placeholder.txt").exists());
    }
}
