/*
 * Loads the installer's bundled files once and serves them by index. The resources table starts as
 * file names, and validateResources replaces each name with a Resource pairing the name and its
 * loaded value (image, archive, sound, username string or library name), or leaves the slot null.
 * A failure found by its checks shows a dialog and ends the process. The getters must run only
 * after validateResources, since before it the slots still hold Strings, which cannot be cast to
 * Resource.
 */
package net.soldavan.myth.install.utils;

import java.awt.Font;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import net.soldavan.myth.install.InstallerAvian;
import net.soldavan.myth.install.utils.swingx.SoundFile;

public class ResourceManager {
    /**
     * Base name passed to System.loadLibrary; it also builds the jnilib entry in the table below.
     */
    public static String JNI_LIB_NAME = "mythinst";
    
    /**
     * Pairs a resource's file name with the value loaded for it during validation.
     */
    private static class Resource {
        public String name;
        public Object value;
        
        public Resource(String name, Object value) {
            this.name  = name;
            this.value = value;
        }
    }
    
    /**
     * Positions must match the index constants below (0 to 18); null slots are skipped by
     * validation and report as absent. The folder icon entry is filled only when running on Avian.
     */
    private final static Object[] resources = {
        "background.jpg", // Installer background
        "welcome.jpg",    // Welcome image

        "success.png",    // Install success image
        "success.aif",    // Install success sound
        
        "ppcapp.zip.7z",  // Mac OS X PowerPC-only application bundle

        "required.zip.7z", // Required package
        "tools.zip.7z",    // Tools package
        
        "bluedot.png",          // Marker image for selected panels
        "graydot.png",          // Marker image for unselected panels
        "graydotdisabled.png",  // Marker image for unselected, disabled panels
        "warning.png",          // Warning icon image
        
        "icon.png",       // Application icon image
        "lib" + JNI_LIB_NAME + ".jnilib", // JNI Library
        "whoami",      // Username property
        
        // Package icons (not bundled)
        null, null, null, null,
        
        (InstallerAvian.isAvian() ? "foldericon.png" : null), // Folder icon image
    };
    
    public static final int INSTALLER_BACKGROUND = 0;
    public static final int WELCOME_IMAGE = 1;
    public static final int SUCCESS_IMAGE = 2;
    public static final int SUCCESS_SOUND = 3;
    public static final int PPC_APP_ZIP = 4;
    public static final int REQUIRED_ZIP = 5;
    public static final int TOOLS_ZIP = 6;
    public static final int BLUE_DOT_IMAGE = 7;
    public static final int GRAY_DOT_IMAGE = 8;
    public static final int GRAY_DOT_DISABLED_IMAGE = 9;
    public static final int WARNING_IMAGE = 10;
    public static final int ICON_IMAGE = 11;
    
    public static final int JNI_LIB = 12;
    
    public static final int WHOAMI = 13;
    
    // Package icons
    public static final int ICON_16  = 14;
    public static final int ICON_32  = 15;
    public static final int ICON_48  = 16;
    public static final int ICON_128 = 17;
    
    public static final int FOLDER_ICON = 18;
    
    public static void validateResources() {
        for (int i = 0; i < resources.length; ++i) {
            // The cast assumes the slot still holds a name; a second call would meet Resource
            // objects here, so this runs once.
            String resourceName = (String) resources[i];
            
            if (resourceName == null) {
                continue;
            }
            
            // Cleared first, so a resource that yields no value stays null, which hasResource
            // reports as absent.
            resources[i] = null;
            
            // Check for special resources.
            if (resourceName.equals("whoami")) {
                try {
                    Process whoami = Runtime.getRuntime().exec("/usr/bin/whoami");
                    // Only the first output line is kept; if whoami prints nothing, readLine
                    // returns null and the toString call throws, which the catch turns into an
                    // exit.
                    String line = new BufferedReader(new InputStreamReader(whoami.getInputStream())).readLine();
                    resources[i] = new Resource(resourceName, line.toString());
                    
                    if (!InstallerAvian.isAvian()) {
                        whoami.destroy();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    error("Property", "username", "could not be detected");
                }
            } else if (resourceName.endsWith(".jnilib")) {
                try {
                    // Strips the lib prefix and .jnilib suffix: libmythinst.jnilib has length 18,
                    // so substring(3, 11) gives mythinst.
                    String lib = resourceName.substring(3, resourceName.length() - 7);
                    System.loadLibrary(lib);
                    resources[i] = new Resource(resourceName, lib);
                } catch (Throwable t) {
                    t.printStackTrace();
                    error("Library", resourceName, "could not be loaded");
                }
            } else {
                Object value = null;
                
                // Images are tried on the classpath first; if none is found or ImageIO returns
                // null, the file lookup below is used instead.
                if (resourceName.endsWith(".jpg") || resourceName.endsWith(".png")) { // Images.
                    URL url = ResourceManager.class.getResource("/" + resourceName);
                    if (url != null) {
                        try {
                            value = ImageIO.read(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error("Resource", resourceName, "could not be read");
                        }
                    }
                }
                
                if (value == null) {
                    File file = getResourceFile(resourceName);
                    if (!file.exists()) {
                        error("Resource", resourceName, "not found");
                    } else if (!file.canRead()) {
                        error("Resource", resourceName, "cannot be read");
                    } else {
                        try {
                            // Type is chosen by suffix, so ppcapp.zip.7z ends in .7z and becomes
                            // an LZMAFile.
                            if (resourceName.endsWith(".7z")) { // 7-zip archive.
                                value = new LZMAFile(file);
                            } else if (resourceName.endsWith(".jpg") || resourceName.endsWith(".png")) { // Images.
                                value = ImageIO.read(file);
                            } else if (resourceName.endsWith(".aif")) { // Sound.
                                value = new SoundFile(file);
                            } else { // Unknown.
                                error("Resource", resourceName, "is of unknown type");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            error("Resource", resourceName, "could not be read");
                        }
                    }
                }
                
                if (value != null) {
                    resources[i] = new Resource(resourceName, value);
                }
            }
        }
    }
    
    /**
     * Never returns: after printing to stderr and showing a modal dialog, it exits with status -1.
     */
    private static void error(String type, String resourceName, String message) {
        String errorMessage = "Error: " + type + " '" + resourceName + "' " + message + "!";
        System.err.println(errorMessage);
        JOptionPane.showMessageDialog(null, errorMessage);
        System.exit(-1);
    }
    
    private static File getResourceFile(String filename) {
        // The INSTALLER_RESOURCE_PATH property overrides the bundle lookup entirely.
        String path = System.getProperty("INSTALLER_RESOURCE_PATH");
        
        if (path != null) {
            return new File(path + "/" + filename);
        }
        
        File file = FileUtils.getApplicationFile();
        // Outside an .app, tries Installer.app in the grandparent directory, then in the parent:
        // for /a/b/x.jar it tries /a/Installer.app, then /a/b/Installer.app.
        if (file.getAbsolutePath().endsWith(".app")) {
            path = file.getAbsolutePath();
        } else {
            path = file.getParentFile().getParent() + "/Installer.app";
            if (!(new File(path).exists())) {
                path = file.getParent() + "/Installer.app";
            }
        }
        
        return new File(path + "/Contents/Resources/" + filename);
    }
    
    public static boolean hasResource(int resource) {
        // Indexes outside 0 to 18 throw ArrayIndexOutOfBoundsException.
        if (resources[resource] != null) {
            return true;
        }
        
        return false;
    }
    
    public static String getResourcePath(int resource) {
        if (resources[resource] == null) {
            return null;
        }
        
        // Rebuilds the path from the file lookup, so for an image read from the classpath it names
        // the bundle location, not where the image came from.
        return getResourceFile(getResourceName(resource)).getAbsolutePath();
    }
    
    public static String getResourceName(int resource) {
        if (resources[resource] == null) {
            return null;
        }
        
        return ((Resource) resources[resource]).name;
    }
    
    public static Object getResourceValue(int resource) {
        if (resources[resource] == null) {
            return null;
        }
        
        return ((Resource) resources[resource]).value;
    }

    /**
     * These casts throw ClassCastException if the index holds another kind of value, such as
     * asking for an image at SUCCESS_SOUND.
     */
    public static String getStringResource(int resource) {
        return (String) getResourceValue(resource);
    }
    
    public static LZMAFile get7zResource(int resource) {
        return (LZMAFile) getResourceValue(resource);
    }
    
    public static Image getImageResource(int resource) {
        return (Image) getResourceValue(resource);
    }
    
    public static SoundFile getSoundResource(int resource) {
        return (SoundFile) getResourceValue(resource);
    }
    
    public static String getPlatformFontName() {
        return "Lucida Grande";
    }
    
    public static Font getFont(int style, int size) {
        return new Font(getPlatformFontName(), style, size);
    }
}
