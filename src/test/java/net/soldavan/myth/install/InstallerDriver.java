/*
 * Helpers that the installer tests import statically. They start the installer, find its window,
 * and walk its component tree for cards, buttons, labels and drop boxes. Any wait polls every 50
 * ms for up to a minute (TIMEOUT) and then fails. Swing state is read on the event thread through
 * onEdt, while clicks and drops are queued with later, so a modal dialog cannot block the test
 * thread. The helpers also build the folders the installer looks for, mount tmpfs volumes and trap
 * System.exit.
 */
package net.soldavan.myth.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.soldavan.myth.install.gui.DropBox;
import net.soldavan.myth.install.gui.InstallerPanel;

/**
 * Drives the installer window the way a user does: buttons, menus, drops and dialogs, all on the
 * event thread; the test thread waits for what follows.
 */
public class InstallerDriver {
    /**
     * The five tag files that withTags writes; each holds "tag " followed by its name, and tests
     * compare this text after a copy.
     */
    public static final String[] TAG_FILE_NAMES = { "international small install",
        "international large install", "small install", "medium install", "large install" };
    /**
     * The fake disc is a plain folder, so insertDisc and ejectDisc need write access to /Volumes.
     */
    public static final File DISC = new File("/Volumes/Myth II");
    private static final long TIMEOUT = 60000;

    /**
     * Runs call on the event thread and waits for it. task.get rethrows whatever call threw,
     * wrapped in an ExecutionException, so an AssertionError inside reaches the test. It must not
     * be called from the event thread itself, where invokeAndWait throws an Error.
     */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Queues run without waiting, so a click that opens a modal dialog leaves the test thread free
     * to close it.
     */
    public static void later(Runnable run) {
        SwingUtilities.invokeLater(run);
    }

    /**
     * Installer.main runs on the test thread, and the window is then polled for because it may
     * appear later.
     */
    public static JFrame start() throws Exception {
        Installer.main(new String[0]);
        return window();
    }

    /**
     * Polls every 50 ms for up to TIMEOUT for a showing frame whose content pane is an
     * InstallerPanel. The cast assumes that every showing frame is a JFrame.
     */
    public static JFrame window() throws Exception {
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && ((JFrame) frame).getContentPane() instanceof InstallerPanel) {
                    return (JFrame) frame;
                }
            }
        }
        throw new AssertionError("no installer window");
    }

    public static InstallerPanel panel(JFrame frame) {
        return (InstallerPanel) frame.getContentPane();
    }

    /**
     * Depth first, in each container's child order: a matching container comes before any match
     * inside it, so find returns the first match in that order.
     */
    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Gives null when nothing matches.
     */
    public static <T extends Component> T find(Container root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Matches on a prefix of the button text, so the first button, in tree order, whose text
     * starts with text is returned. A missing button fails the test through onEdt.
     */
    public static AbstractButton button(final Container root, final String text) throws Exception {
        return onEdt(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (AbstractButton b : findAll(root, AbstractButton.class)) {
                    if (b.getText().startsWith(text)) {
                        return b;
                    }
                }
                throw new AssertionError("no button " + text);
            }
        });
    }

    public static void click(final AbstractButton button) {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Go Back and Continue follow the card area among the panel's children. */
    public static JButton backButton(JFrame frame) {
        // The indexes are fixed, so any new child placed before these buttons in the panel shifts
        // them.
        return (JButton) panel(frame).getComponent(1);
    }

    public static JButton nextButton(JFrame frame) {
        return (JButton) panel(frame).getComponent(2);
    }

    public static void next(JFrame frame) {
        click(nextButton(frame));
    }

    /**
     * Read on the event thread; gives the first Card found in the panel, or null.
     */
    public static Card card(final JFrame frame) throws Exception {
        return onEdt(new Callable<Card>() {
            public Card call() {
                return find(panel(frame), Card.class);
            }
        });
    }

    /**
     * Polls until the showing card is of the given type; the failure message names the card still
     * showing.
     */
    public static <T extends Card> T waitForCard(JFrame frame, Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Card card = card(frame);
            if (type.isInstance(card)) {
                return type.cast(card);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + ", still " + card(frame));
    }

    /** Waits for a message dialog, closes it and gives its message. */
    public static String closeDialog() throws Exception {
        // Looks for the dialog only once some thread waits in a modal loop. It then hides the
        // first showing JDialog that holds a JOptionPane and gives that pane's message as a
        // string. Hiding the dialog ends the loop, so the thread that showed it goes on.
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (!inModalLoop()) {
                continue;
            }
            String message = onEdt(new Callable<String>() {
                public String call() {
                    for (Window w : Window.getWindows()) {
                        JOptionPane pane = (w instanceof JDialog && w.isShowing()) ? find((JDialog) w, JOptionPane.class) : null;
                        if (pane != null) {
                            w.setVisible(false);
                            return String.valueOf(pane.getMessage());
                        }
                    }
                    return null;
                }
            });
            if (message != null) {
                return message;
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * True once a thread waits in a modal dialog's loop. A dialog shown from outside the event
     * thread, and hidden before its loop starts, would leave that thread waiting for good.
     */
    private static boolean inModalLoop() {
        // Looks at every live thread's stack for WaitDispatchSupport.enter, where the JDK waits
        // while a modal dialog is open.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("java.awt.WaitDispatchSupport") && frame.getMethodName().equals("enter")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops data of one flavour onto the box, as a file manager does. */
    public static void drop(final DropBox box, final DataFlavor flavor, final Object data) {
        later(new Runnable() {
            public void run() {
                // A Transferable with one flavour, whose getTransferData gives data whatever
                // flavour is asked for; the event below asks only for flavours it reports as
                // supported.
                final Transferable t = new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { flavor };
                    }
                    public boolean isDataFlavorSupported(DataFlavor f) {
                        return flavor.equals(f);
                    }
                    public Object getTransferData(DataFlavor f) {
                        return data;
                    }
                };
                // The drop target is taken from the box's first JLabel, and the event goes
                // straight to that target's drop, without a real drag.
                DropTarget target = find(box, JLabel.class).getDropTarget();
                target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(),
                        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() {
                        return t;
                    }
                    public boolean isDataFlavorSupported(DataFlavor f) {
                        return t.isDataFlavorSupported(f);
                    }
                    // Accept, reject and complete do nothing, because no drag session stands
                    // behind this event.
                    public void acceptDrop(int action) {
                    }
                    public void rejectDrop() {
                    }
                    public void dropComplete(boolean success) {
                    }
                });
            }
        });
    }

    public static void dropFolder(DropBox box, File folder) {
        // The file-list flavour that a file manager's drop carries: a list holding one File.
        drop(box, DataFlavor.javaFileListFlavor, Arrays.asList(folder));
    }

    public static File boxFile(final DropBox box) throws Exception {
        return onEdt(new Callable<File>() {
            public File call() {
                return box.getFile();
            }
        });
    }

    public static void write(File file, String text) throws IOException {
        // Creates missing parent folders, then writes text as UTF-8 and replaces any old content.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A folder holding the five tag files: a disc, or a full install. */
    public static File withTags(File folder) throws IOException {
        for (String name : TAG_FILE_NAMES) {
            write(new File(folder, "tags/" + name), "tag " + name);
        }
        return folder;
    }

    /** A disc at the first of DiscLocator's mount names. */
    public static void insertDisc() throws IOException {
        withTags(DISC);
    }

    public static void ejectDisc() {
        delete(DISC);
        // Also removes /Volumes once it is empty; File.delete fails on a non-empty folder, so
        // anything else there stays.
        DISC.getParentFile().delete();
    }

    public static File tempFolder() throws IOException {
        return Files.createTempDirectory("myth-test").toFile();
    }

    /** A fresh home folder, where DropBox.findExistingInstall looks for Games/Myth II. */
    public static File newHome() throws IOException {
        File home = tempFolder();
        // The property stays set for the rest of the JVM; tearDown deletes the folder but does not
        // restore the property.
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /**
     * Deletes depth first. A symbolic link is deleted itself and never followed, so its target
     * survives. Anything that cannot be deleted is left in place without an error.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static int run(String... cmd) throws Exception {
        // The command's output goes to the test's own console, and its exit status is returned for
        // the caller to check.
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    /** A fresh tmpfs at folder, which is made where missing. */
    public static File mount(File folder, String options) throws Exception {
        folder.mkdirs();
        // Mounting needs root. Each tmpfs is capped at 8 MB, and options come first, so a volume
        // is read-only or writable as asked.
        if (run("mount", "-t", "tmpfs", "-o", options + ",size=8m", "tmpfs", folder.getPath()) != 0) {
            throw new AssertionError("cannot mount " + folder);
        }
        return folder;
    }

    public static void unmount(File folder) throws Exception {
        run("umount", folder.getPath());
    }

    public static String labelText(Container root, final String part) throws Exception {
        for (JLabel label : findAll(root, JLabel.class)) {
            if (label.getText() != null && label.getText().contains(part)) {
                // Removes the html tags and <br> so messages compare as plain text; any other
                // markup is kept.
                return label.getText().replace("<br>", "").replace("<html>", "").replace("</html>", "");
            }
        }
        // Gives null when no label contains part.
        return null;
    }

    /** Holds the exit status of System.exit instead of ending the test JVM. */
    public static class ExitTrap extends SecurityManager {
        /**
         * Volatile because checkExit writes it on the thread that calls System.exit, while
         * waitForExit reads it on the test thread.
         */
        public volatile Integer status;

        public static ExitTrap install() {
            ExitTrap trap = new ExitTrap();
            System.setSecurityManager(trap);
            return trap;
        }

        /**
         * Every other permission is allowed, so while the trap is installed only exit is stopped.
         */
        public void checkPermission(Permission perm) {
        }

        public void checkPermission(Permission perm, Object context) {
        }

        public void checkExit(int status) {
            this.status = status;
            // Throwing keeps the JVM running; the thread that called System.exit gets the
            // SecurityException.
            throw new SecurityException("exit " + status);
        }

        public Integer waitForExit() throws InterruptedException {
            // Gives null if no exit came within TIMEOUT.
            for (long end = System.currentTimeMillis() + TIMEOUT; status == null && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
            }
            return status;
        }
    }
}
