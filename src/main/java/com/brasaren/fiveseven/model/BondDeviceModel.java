package com.brasaren.fiveseven.model;

/**
 * A saved Bluetooth printer. select is stored as the deviceState column: 1 means it is the
 * printer in use, 0 that it is not.
 */
public class BondDeviceModel {
    private String address, deviceName;
    private int select;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int isSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
