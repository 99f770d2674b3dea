/*
 * Lists a zip archive's entries when constructed and then expands the archive into a destination
 * through FileOps. The entry list, built once, drives the derived per-entry permission operations,
 * the per-file progress sizes, the privilege check and verification. Entries under __MACOSX are
 * left out of that list but still counted toward the required disk space.
 */
package net.soldavan.myth.install.ops;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.FileProgressMonitor;
import net.soldavan.myth.install.utils.ProgressMonitor;
import net.soldavan.myth.install.utils.Readlink;

public class UnzipOperation extends Operation {

    private String zipFilePath;
    private File destination;
    private List<FileEntry> files;
    private long requiredSpace;

    /**
     * Holds an entry's full target path under the destination and the size the zip declared, cast
     * to int.
     */
    private static class FileEntry {
        private String path;
        private int size;

        public FileEntry(String path, int size) {
            this.path = path;
            this.size = size;
        }

        public int getSize() {
            return size;
        }

        public String getPath() {
            return path;
        }

        public File getFile() {
            return new File(path);
        }
    }

    public UnzipOperation(String zipFilePath, File destination) {
        this.zipFilePath = zipFilePath;
        this.destination = destination;
        this.files = new ArrayList<FileEntry>();
        try {
            readZipFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readZipFile() throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                String path = entry.getName();
                if (!path.startsWith("__MACOSX")) {
                    // The target path joins the destination and the entry name with "/"; directory
                    // entries keep their trailing slash.
                    files.add(new FileEntry(destination + "/" + path, (int)entry.getSize()));
                }
                requiredSpace += entry.getSize();
            }
        } finally {
            zipFile.close();
        }
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void run(FileOps fileOps) {
        setInfoMessage("Writing files");
        fileOps.unzip(new File(zipFilePath), destination);
    }

    public List<Operation> getChangePermsOps(String owner, String perms, String lsUnregisterPath) {
        List<Operation> ops = new ArrayList<Operation>();

        for (FileEntry entry : files) {
            ops.add(new ChangePermissionsOperation(entry.getFile(), owner, perms));
            // Both spellings are matched so a bundle's directory entry, which ends in "/", and a
            // plain ".app" entry each get an LsUnregisterOperation alongside their permission
            // change.
            if (lsUnregisterPath != null && (entry.path.endsWith(".app/") || entry.path.endsWith(".app"))) {
                ops.add(new LsUnregisterOperation(lsUnregisterPath, entry.path));
            }
        }

        return ops;
    }

    public ProgressMonitor getProgressMonitor(ProgressMonitor.Callbacks callbacks) {
        // The map is keyed by target File, so two entries resolving to the same File keep only the
        // later size.
        Map<File, Integer> map = new HashMap<File, Integer>();
        for (FileEntry entry : files) {
            map.put(entry.getFile(), new Integer(entry.getSize()));
        }
        return new FileProgressMonitor(map, callbacks);
    }

    private boolean canWriteTo(File file) {
        // Walks up to the nearest existing ancestor, since that is the directory where the file
        // would be created. Example: for /A/B.app/c with only /A existing, /A is checked.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // No existing ancestor at all counts as unwritable.
        if (file == null || !file.canWrite()) {
            return false;
        }
        return true;
    }

    public boolean isPrivileged() {
        // An existing but unwritable destination needs privileges regardless of the entries.
        if (destination.exists() && !destination.canWrite()) {
            return true;
        }
        for (FileEntry entry : files) {
            if (!canWriteTo(entry.getFile())) {
                debug(entry.getFile() + " not writeable, must escalate.");
                return true;
            }
        }
        return false;
    }

    public boolean verify() {
        // An empty entry list, which also results when the zip could not be read, fails
        // verification.
        if (files.size() == 0) {
            return false;
        }

        for (FileEntry entry : files) {
            File file = entry.getFile();
            if (!file.exists()) {
                debug("Verify failed on " + file + ": not found");
                return false;
            } else if (file.isDirectory() || Readlink.readlink(file.getAbsolutePath()) != null) {
                continue;
            } else if (file.length() != entry.getSize()) {
                debug("Verify failed on " + file + ": incorrect size");
                return false;
            }
        }

        return true;
    }

    public long getRequiredDiskSpace() {
        return requiredSpace;
    }
}
