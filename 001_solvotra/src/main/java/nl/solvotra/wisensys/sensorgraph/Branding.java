/*
 * Two product brandings. Each bundles a window title, a backslash-separated application folder
 * path, a logo image path, a company name, and a regular and a small application icon. Both icons
 * of both constants are requested from the default AWT Toolkit, using paths held in WiSensysIcon,
 * when the enum class initializes.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Image;
import java.awt.Toolkit;

public enum Branding
{
    WISENSYS("WiSensys SensorGraph", "WiSensys\\SensorGraph", "images/wisensys.gif", "Example Sensors Ltd.", Toolkit.getDefaultToolkit().getImage(WiSensysIcon.APPLICATION_ICON_WIV.path),
            Toolkit.getDefaultToolkit().getImage(WiSensysIcon.APPLICATION_ICON_WIV_SMALL.path)),
    ATAL("Brightline SensorTrend", "Brightline\\SensorTrnd", "images/atal.gif", "Brightline Measurement Group", Toolkit.getDefaultToolkit().getImage(WiSensysIcon.APPLICATION_ICON_ATAL.path),
            Toolkit.getDefaultToolkit().getImage(WiSensysIcon.APPLICATION_ICON_ATAL_SMALL.path));

    public final String title;
    public final String appFolder;
    public final String logo;
    public final String company;
    public final Image icon;
    public final Image smallIcon;

    Branding(String title, String appFolder, String logo, String company, Image icon, Image smallIcon)
    {
        this.title = title;
        this.appFolder = appFolder;
        this.logo = logo;
        this.company = company;
        this.icon = icon;
        this.smallIcon = smallIcon;
    }
}
