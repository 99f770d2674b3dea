/*
 * Copies the bundled resources into a fresh home, damages the required archive, and checks that
 * the install fails on the failure card. It then checks that Go Back returns to the same
 * destination card, that a second try fails again, and that Close exits with status 0. tearDown
 * removes the exit trap before it deletes the home folder.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.FailureCard;
import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.UpdateDestinationCard;
import net.soldavan.myth.install.utils.FileUtils;

import org.junit.After;
import org.junit.Test;

public class InstallResultIT {
    private File home;
    private ExitTrap trap;

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        delete(home);
    }

    @Test
    public void brokenArchiveFailsAndGoBackRetries() throws Exception {
        home = newHome();
        File myth = withTags(new File(home, "Games/Myth II"));

        File resources = new File(home, "Resources");
        resources.mkdir();
        File bundled = new File(new File(FileUtils.getJarPath()).getParentFile(), "Installer.app/Contents/Resources");
        // listFiles gives null if the bundle folder is missing, so the loop then throws a
        // NullPointerException before the installer starts.
        for (File file : bundled.listFiles()) {
            Files.copy(file.toPath(), new File(resources, file.getName()).toPath());
        }
        RandomAccessFile broken = new RandomAccessFile(new File(resources, "required.zip.7z"), "rw");
        // Everything after the first 13 bytes is overwritten with one repeated byte, and the file
        // keeps its length. A file shorter than 13 bytes would give a negative array size and
        // throw.
        byte[] garbage = new byte[(int) broken.length() - 13];
        Arrays.fill(garbage, (byte) 0x5A);
        broken.seek(13);
        broken.write(garbage);
        broken.close();
        // The property points at the damaged copy, so the bundle next to the jar stays intact for
        // the other tests.
        System.setProperty("INSTALLER_RESOURCE_PATH", resources.getPath());

        JFrame frame = start();
        next(frame);
        waitForCard(frame, SelectCard.class);
        next(frame);
        UpdateDestinationCard destination = waitForCard(frame, UpdateDestinationCard.class);
        next(frame);
        FailureCard failure = waitForCard(frame, FailureCard.class);
        assertNotNull(labelText(failure, "Install Failed"));
        assertEquals("Close", nextButton(frame).getText());
        // The failed install must leave no required placeholder in the existing install.
        assertFalse(new File(myth, "required placeholder.txt").exists());

        click(backButton(frame));
        assertSame(destination, waitForCard(frame, UpdateDestinationCard.class));
        next(frame);
        waitForCard(frame, FailureCard.class);

        // The trap goes in only now, so the System.exit that Close calls is caught and its status
        // kept instead of ending the test JVM.
        trap = ExitTrap.install();
        next(frame);
        assertEquals(Integer.valueOf(0), trap.waitForExit());
    }
}
