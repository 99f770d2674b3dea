package net.soldavan.myth.install.utils;

/**
 * The platform's FileOps: the system tools that FileOps runs serve it as they are.
 */
public class FileOpsMacOSX extends FileOps {
    public FileOpsMacOSX(CommandExec commandExec) {
        super(commandExec);
    }
}
