/*
 * Makes one file in a found Myth II install immutable with chattr +i, so the install cannot be
 * written directly. It then walks the wizard through an upgrade to SuccessCard and checks that
 * both placeholder files arrived. It also builds a tools install's operations and expects
 * InstallHelper to run them through an AuthProcess that exits with 0. tearDown must clear the
 * immutable flag before deleting home, or the locked file would stay.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.SuccessCard;
import net.soldavan.myth.install.cards.UpdateDestinationCard;
import net.soldavan.myth.install.utils.AuthProcess;

import org.junit.After;
import org.junit.Test;

public class PrivilegedInstallIT {
    private File home;
    private File locked;

    @After
    public void tearDown() throws Exception {
        run("chattr", "-i", locked.getPath());
        delete(home);
    }

    @Test
    public void unwritableInstallIsUpgradedThroughTheAuthorizedHelper() throws Exception {
        home = newHome();
        File myth = withTags(new File(home, "Games/Myth II"));
        locked = new File(myth, "saved games/locked");
        write(locked, "not writable, even for root");
        // An exit status of 0 means chattr locked the file; the requiresElevatedPrivileges check
        // below depends on that lock.
        assertEquals(0, run("chattr", "+i", locked.getPath()));

        JFrame frame = start();
        assertTrue(new Install(Install.UPDATE_INSTALL, myth.getPath(), true).requiresElevatedPrivileges());
        next(frame);
        waitForCard(frame, SelectCard.class);
        next(frame);
        waitForCard(frame, UpdateDestinationCard.class);
        next(frame);
        // Reaching SuccessCard and finding both placeholders shows the update ran with the locked
        // file still in the folder.
        waitForCard(frame, SuccessCard.class);
        assertTrue(new File(myth, "required placeholder.txt").exists());
        assertTrue(new File(myth, "tools placeholder.txt").exists());

        List<Operation> ops = new Install(Install.TOOLS_INSTALL, myth.getPath(), true).getInstallOperations();
        Process helper = InstallHelper.createProcess(ops);
        assertTrue(helper instanceof AuthProcess);
        assertEquals(0, helper.waitFor());
        helper.destroy();
    }
}
