/*
 * Carries out an operation list in a separate process and reports progress back. On the parent
 * side, execute calls createProcess, which starts the helper normally or through PrivilegedExec
 * and writes the serialized list to its stdin. execute then decodes packets into Callbacks until
 * the done packet. In the child, main reads the list back, the constructor sums each operation's
 * progress maximum, and run performs the operations in order. A timer polls the running
 * operation's monitor, and the send methods write packets.
 */
package net.soldavan.myth.install;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.soldavan.myth.install.ops.CopyFilesOperation;
import net.soldavan.myth.install.ops.Un7zipOperation;
import net.soldavan.myth.install.utils.AuthProcess;
import net.soldavan.myth.install.utils.FileOps;
import net.soldavan.myth.install.utils.FileUtils;
import net.soldavan.myth.install.utils.PrivilegedExec;
import net.soldavan.myth.install.utils.ProgressMonitor;
import net.soldavan.myth.install.utils.ResourceManager;

/**
 * A helper process for managing the installation of the game, run with
 * elevated privileges when any operation requires them.  The process gets
 * launched, passed a list of operations to perform, and returns the resulting
 * progress information using a simple serial protocol.  Each package consists
 * of a one byte type id, followed by any associated data for that package type.
 */
public final class InstallHelper
implements Operation.Listener, ProgressMonitor.Callbacks, Runnable {
   private List<Operation> ops;
   private DataOutputStream out;
   /**
    * Holds only the operations that supplied a monitor; every other operation counts as one
    * progress unit.
    */
   private Map<Operation, ProgressMonitor> pms;
   /**
    * Volatile because the timer thread reads it through setProgress while the run loop updates it.
    */
   private volatile int completedProgress;
   private int maximumProgress;
   
   /**
    * Example: two operations with monitor maxima 100 and 50, plus one with no monitor, give a
    * maximum of 151.
    */
   private InstallHelper(List<Operation> operations, OutputStream out) {
      ops = operations;
      this.out = new DataOutputStream(out);
      pms = new HashMap<Operation, ProgressMonitor>();
      for (Operation op : ops) {
         ProgressMonitor pm = op.getProgressMonitor(this);
         if (pm != null) {
            maximumProgress += pm.getMaximumValue();
            pms.put(op, pm);
         }
         else {
            maximumProgress += 1;
         }
      }
   }
   
   public void run() {
      try {
         // The maximum goes first so the parent can scale every later progress value.
         sendMaxProgress(maximumProgress);
         
         FileOps fileOps = FileOps.getPlatformFileOps(FileOps.NORMAL_EXEC);
         
         for (Operation op : ops) {
            op.addListener(this);
            ProgressMonitor pm = pms.get(op);
            int maximum = 1;
            if (pm != null) {
               maximum = pm.getMaximumValue();
            }
            // The title is picked by operation type; archives whose name ends in tools.zip.7z get
            // the tools title. Other operations keep the previous title.
            if (op instanceof CopyFilesOperation) {
               sendTitle("Installing Myth II from CD");
            }
            else if (op instanceof Un7zipOperation) {
               String zipFilename = ((Un7zipOperation) op).get7zPath();
               if (zipFilename.endsWith("tools.zip.7z")) {
                  sendTitle("Installing Mapmaking Tools");
               }
               else {
                  sendTitle("Installing 1.8.1 Beta Update");
               }
            }
            Timer timer = null;
            // The first poll comes 250 ms after the start; each ProgressTask then schedules the
            // next one until the monitor reports done.
            if (pm != null) {
               timer = new Timer();
               timer.schedule(new ProgressTask(timer, pm), 250);
            }
            op.run(fileOps);
            if (pm != null) {
               // Marking the monitor done stops a task that is already running from rescheduling,
               // and cancel discards any poll still pending.
               pm.setDone(true);
               timer.cancel();
            }
            // After each operation, progress jumps to the cumulative total. In the example above,
            // that is 100, then 150, then 151.
            completedProgress += maximum;
            sendProgressValue(completedProgress);
            handleEvent(op, Operation.INFO_MESSAGE, "Verifying...");
            boolean verified = false;
            try {
               verified = op.verify();
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            // An exception from verify counts as a failure. After 'F', the loop stops, but the
            // done packet is still sent, so the parent sees a fail followed by a done.
            if (!verified) {
               sendFail();
               break;
            }
         }
   
         sendDone();
      }
      catch (IOException e) {
         // Can't send it to parent, it's gone
         e.printStackTrace(System.err);
      }
   }
   
   /**
    * Each packet is one type byte plus writeUTF data: a 2-byte length, then modified UTF-8. Text
    * over 65535 encoded bytes throws. The send methods are synchronized, so a packet from the
    * progress timer never interleaves with one from the operation's thread.
    */
   private synchronized void sendTitle(String title) throws IOException {
      out.writeByte('T');
      out.writeUTF(title);
      out.flush();
   }
   
   private synchronized void sendDebugText(String debugText) throws IOException {
      out.writeByte('G');
      out.writeUTF(debugText);
      out.flush();
   }
   
   private synchronized void sendDetailsText(String detailsText) throws IOException {
      out.writeByte('D');
      out.writeUTF(detailsText);
      out.flush();
   }
   
   private synchronized void sendMaxProgress(int maxProgress) throws IOException {
      out.writeByte('M');
      out.writeInt(maxProgress);
      out.flush();
   }
   
   private synchronized void sendProgressValue(int progressValue) throws IOException {
      out.writeByte('P');
      out.writeInt(progressValue);
      out.flush();
   }
   
   private synchronized void sendFail() throws IOException {
      out.writeByte('F');
      out.flush();
   }
   
   /**
    * The done packet is always last; closing the stream ends the parent's read loop input.
    */
   private synchronized void sendDone() throws IOException {
      out.writeByte('$');
      out.flush();
      out.close();
   }
   
   public static void main(String[] args) {
      try {
         // The native library is loaded before deserializing; any Throwable here exits with -1
         // without sending a done packet.
         System.loadLibrary(ResourceManager.JNI_LIB_NAME);
         
         ObjectInputStream in = new ObjectInputStream(System.in);
            
         // This unchecked cast relies on the stream holding exactly the list that createProcess
         // wrote.
         List<Operation> ops = (List<Operation>) in.readObject();
         InstallHelper helper = new InstallHelper(ops, System.out);
         helper.run();
      }
      catch (Throwable t) {
         t.printStackTrace();
         System.exit(-1);
      }
   }
   
   /**
    * Copies the child's stderr line by line to this process's stderr. This keeps the pipe drained
    * so the child does not stall on a full error buffer. A read error ends the copy silently.
    */
   private static void spawnErrorReader(final InputStream errorStream) {
      new Thread() {
         public void run() {
            BufferedReader in = new BufferedReader(new InputStreamReader(errorStream));
            String line;
            try {
               line = in.readLine();
               while (line != null) {
                  System.err.println(line);
                  line = in.readLine();
               }
            }
            catch (IOException e) {
            }
         }
      }.start();
   }
   
   /**
    * Returns false when no process could be started or an unknown packet type arrives. It returns
    * true only after '$'. 'F' does not end the loop. If the stream ends before '$', readByte
    * throws EOFException.
    */
   public static boolean execute(List<Operation> ops, Callbacks callbacks) throws IOException {
      Process helper = createProcess(ops);
      if (helper != null) {
         // For an AuthProcess, the error stream is not drained here.
         if (!(helper instanceof AuthProcess)) {
            spawnErrorReader(helper.getErrorStream());
         }
         DataInputStream in = new DataInputStream(helper.getInputStream());
         boolean done = false;
         do {
            byte b = in.readByte();
            switch (b) {
            case '$':
               callbacks.done();
               done = true;
               break;
            case 'D':
               callbacks.setDetailsText(in.readUTF());
               break;
            case 'F':
               callbacks.fail();
               break;
            case 'G':
               callbacks.setDebugText(in.readUTF());
               break;
            case 'M':
               callbacks.setMaxProgressValue(in.readInt());
               break;
            case 'P':
               callbacks.setProgressValue(in.readInt());
               break;
            case 'T':
               callbacks.setTitle(in.readUTF());
               break;
            default:
               System.err.println(new StringBuffer("Invalid byte received: ").append(b).toString());
               callbacks.fail();
               return false;
            }
         } while (!done);
         return true;
      }
      else {
         return false;
      }
   }
   
   private static String[] buildCommandLine() {
      String[] cmd;
      // Under the Avian runtime, the executable relaunches itself with -helper. Otherwise a JVM at
      // a fixed path runs this class from the installer jar. It is given this JVM's library path
      // so loadLibrary succeeds, and it runs headless because the helper shows no UI.
      if (InstallerAvian.isAvian()) {
         cmd = new String[] {
            InstallerAvian.getExePath(),
            "-helper"
         };
      }
      else {
         String location = FileUtils.getJarPath();
         String libPath = System.getProperty("java.library.path");
         cmd = new String[] {
            "/usr/bin/java",
            "-Xms256m",
            "-Xmx256m",
            new StringBuffer("-Djava.library.path=").append(libPath).toString(),
            "-Djava.awt.headless=true",
            "-cp",
            location,
            "net.soldavan.myth.install.InstallHelper"
         };
      }
      return cmd;
   }
   
   /**
    * Elevation is requested as soon as any single operation is privileged; otherwise the helper
    * runs as the current user.
    */
   public static Process createProcess(List<Operation> ops) {
      boolean priveleged = false;
      for (Operation op : ops) {
         if (op.isPrivileged()) {
            priveleged = true;
            break;
         }
      }
      
      Process helper = null;
      
      try {
         String[] cmd = buildCommandLine();
         if (priveleged) {
            helper = PrivilegedExec.exec(cmd);
         }
         else {
            helper = Runtime.getRuntime().exec(cmd);
         }
         // Must mirror main's single readObject call: one object, the whole list.
         ObjectOutputStream out = new ObjectOutputStream(helper.getOutputStream());
         out.writeObject(ops);
         out.flush();
      }
      catch (NoClassDefFoundError e) {
         e.printStackTrace();
         helper = null;
      }
      catch (Exception e) {
         e.printStackTrace();
         helper = null;
      }
      return helper;
   }
   
   public void handleEvent(Operation op, String type, Object value) {
      // Types are compared by reference, so only the Operation constants themselves match; other
      // event types are dropped.
      if (type == Operation.INFO_MESSAGE) {
         try {
            sendDetailsText((String) value);
         }
         catch (IOException e) {
            // Can't send it to parent, it's gone
         }
      }
      else if (type == Operation.DEBUG_MESSAGE) {
         try {
            sendDebugText((String) value);
         }
         catch (IOException e) {
            // Can't send it to parent, it's gone
         }
      }
   }
   
   /**
    * A monitor's value is relative to its own operation, so the total completed before it is
    * added. For example, 40 into the second operation of the example reports 140.
    */
   public void setProgress(ProgressMonitor pm, int value) {
      try {
         sendProgressValue(completedProgress + value);
      }
      catch (IOException e) {
         // Can't send it to parent, it's gone
      }
   }
   
   /**
    * Each task schedules a fresh one-shot successor instead of running at a fixed rate, so a slow
    * poll never overlaps the next.
    */
   private static class ProgressTask extends TimerTask {
      private Timer timer;
      private ProgressMonitor pm;
      
      public ProgressTask(Timer timer, ProgressMonitor pm) {
         this.timer = timer;
         this.pm = pm;
      }
      
      public void run() {
         pm.run();
         if (!pm.isDone()) {
            timer.schedule(new ProgressTask(timer, pm), 250);
         }
      }
   }
   
   /**
    * The parent implements this interface; execute invokes one method per packet, on the thread
    * that called it.
    */
   public interface Callbacks {
      public void setTitle(String title);
      public void setDebugText(String debugText);
      public void setDetailsText(String detailsText);
      public void setMaxProgressValue(int maxProgress);
      public void setProgressValue(int progressValue);
      public void fail();
      public void done();
   }
}
