package com.garrevan.Ysanalysis.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevan.Ysanalysis.data.model.DiscoveredDevice;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 局域网设备发现（UDP 广播）：
 * - 广告：开启传输服务后监听 {@link #DISCOVERY_PORT}，收到其他设备的探测包就回复本机名称与服务端口；
 * - 发现：向当前 Wi-Fi 网段的广播地址周期发送探测包，收集回复的设备。
 * 广播地址取自当前 Wi-Fi 网络的 LinkProperties，取不到时不发送任何数据。
 */
public class DeviceDiscoveryManager {

    private static final String TAG = "DeviceDiscoveryManager";
    public static final int DISCOVERY_PORT = 9998;
    public static final String NAME_PREFIX = "Analysis-";
    private static final String TYPE_DISCOVER = "discover";
    private static final String TYPE_DEVICE = "device";
    private static final long PROBE_INTERVAL_MS = 2000;

    private static DeviceDiscoveryManager instance;

    private final Context context;
    /** 本机标识，用于忽略自己的探测/回复 */
    private final String selfId = UUID.randomUUID().toString();
    private final Map<String, DiscoveredDevice> devices = new LinkedHashMap<>();

    private final MutableLiveData<List<DiscoveredDevice>> _discoveredDevices = new MutableLiveData<>(new ArrayList<>());
    public final LiveData<List<DiscoveredDevice>> discoveredDevices = _discoveredDevices;
    private final MutableLiveData<Boolean> _isSearching = new MutableLiveData<>(false);
    public final LiveData<Boolean> isSearching = _isSearching;

    private DatagramSocket advertiseSocket;
    private DatagramSocket discoverySocket;
    private volatile boolean searching;
    /** 部分设备的 Wi-Fi 默认过滤广播包，广告/发现期间持有组播锁 */
    private WifiManager.MulticastLock multicastLock;

    private DeviceDiscoveryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 由 App 启动时调用：关闭旧实例的套接字，绑定当前应用
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.stopAdvertising();
            instance.stopDiscovery();
        }
        instance = new DeviceDiscoveryManager(context);
    }

    public static synchronized DeviceDiscoveryManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDiscoveryManager(context);
        }
        return instance;
    }

    // ==================== 广告 ====================

    public synchronized void startAdvertising(int port) {
        if (advertiseSocket != null) {
            return;
        }
        try {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(DISCOVERY_PORT));
            advertiseSocket = socket;
            new Thread(() -> answerProbes(socket, port), "DeviceAdvertiser").start();
            LogUtils.d(TAG, "开始广播本机服务, port=" + port);
        } catch (IOException e) {
            LogUtils.e(TAG, "无法监听发现端口", e);
        }
        updateMulticastLock();
    }

    public synchronized void stopAdvertising() {
        if (advertiseSocket != null) {
            advertiseSocket.close();
            advertiseSocket = null;
        }
        updateMulticastLock();
    }

    private void answerProbes(DatagramSocket socket, int port) {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JsonObject message = parse(packet);
                if (message == null || !TYPE_DISCOVER.equals(text(message, "type")) || selfId.equals(text(message, "id"))) {
                    continue;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("type", TYPE_DEVICE);
                reply.addProperty("id", selfId);
                reply.addProperty("name", NAME_PREFIX + Build.MODEL);
                reply.addProperty("port", port);
                send(socket, reply, packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    LogUtils.w(TAG, "应答探测失败: " + e.getMessage());
                }
            }
        }
    }

    // ==================== 发现 ====================

    public synchronized void startDiscovery() {
        if (searching) {
            return;
        }
        searching = true;
        synchronized (devices) {
            devices.clear();
        }
        _discoveredDevices.postValue(new ArrayList<>());
        _isSearching.postValue(true);
        updateMulticastLock();
        new Thread(this::discover, "DeviceDiscovery").start();
    }

    public synchronized void stopDiscovery() {
        searching = false;
        if (discoverySocket != null) {
            discoverySocket.close();
            discoverySocket = null;
        }
        _isSearching.postValue(false);
        updateMulticastLock();
    }

    private synchronized void updateMulticastLock() {
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }
            multicastLock = wifiManager.createMulticastLock(TAG);
            multicastLock.setReferenceCounted(false);
        }
        if (advertiseSocket != null || searching) {
            multicastLock.acquire();
        } else if (multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    private void discover() {
        InetAddress broadcast = wifiBroadcastAddress();
        if (broadcast == null) {
            LogUtils.w(TAG, "当前没有可用的 Wi-Fi 网段，无法发现设备");
            stopDiscovery();
            return;
        }
        DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
        } catch (IOException e) {
            LogUtils.e(TAG, "无法创建发现套接字", e);
            _isSearching.postValue(false);
            return;
        }
        synchronized (this) {
            if (!searching) {
                socket.close();
                return;
            }
            discoverySocket = socket;
        }
        JsonObject probe = new JsonObject();
        probe.addProperty("type", TYPE_DISCOVER);
        probe.addProperty("id", selfId);
        long nextProbe = 0;
        byte[] buffer = new byte[1024];
        while (searching && !socket.isClosed()) {
            try {
                if (System.currentTimeMillis() >= nextProbe) {
                    send(socket, probe, new InetSocketAddress(broadcast, DISCOVERY_PORT));
                    nextProbe = System.currentTimeMillis() + PROBE_INTERVAL_MS;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                onReply(parse(packet), packet.getAddress());
            } catch (SocketTimeoutException ignored) {
                // 继续下一轮探测
            } catch (IOException e) {
                if (searching) {
                    LogUtils.w(TAG, "发现设备出错: " + e.getMessage());
                }
            }
        }
    }

    private void onReply(JsonObject message, InetAddress from) {
        if (message == null || !TYPE_DEVICE.equals(text(message, "type"))) {
            return;
        }
        String id = text(message, "id");
        if (id.isEmpty() || selfId.equals(id)) {
            return;
        }
        int port = message.has("port") && message.get("port").isJsonPrimitive()
                && message.get("port").getAsJsonPrimitive().isNumber() ? message.get("port").getAsInt() : 0;
        DiscoveredDevice device = new DiscoveredDevice(id, text(message, "name"), from.getHostAddress(), port);
        synchronized (devices) {
            devices.put(id, device);
            _discoveredDevices.postValue(new ArrayList<>(devices.values()));
        }
        LogUtils.d(TAG, "发现设备: " + device.getName() + " " + device.getIpAddress());
    }

    /**
     * 当前 Wi-Fi 网络的 IPv4 广播地址（地址 | ~掩码）
     */
    private InetAddress wifiBroadcastAddress() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return null;
        }
        LinkProperties properties = cm.getLinkProperties(network);
        if (properties == null) {
            return null;
        }
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            if (linkAddress.getAddress() instanceof Inet4Address) {
                byte[] bytes = linkAddress.getAddress().getAddress();
                int address = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
                int prefix = linkAddress.getPrefixLength();
                int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
                int broadcast = address | ~mask;
                try {
                    return InetAddress.getByAddress(new byte[]{(byte) (broadcast >>> 24), (byte) (broadcast >>> 16),
                            (byte) (broadcast >>> 8), (byte) broadcast});
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static void send(DatagramSocket socket, JsonObject message, SocketAddress to) throws IOException {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private static JsonObject parse(DatagramPacket packet) {
        try {
            return JsonParser.parseString(new String(packet.getData(), packet.getOffset(), packet.getLength(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject message, String key) {
        return message.has(key) && message.get(key).isJsonPrimitive() ? message.get(key).getAsString() : "";
    }
}
