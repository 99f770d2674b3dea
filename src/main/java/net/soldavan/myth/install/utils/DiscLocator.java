/*
 * Finds the install disc by checking a fixed list of mount folders and keeping the first one that
 * exists and holds "tags/small install". A folder passed by the caller that passes the same check
 * replaces that result. The chosen folder is kept in cd, which stays null when nothing matches,
 * and hasDisc reports that.
 */
package net.soldavan.myth.install.utils;

import java.io.File;

public class DiscLocator {
    private File cd;

    public DiscLocator() {
        String[] possibleLocations = new String[] {
            "/Volumes/Myth II",
            "/Volumes/Myth2 Soulbligher - Linux",
            "/Volumes/Myth2 Soulblighter - Linux"
        };

        for (String path : possibleLocations) {
            File loc = new File(path);
            if (validateLoc(loc)) {
                cd = loc;
                break;
            }
        }
    }

    /**
     * The disc is start where that is a valid disc, else what the fixed mount names give.
     */
    public DiscLocator(File start) {
        this();
        if (validateDisc(start))
            cd = start;
    }

    public static boolean validateDisc(File loc) {
        // The null check is needed because validateLoc calls loc.exists() directly and would throw
        // on null.
        return loc != null && validateLoc(loc);
    }

    public boolean hasDisc() {
        if (cd != null)
            return true;
        else
            return false;
    }

    public File getDiscFile() {
        return cd;
    }

    private static boolean validateLoc(File loc) {
        boolean valid = false;
        if (loc.exists()) {
            // The path is built by adding "/" to the string, so the check relies on that
            // separator.
            File f = new File(loc.getPath() + "/tags/small install");
            if (f.exists())
                valid = true;
        }
        return valid;
    }
}
