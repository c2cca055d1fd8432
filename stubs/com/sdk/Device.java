package com.sdk;

/**
 * Stand-in for the device SDK's Device, which no registry serves: a plain holder of the id of the
 * device under test, with only what TestUnit calls.
 */
public class Device
{
    private String deviceId;

    /**
     * @param deviceId : the id of the device under test
     */
    public Device(String deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * @return : the placeholder used when no device was set
     */
    public static Device nullDevice()
    {
        return new Device("nullDevice");
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString()
    {
        return "Device id : "+deviceId+"\n";
    }
}
