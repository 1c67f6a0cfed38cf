/*
 * Immutable description of one peer found on the local network: an id, a display name, an IP
 * address and a port, all set once in the constructor.
 */
package com.garrevan.Ysanalysis.data.model;

/**
 * 局域网内发现的设备（运行传输服务的另一台手机）
 */
public class DiscoveredDevice {

    private final String id;
    private final String name;
    private final String ipAddress;
    private final int port;

    /**
     * Nothing is validated, so null strings or an out-of-range port are stored exactly as given.
     */
    public DiscoveredDevice(String id, String name, String ipAddress, int port) {
        this.id = id;
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}
