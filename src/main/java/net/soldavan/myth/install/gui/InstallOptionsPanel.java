/*
 * Builds a small transparent panel that holds one checkbox, selected by default, for choosing
 * whether the map making tools and documentation are installed; callers read the user's choice
 * through the checkbox that getInstallToolsCheckBox returns.
 */
package net.soldavan.myth.install.gui;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class InstallOptionsPanel extends JPanel
{
    //---------------------------------------------------------------
    // Members
    private JCheckBox installTools;

    //---------------------------------------------------------------
    // Methods
    public InstallOptionsPanel()
    {
        installTools = new JCheckBox("Install Map Making Tools and Documentation");
        installTools.putClientProperty("JComponent.sizeVariant", "small");
        installTools.setOpaque(false);
        installTools.setSelected(true);

        // Uses the look and feel's Aqua inset border when it defines one, and an etched border
        // when it doesn't, so the panel is outlined either way.
        Border aquaBorder = UIManager.getBorder("InsetBorder.aquaVariant");
        if (aquaBorder != null)
        {
            setBorder(aquaBorder);
        }
        else
        {
            setBorder(new EtchedBorder());
        }

        this.setOpaque(false);
        this.setLayout(new CenterLayout());
        add(installTools);
    }

    public JCheckBox getInstallToolsCheckBox()
    {
        return installTools;
    }
}
