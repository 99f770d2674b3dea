/*
 * Checks the install-source choice on SelectCard and the order in which DiscLocator searches,
 * using insertDisc and ejectDisc to make DISC present or absent. With a disc, the CD option is the
 * default. Without one, pressing next shows a dialog and leaves the same card in place until a
 * disc is back. tearDown ejects the disc so that one test's disc cannot carry into the next.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import net.soldavan.myth.install.cards.InstallDestinationCard;
import net.soldavan.myth.install.cards.SelectCard;
import net.soldavan.myth.install.utils.DiscLocator;

import org.junit.After;
import org.junit.Test;

public class SelectCardIT {
    @After
    public void tearDown() {
        ejectDisc();
    }

    /**
     * Reads isSelected through onEdt and returns it; the parameter is final so the anonymous
     * Callable can use it.
     */
    private static boolean selected(final AbstractButton button) throws Exception {
        return onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return button.isSelected();
            }
        });
    }

    @Test
    public void discOptionIsDefaultWithDiscAndAsksForItWithout() throws Exception {
        insertDisc();
        JFrame frame = start();
        next(frame);
        SelectCard select = waitForCard(frame, SelectCard.class);
        assertTrue(selected(button(select, "Install Myth II 1.8.1 Beta From CD")));
        assertFalse(selected(button(select, "Upgrade existing")));
        assertFalse(selected(button(select, "Install Myth II Map Making Tools Only")));

        ejectDisc();
        next(frame);
        assertEquals("Please insert a Myth II CD.", closeDialog());
        // Gives the wizard time after the dialog closes, so assertSame would catch a card change
        // that came late.
        Thread.sleep(300);
        assertSame(select, card(frame));

        insertDisc();
        next(frame);
        waitForCard(frame, InstallDestinationCard.class);
    }

    @Test
    public void discLocatorTakesTheStartFolderFirst() throws Exception {
        File other = withTags(tempFolder());
        try {
            assertFalse(DiscLocator.validateDisc(null));
            assertFalse(DiscLocator.validateDisc(other.getParentFile()));
            assertTrue(DiscLocator.validateDisc(other));
            assertEquals(other, new DiscLocator(other).getDiscFile());
            // The parent of a tagged folder is not a disc, and with no disc inserted hasDisc is
            // false.
            assertFalse(new DiscLocator(other.getParentFile()).hasDisc());

            insertDisc();
            // With a disc inserted, a start folder that fails validateDisc, or a null one, falls
            // back to DISC.
            assertEquals(DISC, new DiscLocator(other.getParentFile()).getDiscFile());
            assertEquals(DISC, new DiscLocator(null).getDiscFile());
        } finally {
            delete(other);
        }
    }
}
