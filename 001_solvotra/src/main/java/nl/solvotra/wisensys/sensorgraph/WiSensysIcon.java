package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.net.URI;

import javax.swing.ImageIcon;

/**
 * WiSensys icons used by the GUI.
 */
public enum WiSensysIcon {

    /**
     * Accept icon.
     */
    ACCEPT("accept.png"),
    /**
     * Alarm flag icon.
     */
    ALARM_FLAG_BLUE("alarm_flag_blue.png"),
    /**
     * Alarm flag icon.
     */
    ALARM_FLAG_GREEN("alarm_flag_green.png"),
    /**
     * Alarm flag icon.
     */
    ALARM_FLAG_RED("alarm_flag_red.png"),
    /**
     * Form icon.
     */
    APPLICATION_FORM_MAGNIFY("application_form_magnify.png"),
    /**
     * Application icon.
     */
    APPLICATION_ICON_ATAL("icon_atal.gif"),
    /**
     * Application icon.
     */
    APPLICATION_ICON_WIV("icon.gif"),
    /**
     * Error icon.
     */
    APPLICATION_ERROR("application_error.png"),
    /**
     * Application icon.
     */
    APPLICATION_ICON_WIV_SMALL("icon_small.gif"),
    /**
     * Application icon.
     */
    APPLICATION_ICON_ATAL_SMALL("icon_atal_small.gif"),
    /**
     * Arrow down icon.
     */
    ARROW_DOWN_BLUE("arrow_down_blue.png"),
    /**
     * Circular arrow icon.
     */
    ARROW_REFRESH("arrow_refresh.png"),
    /**
     * Arrow right icon.
     */
    ARROW_RIGHT("arrow_right.png"),
    /**
     * Arrow left icon.
     */
    ARROW_LEFT("arrow_left.png"),
    /**
     * Circular arrow icon.
     */
    ARROW_ROTATE_CLOCKWISE("arrow_rotate_clockwise.png"),
    /**
     * Arrow switch icon.
     */
    ARROW_SWITCH("arrow_switch.png"),
    /**
     * Red arrow up icon.
     */
    ARROW_UP_RED("arrow_up_red.png"),
    /**
     * Bell icon.
     */
    BELL("bell.png"),
    /**
     * Bell add icon.
     */
    BELL_ADD("bell_add.png"),
    /**
     * Bell go icon.
     */
    BELL_GO("bell_go.png"),
    /**
     * Bullet icon.
     */
    BULLET_BLUE("bullet_blue.png"),
    /**
     * Bullet icon.
     */
    BULLET_GREEN("bullet_green.png"),
    /**
     * Bullet icon.
     */
    BULLET_ORANGE("bullet_orange.png"),
    /**
     * Bullet icon.
     */
    BULLET_PURPLE("bullet_purple.png"),
    /**
     * Bullet icon.
     */
    BULLET_RED("bullet_red.png"),
    /**
     * Bullet icon.
     */
    BULLET_YELLOW("bullet_yellow.png"),
    /**
     * White bullet icon.
     */
    BULLET_WHITE("bullet_white.png"),
    /**
     * Calendar icon.
     */
    CALENDAR("calendar.png"),
    /**
     * Cancel icon.
     */
    CANCEL("cancel.png"),
    /**
     * chart icon
     */
    CHART_BAR("chart_bar.png"),
    /**
     * chart icon
     */
    CHART_CURVE("chart_curve.png"),
    /**
     * chart icon
     */
    CHART_CURVE_LIGHT("chart_curve_light.png"),
    /**
     * chart icon
     */
    CHART_CURVE_DARK("chart_curve_dark.png"),
    /**
     * chart icon
     */
    CHART_LINE("chart_line.png"),
    /**
     * chart icon
     */
    CHART_LINE_DELETE("chart_line_delete.png"),
    /**
     * chart icon
     */
    CHART_LINE_EDIT("chart_line_edit.png"),
    /**
     * chart icon
     */
    CHART_LINE_ERROR("chart_line_error.png"),
    /**
     * cog icon
     */
    COG("cog.png"),
    /**
     * Color wheel icon
     */
    COLOR_WHEEL("color_wheel.png"),
    /**
     * comment icon
     */
    COMMENT("comment.png"),
    /**
     * Connect icon.
     */
    CONNECT("connect.png"),
    /**
     * Connection type icon.
     */
    CONNECTION_TYPE_868MHZ("connection_type_868Mhz.png"),
    /**
     * Connection type icon.
     */
    CONNECTION_TYPE_ETHERNET("connection_type_ethernet.png"),
    /**
     * Connection type icon.
     */
    CONNECTION_TYPE_RS232("connection_type_rs232.png"),
    /**
     * Cross icon.
     */
    CROSS("cross.png"),
    /**
     * Database icon.
     */
    DATABASE("database.png"),
    /**
     * Database edit icon.
     */
    DATABASE_EDIT("database_edit.png"),
    /**
     * Database error icon.
     */
    DATABASE_ERROR("database_error.png"),
    /**
     * Save database icon.
     */
    DATABASE_SAVE("database_save.png"),
    /**
     * Date icon.
     */
    DATE("date.png"),
    /**
     * Date icon.
     */
    DATE_GO("date_go.png"),
    /**
     * Delete icon.
     */
    DELETE("delete.png"),
    /**
     * Disconnect icon.
     */
    DISCONNECT("disconnect.png"),
    /**
     * Disk icon
     */
    DISK("disk.png"),
    /**
     * Hard drive icon.
     */
    DRIVE("drive.png"),
    /**
     * Hard drive icon.
     */
    DRIVE_DELETE("drive_delete.png"),
    /**
     * E-mail icon.
     */
    EMAIL("email.png"),
    /**
     * Error icon.
     */
    ERROR("error.png"),
    /**
     * Exclamation icon.
     */
    EXCLAMATION("exclamation.png"),
    /**
     * The eye icon used to view sensor data.
     */
    EYE("eye.png"),
    /**
     * Red flag icon.
     */
    FLAG_RED("flag_red.png"),
    /**
     * Blue flag icon.
     */
    FLAG_BLUE("flag_blue.png"),
    /**
     * Orange flag icon.
     */
    FLAG_ORANGE("flag_orange.png"),
    /**
     * Folder explore icon.
     */
    FOLDER_EXPLORE("folder_explore.png"),
    /**
     * Help icon.
     */
    HELP("help.png"),
    /**
     * Cast icon.
     */
    IPOD_CAST("ipod_cast.png"),
    /**
     * Cast icon.
     */
    IPOD_CAST_ADD("ipod_cast_add.png"),
    /**
     * Cast icon.
     */
    IPOD_CAST_DELETE("ipod_cast_delete.png"),
    /**
     * Lightning icon.
     */
    LIGHTNING("lightning.png"),
    /**
     * Lightning icon.
     */
    LIGHTNING_ADD("lightning_add.png"),
    /**
     * Lock icon.
     */
    LOCK("lock.png"),
    /**
     * Magnifier icon
     */
    MAGNIFIER("magnifier.png"),
    /**
     * Report icon. None of the constants from here to TAG_BLUE_EDIT has its own description, and
     * each one loads the file name given under DIR.
     */
    REPORT("report.png"),
    /**
     * Release notes icon. Its file name does not follow the constant name, so when renaming an
     * image, search here by file name.
     */
    RELEASENOTES("notes-icon-16.png"),
    SUM("sum.png"),
    TABLE("table.png"),
    TABLE_REFRESH("table_refresh.png"),
    TAG_BLUE("tag_blue.png"),
    TAG_BLUE_ADD("tag_blue_add.png"),
    TAG_BLUE_DELETE("tag_blue_delete.png"),
    TAG_BLUE_EDIT("tag_blue_edit.png"),
    /**
     * Tick icon.
     */
    TICK("tick.png"),
    /**
     * Faded tick icon.
     */
    TICK_FADED("tick_faded.png"),
    /**
     * User icon.
     */
    USER("user.png"),
    /**
     * User icon.
     */
    USER_EDIT("user_edit.png"),
    /**
     * Wand icon.
     */
    WAND("wand.png"),
    /**
     * World icon.
     */
    WORLD("world.png"),
    /**
     * Wrench icon.
     */
    WRENCH("wrench.png"),
    /**
     * WiValue base station icon.
     */
    WISENSYS_BASE("wisensys_base.png"),
    /**
     * WiValue range extender icon.
     */
    WISENSYS_RANGEEXTENDER("wisensys_rangeextender.png"),
    /**
     * WiValue range extender icon.
     */
    WISENSYS_RANGEEXTENDER_DISCONNECTED("wisensys_rangeextender_disconnected.png"),
    /**
     * WiValue range extender icon.
     */
    WISENSYS_RANGEEXTENDER_CONNECTED("wisensys_rangeextender_connected.png"),
    /**
     * WiValue sensor icon for sensors that are not known to the GUI.
     */
    WISENSYS_SENSOR("wisensys_sensor.png"),
    /**
     * WiValue sensor icon for sensors that are disconnected.
     */
    WISENSYS_SENSOR_DISCONNECTED("wisensys_sensor_disconnected.png"),
    /**
     * WiValue sensor icon for sensors that are connected.
     */
    WISENSYS_SENSOR_CONNECTED("wisensys_sensor_connected.png"),
    /**
     * WiValue I/O Board icon.
     */
    WISENSYS_IOBOARD("wisensys_ioboard.png"),
    /**
     * WiValue generic sensor icon.
     */
    WISENSYS_SENSORS("wisensys_sensors.png");
    /**
     * The icon directory.
     */
    public final static String DIR = "images/icons/";
    /**
     * Relative path to an icon.
     */
    public final String path;

    /**
     * DIR is relative, so the path resolves against the process working directory, not the
     * classpath. If the program starts from another directory, no icon file is found.
     */
    WiSensysIcon(String filename) {
        this.path = DIR + filename;
    }

    /**
     * Creates a new ImageIcon on every call and reads the image by file path. A missing file does
     * not throw. It gives an icon with no image.
     */
    public ImageIcon getImageIcon() {
        return new ImageIcon(this.path);
    }

    /**
     * File.toURI makes the relative path absolute against the working directory, so
     * images/icons/cross.png becomes file:/…/images/icons/cross.png. The result depends on the
     * working directory at call time.
     */
    public URI getURI() {
        return new File(this.path).toURI();
    }

    /**
     * Suited to Swing components that render HTML text. The src is the absolute file URI, so the
     * image appears only while the file exists at that location.
     */
    public String getHTMLImage() {
        return "<img src='" + this.getURI() + "' />";
    }

    /**
     * Returns the file URI, not the constant name, so string concatenation or a default list
     * renderer shows the location. Use name() to get the constant.
     */
    @Override
    public String toString() {
        return getURI().toString();
    }
}
