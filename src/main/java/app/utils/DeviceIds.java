/*
 * Mutable holder for device identifier strings; each field is null until assigned.
 */
package app.utils;

public class DeviceIds {
    public String deviceId;
    public String androidId;
    public String oaid;
}
