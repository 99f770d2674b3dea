package net.soldavan.myth.install.utils.reflect;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.lang.reflect.Method;

/**
 * Joins the installer to the application menu through java.awt.Desktop, where the platform has
 * one; elsewhere its calls do nothing else.
 */
public class OSXAdapter {
    private static boolean quitEnabled = true;

    private static Desktop getDesktop(Desktop.Action action) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action)) {
            return Desktop.getDesktop();
        }
        return null;
    }

    /**
     * About in the application menu invokes handler on target.
     */
    public static void setAboutHandler(final Object target, final Method handler) {
        Desktop desktop = getDesktop(Desktop.Action.APP_ABOUT);
        if (desktop != null) {
            desktop.setAboutHandler(new AboutHandler() {
                public void handleAbout(AboutEvent event) {
                    try {
                        handler.invoke(target, (Object[]) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * While quit is disabled, a quit request from the application menu is cancelled.
     */
    public static void setQuitEnabled(boolean enabled) {
        quitEnabled = enabled;
        Desktop desktop = getDesktop(Desktop.Action.APP_QUIT_HANDLER);
        if (desktop != null) {
            desktop.setQuitHandler(new QuitHandler() {
                public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
                    if (quitEnabled) {
                        response.performQuit();
                    } else {
                        response.cancelQuit();
                    }
                }
            });
        }
    }
}
