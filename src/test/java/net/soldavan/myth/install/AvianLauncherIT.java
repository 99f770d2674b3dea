/*
 * Starts the installer through InstallerAvian.main, giving it the path of a launcher inside an
 * Installer.app bundle that sits beside the jar. It checks that the resource path and resources
 * come from that bundle, then runs a tools-only install into a fake home folder.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.SuccessCard;
import net.soldavan.myth.install.cards.ToolsDestinationCard;
import net.soldavan.myth.install.utils.FileUtils;
import net.soldavan.myth.install.utils.ResourceManager;

import org.junit.After;
import org.junit.Test;

public class AvianLauncherIT {
    private File home;

    @After
    public void tearDown() {
        delete(home);
    }

    @Test
    public void launcherStartsTheInstallerAndItsHelper() throws Exception {
        home = newHome();
        // newHome has pointed user.home at a temp folder, so this tagged Myth II folder is the
        // existing install that the tools go into; tearDown deletes it.
        File myth = withTags(new File(home, "Games/Myth II"));
        File bundle = new File(new File(FileUtils.getJarPath()).getParentFile(), "Installer.app");
        File launcher = new File(bundle, "Contents/MacOS/Installer");

        InstallerAvian.main(new String[] { launcher.getPath() });
        JFrame frame = window();
        // The launcher path is Installer.app/Contents/MacOS/Installer, and the resource path must
        // be Contents/Resources of that same bundle.
        assertEquals(new File(bundle, "Contents/Resources").getPath(), System.getProperty("INSTALLER_RESOURCE_PATH"));
        assertTrue(ResourceManager.hasResource(ResourceManager.FOLDER_ICON));

        next(frame);
        click(button(waitForCard(frame, SelectCard.class), "Install Myth II Map Making Tools Only"));
        next(frame);
        waitForCard(frame, ToolsDestinationCard.class);
        next(frame);
        waitForCard(frame, SuccessCard.class);
        assertTrue(new File(myth, "tools placeholder.txt").exists());
    }
}
