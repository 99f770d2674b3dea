/*
 * Points the installer at an empty resource folder and checks that Installer.main shows an error
 * dialog and then ends with status -1. ExitTrap turns the exit into a SecurityException. tearDown
 * then removes the security manager and deletes the temporary folder.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;

public class MissingResourceIT {
    private File empty;

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        delete(empty);
    }

    @Test
    public void missingResourceEndsStartWithItsDialogAndStatusMinusOne() throws Exception {
        empty = tempFolder();
        System.setProperty("INSTALLER_RESOURCE_PATH", empty.getPath());
        FutureTask<String> dialog = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return closeDialog();
            }
        });
        // closeDialog runs on its own thread, started before main, so the dialog can be answered
        // while main is still running.
        new Thread(dialog).start();
        ExitTrap trap = ExitTrap.install();
        try {
            Installer.main(new String[0]);
            // Reaching this line means main returned without exiting.
            fail("the start went on");
        } catch (SecurityException e) {
        }
        assertEquals("Error: Resource 'background.jpg' not found!", dialog.get());
        assertEquals(Integer.valueOf(-1), trap.status);
    }
}
