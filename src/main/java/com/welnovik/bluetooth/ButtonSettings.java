/*
 * A plain holder with public fields, filled by ButtonDatabaseHelper.getAllButtons and read by the
 * list adapters.
 */
package com.welnovik.bluetooth;

/**
 * One stored button, a field for each column of BtnSettingsTB. category is the button type that
 * the icons are chosen by.
 */
public class ButtonSettings {
    /**
     * The SR key of the row.
     */
    public int id;
    public String bleDeviceId;
    public String name;
    public String voiceOnCmd;
    public String voiceOffCmd;
    public String bleOnCmd;
    public String bleOffCmd;
    public String category;
    public int orderBy;
}
