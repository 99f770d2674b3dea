/*
 * Installs an LZMA-compressed zip archive in stages: the LZMA stream is decoded into a temporary
 * zip file, an UnzipOperation expands that zip into the destination, then the ownership and
 * permission operations it derives run on each entry, and the temporary zip is deleted. The
 * uncompressed size is read once through LZMAFile in the constructor and serves as both the
 * disk-space figure and the progress maximum. While decoding, the current Decoder is published in
 * a volatile field so a progress monitor polled elsewhere can read its position. verify reads
 * objects that run creates, so it must be called after run.
 */
package net.soldavan.myth.install.ops;

import SevenZip.Compression.LZMA.Decoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.LZMAFile;
import net.soldavan.myth.install.utils.ProgressMonitor;

public class Un7zipOperation extends Operation {

    private String lzmaFilePath;
    private File destination;
    private String owner;
    private String perms;
    private String lsUnregisterPath;

    private String zipFilePath;
    private UnzipOperation unzipOp;
    private List<Operation> permOps;
    private long uncompressedSize;

    /**
     * Non-null only while lzma.extract is decoding; the progress monitor treats null as nothing to
     * report.
     */
    private transient volatile Decoder decoder;

    public Un7zipOperation(String lzmaFilePath, File destination, String owner, String perms, String lsUnregisterPath) {
        this.lzmaFilePath = lzmaFilePath;
        this.destination = destination;
        this.owner = owner;
        this.perms = perms;
        this.lsUnregisterPath = lsUnregisterPath;

        try {
            // Reading the size here makes a missing or unreadable archive fail at construction,
            // wrapped in a RuntimeException, not later during run.
            uncompressedSize = new LZMAFile(new File(lzmaFilePath)).getUncompressedSize();
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String get7zPath() {
        return lzmaFilePath;
    }

    private synchronized String getZipFilePath() {
        // A cached path is reused only while its file still exists; otherwise a fresh temp file is
        // made, named after the LZMA file with a .zip suffix, so a second run gets a new target.
        if (zipFilePath == null || !new File(zipFilePath).exists()) {
            File lzmaFile = new File(lzmaFilePath);
            try {
                this.zipFilePath = File.createTempFile(lzmaFile.getName(), ".zip").getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zipFilePath;
    }

    public void run(FileOps fileOps) {
        File lzmaFile = new File(lzmaFilePath);
        try {
            setInfoMessage("Extracting files");
            String zipFilePath = getZipFilePath();
            LZMAFile lzma = new LZMAFile(lzmaFile);

            this.decoder = new Decoder();
            // Closed in the finally block so the zip is complete and flushed before UnzipOperation
            // opens it.
            FileOutputStream stream = new FileOutputStream(zipFilePath);
            try {
                lzma.extract(decoder, stream);
            } finally {
                stream.close();
            }
            // Cleared after extraction so the monitor stops sampling a finished decoder.
            this.decoder = null;

            // Constructed only after the zip is fully written, because its constructor reads the
            // zip's entry list.
            this.unzipOp = new UnzipOperation(zipFilePath, destination);
            unzipOp.run(fileOps);

            setInfoMessage("Changing file permissions");
            // Kept in a field so verify can check the same operations later.
            permOps = unzipOp.getChangePermsOps(owner, perms, lsUnregisterPath);
            for (Operation op : permOps) {
                op.run(fileOps);
            }

            setInfoMessage("Cleaning Up");
            ArrayList<File> files = new ArrayList<File>(1);
            files.add(new File(zipFilePath));
            DeleteFilesOperation deleteOp = new DeleteFilesOperation(files);
            deleteOp.run(fileOps);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports decoding progress in 512-byte units, sending a callback only when the unit count
     * changes to avoid repeated identical updates.
     */
    private class DecoderProgressMonitor implements ProgressMonitor {
        private ProgressMonitor.Callbacks callbacks;
        private int last;
        private long size;
        private boolean done;

        public DecoderProgressMonitor(ProgressMonitor.Callbacks callbacks, long size) {
            this.callbacks = callbacks;
            this.size = size;
        }

        public void run() {
            Decoder decoder = Un7zipOperation.this.decoder;
            if (decoder == null) return;
            // Example: a decoder position of 5120 bytes gives progress 10.
            int progress = (int)(decoder.GetPos() / 512);
            if (progress != last) {
                callbacks.setProgress(this, progress);
                last = progress;
            }
        }

        public int getMaximumValue() {
            // Same 512-byte unit as run, so a 1,048,576-byte archive gives a maximum of 2048 and
            // progress reaches it when decoding ends.
            return (int)(size / 512);
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public boolean isDone() {
            return done;
        }
    }

    public synchronized ProgressMonitor getProgressMonitor(ProgressMonitor.Callbacks callbacks) {
        return new DecoderProgressMonitor(callbacks, uncompressedSize);
    }

    /**
     * A tree counts as writable only if the root and every file and directory below it are
     * writable. A directory whose contents cannot be listed counts as unwritable.
     */
    private boolean canWriteToTree(File file) {
        if (!file.canWrite()) {
            return false;
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                if (!canWriteToTree(child)) {
                    debug(child + " not writeable, must escalate.");
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * An existing destination needs privileges if anything in its tree is unwritable; a new one
     * only needs its parent to be writable.
     */
    public boolean isPrivileged() {
        if (destination.exists()) {
            return !canWriteToTree(destination);
        } else {
            return !destination.getParentFile().canWrite();
        }
    }

    public boolean verify() {
        if (!unzipOp.verify()) {
            return false;
        }
        for (Operation permOp : permOps) {
            if (!permOp.verify()) {
                return false;
            }
        }
        return true;
    }

    public long getRequiredDiskSpace() {
        // Retries the size lookup if it is still -1; a second failure is printed and -1 is
        // returned.
        if (uncompressedSize == -1) {
            try {
                uncompressedSize = new LZMAFile(new File(lzmaFilePath)).getUncompressedSize();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return uncompressedSize;
    }

}
