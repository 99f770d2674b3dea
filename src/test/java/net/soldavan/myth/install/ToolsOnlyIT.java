/*
 * Runs the tools-only path against a Myth II install in a fresh home. Afterwards the old Fear 1.7
 * and Loathing.app tools must be gone and the metaservers file kept. Only the tools placeholder is
 * written, not the required one.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFrame;

import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.cards.SuccessCard;
import net.soldavan.myth.install.cards.ToolsDestinationCard;

import org.junit.After;
import org.junit.Test;

public class ToolsOnlyIT {
    private File home;

    @After
    public void tearDown() {
        delete(home);
    }

    @Test
    public void replacesOldToolsInTheFoundInstall() throws Exception {
        home = newHome();
        File myth = withTags(new File(home, "Games/Myth II - Soulblighter"));
        write(new File(myth, "Fear 1.7/Fear"), "old");
        write(new File(myth, "Loathing.app/Contents/Loathing"), "old");
        write(new File(myth, "metaservers"), "kept");

        JFrame frame = start();
        next(frame);
        click(button(waitForCard(frame, SelectCard.class), "Install Myth II Map Making Tools Only"));
        next(frame);
        ToolsDestinationCard card = waitForCard(frame, ToolsDestinationCard.class);
        // The label is found by the word requires; the trailing space is part of the expected
        // text.
        assertEquals("Installing Map Making Tools update requires 1 MB of space. ", labelText(card, "requires"));
        next(frame);
        waitForCard(frame, SuccessCard.class);

        assertFalse(new File(myth, "Fear 1.7").exists());
        assertFalse(new File(myth, "Loathing.app").exists());
        assertTrue(new File(myth, "metaservers").exists());
        assertTrue(new File(myth, "tools placeholder.txt").exists());
        // The required placeholder must not appear, which separates this path from the upgrade in
        // UpgradeIT, where the required placeholder is written.
        assertFalse(new File(myth, "required placeholder.txt").exists());
    }
}
