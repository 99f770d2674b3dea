/*
 * Turns the constructor's choices (install type, destination path, tools flag) into an ordered
 * list of file operations and caches it. The same list backs the privilege check and the disk
 * space estimate. setCdPath clears the cache, so any of these calls made afterwards rebuilds the
 * list. Static helpers classify a folder by counting the five tag files under its tags subfolder.
 */
package net.soldavan.myth.install;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.soldavan.myth.install.ops.ChangePermissionsOperation;
import net.soldavan.myth.install.ops.CopyFilesOperation;
import net.soldavan.myth.install.ops.CreateFolderOperation;
import net.soldavan.myth.install.ops.DeleteFilesOperation;
import net.soldavan.myth.install.ops.Un7zipOperation;
import net.soldavan.myth.install.utils.DiscLocator;
import net.soldavan.myth.install.utils.MacOSXVersion;
import net.soldavan.myth.install.utils.ResourceManager;

public class Install {
   public static final int FULL_INSTALL = 0;
   public static final int UPDATE_INSTALL = 1;
   public static final int TOOLS_INSTALL = 2;
   /**
    * These are the results of checkForMyth2Folder; PARTIAL only comes back when warn is true.
    */
   public static final int MYTH2_FOLDER = 0;
   public static final int PARTIAL_MYTH2_FOLDER = 1;
   public static final int NOT_MYTH2_FOLDER = 2;
   /**
    * This one list serves two purposes: it names the files copied from the disc, and it is the
    * test for a complete install folder.
    */
   private static final String[] TAG_FILE_NAMES = new String[] { 
      "international small install", 
      "international large install", 
      "small install", 
      "medium install", 
      "large install" };
   private String destination;
   private boolean installTags;
   private boolean installUpdate;
   private boolean installTools;
   private File cdPath;
   /**
    * The cached operation list; null means getInstallOperations must rebuild it.
    */
   private List<Operation> ops;

   /**
    * FULL_INSTALL sets both tags and update; UPDATE_INSTALL sets update only; TOOLS_INSTALL sets
    * neither. Any other value behaves like UPDATE_INSTALL. The tools flag is independent of the
    * type.
    */
   public Install(int type, String path, boolean withTools) {
      this.destination = path;
      installTools = withTools;
      if (type == FULL_INSTALL)
         installTags = true;
      if (type != TOOLS_INSTALL)
         installUpdate = true;
   }
   
   public void setCdPath(File path) {
      cdPath = path;
      // The copy operations embed the disc path, so a list built before this call would copy from
      // the old location.
      ops = null;
   }

   /**
    * Builds and caches the operation list if needed, then reports true as soon as any operation is
    * privileged.
    */
   public boolean requiresElevatedPrivileges() {
      List<Operation> ops = getInstallOperations();
      for (Operation op : ops) {
         if (op.isPrivileged()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Paths are joined with "/" regardless of platform.
    */
   private static List<File> createFileList(String parent, String[] fileNames) {
      List<File> files = new ArrayList<File>();
      for (String child : fileNames) {
         files.add(new File(parent + "/" + child));
      }
      return files;
   }

   public static boolean validateTagsFolder(File tagsFolder) {
      if (countTagFiles(tagsFolder) == TAG_FILE_NAMES.length) {
         return true;
      }
      return false;
   }
   
   /**
    * Returns 0 when the folder is missing. Otherwise it counts each of the five names that exists,
    * so the result ranges from 0 to 5.
    */
   private static int countTagFiles(File tagsFolder) {
      int count = 0;
      if (tagsFolder.exists()) {
         for (String file : TAG_FILE_NAMES) {
            File f = new File(tagsFolder.getPath().concat("/").concat(file));
            if (f.exists()) {
               ++count;
            }
         }
      }
      return count;
   }
   
   public static boolean isMyth2Folder(String path) {
      if (checkForMyth2Folder(path, false) == MYTH2_FOLDER) {
         return true;
      }
      else {
         return false;
      }
   }
   
   /**
    * Example: a directory whose tags folder holds 3 of the 5 files gives PARTIAL with warn true,
    * but NOT with warn false. With warn true and no tag files, the patch plugin file alone still
    * makes it PARTIAL. A path that is not a directory is always NOT.
    */
   public static int checkForMyth2Folder(String path, boolean warn) {
      File f = new File(path);
      if (f.isDirectory()) {
         File tagsFolder = new File(path.concat("/tags"));
         int count = countTagFiles(tagsFolder);
         if (count == TAG_FILE_NAMES.length) {
            return MYTH2_FOLDER;
         }
         else if (warn) {
            if (count > 0) {
               return PARTIAL_MYTH2_FOLDER;
            }
            File updateFile =
               new File(path.concat("/plugins/Patch 1.2"));
            if (updateFile.exists()) {
               return PARTIAL_MYTH2_FOLDER;
            }
         }
      }
      return NOT_MYTH2_FOLDER;
   }

   private void addCopyTagsOperations(List<Operation> ops) {
      // Needs cdPath set before the list is built whenever tags are installed; the source folder
      // is resolved through DiscLocator.
      String cdPathAbsolute = new DiscLocator(cdPath).getDiscFile().getAbsolutePath();
      List<File> tags =
         createFileList(cdPathAbsolute.concat("/tags"), TAG_FILE_NAMES);

      File tagsDestFolder = new File(destination + "/tags");
      // The folder is created before the copy so the copy has a target.
      ops.add(new CreateFolderOperation(tagsDestFolder, false));
      ops.add(new CopyFilesOperation(tags, tagsDestFolder));
   }

   private void addRemoveFilesOperations(List<Operation> ops) {
      final String[] filesToRemove = new String[] { 
         "metaservers", 
         "plugins/Patch 1.7 Templates", 
         "plugins/Patch GateofStormsNet", 
         "plugins/PlayMyth DNS Plugin", 
         "plugins/PlayMyth Plugin v1.1", 
         "plugins/PlayMyth Plugin v1.2", 
         "plugins/PlayMyth Plugin v1.2.1", 
         "plugins/PlayMyth v1.2.1", 
         "plugins/PMI_WWII Theme",
         "plugins/PMI_Classic", 
         "plugins/PMI_PlayMythBlue", 
         "plugins/PMI_PlayMythGreen",
         "plugins/PMI_PlayMythRed", 
         "plugins/PMI_RockOn",
         "plugins/marius net DNS", 
         "plugins/marius net Patch",
         "plugins/Bungie.net DNS",
         "preferences/bungienet", 
         "preferences/PlayMyth",
         "preferences/Read Me 1.3.1", 
         "preferences/Bungie Web Site (Explorer)",
         "preferences/Bungie Web Site (Netscape)",
         "Myth 2 EEL",
         "SMACKW32.DLL", 
         "Myth II 1.5 - Public Beta #1", 
         "Myth II 1.5 - Public Beta #2", 
         "Myth II 1.5fc1",
         "Myth II 1.5.1 Beta", 
         "Myth II 1.6",
         "Myth II 1.6(Universal).app", 
         "Myth II 1.7 Public Beta (Universal).app", // 1.7 Beta 1
         "Myth II 1.7 Public Beta (PowerPC)", 
         "Myth II 1.7 Public Beta 2 (Universal).app", // 1.7 Beta 2 ...
         "Myth II 1.7 Public Beta 2 (PowerPC)", 
         "Myth II 1.7 (Universal).app", // 1.7 Final 
         "Myth II 1.7 (PowerPC)", 
         "Myth II 1.7.1 Public Beta (Universal).app",
         "Myth II 1.7.1 Public Beta (PowerPC)", 
         "Myth II 1.7.1 Public Beta 2 (Universal).app", 
         "Myth II 1.7.1 Public Beta 2 (PowerPC)", 
         "Myth II 1.7.2 Public Beta (Universal).app", 
         "Myth II 1.7.2 Public Beta (PowerPC)", 
         "Myth II 1.7.2 Public Beta 2 (Universal).app", 
         "Myth II 1.7.2 Public Beta 2 (PowerPC)", 
         "Myth II 1.8 Public Beta (Universal).app", 
         "Myth II 1.8 Public Beta (PowerPC)", 
         "Myth II 1.8 Public Beta 2 (Universal).app", 
         "Myth II 1.8 Public Beta 2 (PowerPC)",         
         "Myth II (Universal).app", 
         "Myth II (PowerPC)", 
         "Myth II.app",
         "readme_1.5.pdf", 
         "1.5.1 Read Me.pdf",
         "Readme_1.6.0.pdf", 
         "1.6 Read Me.pdf", 
         "Readme_1.7.0.pdf", 
         "1.7 Read Me.pdf",
         "Read Me.pdf",
         "1.7.1 Read Me.pdf",
         "1.7.2 Read Me.pdf",
         "Changes PB1 to PB2.txt",
         "How To Install.txt", 
         "OpenPlayLib", 
         "OpenPlay Modules", 
         "Myth2", 
         "Myth2_180_beta",
         "Myth2_180_beta2", 
         "fear", 
         "icon.bmp", 
         "loathing", 
         "loathing.png", 
         "myth2_glide", 
         "myth2_x11", 
         "myth2.xpm", 
         "README.tools",
         "splash.bmp", 
         "uninstall"
      };
      
      final String[] toolsToRemove = new String[] {
         "Loathing.app",
         "Loathing",
         "Loathing 1.5",
         "Loathing 1.5.2",
         "Loathing 1.7",
         "Loathing 1.7.1",
         "Loathing 1.7.2",
         "Fear.app",
         "Fear",
         "Fear 1.5",
         "Fear 1.5.2",
         "Fear 1.7",
         "Fear 1.7.1",
         "Fear 1.7.2",
         "Fear & Loathing Docs"
      };
      
      // The old-file cleanup runs only when updating without copying tags, which is the
      // UPDATE_INSTALL case. The tools cleanup runs whenever tools are requested. Both come before
      // any extraction, so stale files are gone before new ones land.
      if (!installTags) {
         if (installUpdate) {
            ops.add(new DeleteFilesOperation(createFileList(destination, filesToRemove)));
         }
      }
      
      if (installTools) {
         ops.add(new DeleteFilesOperation(createFileList(destination, toolsToRemove)));
      }
   }
   
   /**
    * Resolves the bundled archive to an absolute file path and records the new operation in both
    * lists.
    */
   private void addUnzipOp(List<Operation> ops, List<Un7zipOperation> unzipOps, int resource, File destFolder,
         String owner, String perms) {
      String zipFilePath = ResourceManager.get7zResource(resource).getFile().getAbsolutePath();
      Un7zipOperation op = new Un7zipOperation(zipFilePath, destFolder, owner, perms, null);
      ops.add(op);
      unzipOps.add(op);
   }


   /**
    * Returns a list of operations for installing the game.
    */
   public List<Operation> getInstallOperations() {
      // Later calls return the same list instance, so callers share it.
      if (ops != null) {
         return ops;
      }

      // Every extraction and permission change below uses this owner and mode 777.
      String owner = ResourceManager.getStringResource(ResourceManager.WHOAMI);
      String perms = "777";
      ops = new ArrayList<Operation>();
      File destFolder = new File(destination);

      // The destination folder is created first so that later deletions, copies and extractions
      // all have a root.
      ops.add(new CreateFolderOperation(destFolder, false));

      if (installTags) {
         addCopyTagsOperations(ops);
      }

      addRemoveFilesOperations(ops);

      // Unzip and change permissions on extracted files
      List<Un7zipOperation> unzipOps = new ArrayList<Un7zipOperation>();
      if (installUpdate) {
         addUnzipOp(ops, unzipOps, ResourceManager.REQUIRED_ZIP, destFolder, owner, perms);
         
         // The extra archive is only added on PowerPC machines.
         if (MacOSXVersion.isPowerPC()) {
            addUnzipOp(ops, unzipOps, ResourceManager.PPC_APP_ZIP, destFolder, owner, perms);
         }
      }

      if (installTools) {
         addUnzipOp(ops, unzipOps, ResourceManager.TOOLS_ZIP, destFolder, owner, perms);
      }
      
      // Change tags folder permissions after using copy operation
      ops.add(new ChangePermissionsOperation(destFolder, owner, perms));
      ops.add(new ChangePermissionsOperation(new File(destination + "/tags"), owner, perms));
      
      return ops;
   }

   /**
    * Returns the amount of disk space required in order to perform the
    * installation.
    */
   public String getRequiredDiskSpace() {
      // Sums each operation's estimate over the same cached list. Integer division truncates
      // before the 1 is added: 2.5 MB becomes 2 + 1 = 3 MB, and exactly 2 MB also becomes 3 MB.
      long required = 0;
      List<Operation> ops = getInstallOperations();
      for (Operation op : ops) {
         required += op.getRequiredDiskSpace();
      }
      // add 1 in order to never show zero (eg. 0.3 becomes 1)
      return new StringBuffer(String.valueOf(1 + required / (1024 * 1024)))
         .append(" MB").toString();
   }
}
