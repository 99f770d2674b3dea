/*
 * Exercises install operations without the window. It runs a tools install through
 * InstallHelper.execute and checks the callbacks it reports through, checks that
 * CopyFilesOperation keeps type and creator codes, and checks UnzipOperation.verify. Resources are
 * validated once for the whole class, and each test works in its own temp folder, which is deleted
 * afterwards.
 */
package net.soldavan.myth.install;

import static net.soldavan.myth.install.InstallerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.soldavan.myth.install.ops.CopyFilesOperation;
import net.soldavan.myth.install.ops.UnzipOperation;
import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.FileTypeCreatorUtils;
import net.soldavan.myth.install.utils.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InstallHelperIT {
    private File temp;

    @BeforeClass
    public static void loadResources() {
        ResourceManager.validateResources();
    }

    @Before
    public void setUp() throws IOException {
        temp = tempFolder();
    }

    @After
    public void tearDown() {
        delete(temp);
    }

    @Test
    public void helperSendsTitleDetailsAndProgressUpToItsMaximum() throws Exception {
        File myth = withTags(new File(temp, "Myth II"));
        // Each callback is recorded as a short packet, a letter followed by its text, so the order
        // and content can be checked after execute returns; debug text is not recorded.
        final List<String> packets = new ArrayList<String>();
        boolean ended = InstallHelper.execute(new Install(Install.TOOLS_INSTALL, myth.getPath(), true).getInstallOperations(),
                new InstallHelper.Callbacks() {
                    public void setTitle(String title) {
                        packets.add("T " + title);
                    }
                    public void setDebugText(String debugText) {
                    }
                    public void setDetailsText(String detailsText) {
                        packets.add("D " + detailsText);
                    }
                    public void setMaxProgressValue(int maxProgress) {
                        packets.add("M " + maxProgress);
                    }
                    public void setProgressValue(int progressValue) {
                        packets.add("P " + progressValue);
                    }
                    public void fail() {
                        packets.add("F");
                    }
                    public void done() {
                        packets.add("$");
                    }
                });

        // execute must return true. The maximum must be the first packet, and the last progress
        // must equal it: if the first packet is "M 500", the last "P" packet must be "P 500". The
        // done packet "$" must come last, and the fail packet "F" must never appear.
        assertTrue(ended);
        String lastProgress = null;
        for (String packet : packets) {
            if (packet.startsWith("P ")) {
                lastProgress = packet.substring(2);
            }
        }
        assertTrue(packets.get(0).startsWith("M "));
        assertEquals(packets.get(0).substring(2), lastProgress);
        assertEquals("$", packets.get(packets.size() - 1));
        assertTrue(packets.contains("T Installing Mapmaking Tools"));
        assertTrue(packets.contains("D Extracting files"));
        assertTrue(packets.contains("D Verifying..."));
        assertFalse(packets.contains("F"));
        assertTrue(new File(myth, "tools placeholder.txt").exists());
    }

    @Test
    public void copyKeepsTypeAndCreatorCodes() throws Exception {
        File typed = new File(temp, "disc/typed");
        File plain = new File(temp, "disc/plain");
        write(typed, "typed");
        write(plain, "plain");
        int[] codes = { 0x74616773, 0x6d797468 };
        // Only one source file gets codes, so the copy must carry them over for that file and give
        // none to the other.
        FileTypeCreatorUtils.setFileTypeAndCreator(typed.getPath(), codes);

        File dest = new File(temp, "dest");
        new CopyFilesOperation(Arrays.asList(typed, plain), dest).run(FileOps.getPlatformFileOps(FileOps.NORMAL_EXEC));

        assertArrayEquals(codes, FileTypeCreatorUtils.getFileTypeAndCreator(new File(dest, "typed").getPath()));
        // getFileTypeAndCreator gives null when there is no FinderInfo attribute, so the plain
        // file's copy must have gained none.
        assertNull(FileTypeCreatorUtils.getFileTypeAndCreator(new File(dest, "plain").getPath()));
    }

    /**
     * The timeout makes a blocked unzip fail the test instead of leaving the build waiting.
     */
    @Test(timeout = 60000)
    public void unzipVerifySkipsLinksAndChecksSizes() throws Exception {
        File zip = new File(temp, "entries.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Enough entries that unzip's listing overfills a pipe nobody reads.
        for (int i = 0; i < 2000; i++) {
            out.putNextEntry(new ZipEntry("a file with a long name " + i));
        }
        // "data" holds five bytes. "link" holds the text "data", the same content a stored
        // symbolic link to data would have.
        out.putNextEntry(new ZipEntry("data"));
        out.write("12345".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("link"));
        out.write("data".getBytes("UTF-8"));
        out.close();
        File dest = new File(temp, "dest");
        UnzipOperation op = new UnzipOperation(zip.getPath(), dest);
        op.run(FileOps.getPlatformFileOps(FileOps.NORMAL_EXEC));
        assertTrue(op.verify());

        // The extracted file is replaced with a real symbolic link to data, and verify must still
        // pass, so verify accepts a link without comparing its size with the entry's.
        File link = new File(dest, "link");
        link.delete();
        Files.createSymbolicLink(link.toPath(), new File("data").toPath());
        assertTrue(op.verify());

        // Cutting data from five bytes to three must make verify fail, and so must deleting it:
        // verify compares each file with the size its entry lists.
        write(new File(dest, "data"), "123");
        assertFalse(op.verify());
        new File(dest, "data").delete();
        assertFalse(op.verify());
    }
}
