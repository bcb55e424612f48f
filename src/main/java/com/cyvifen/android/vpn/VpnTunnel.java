package com.cyvifen.android.vpn;

import android.os.SystemClock;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Date;

public class VpnTunnel {

    public static volatile long bytesRead = 0;
    public static volatile long bytesWritten = 0;
    public static volatile long controlBytesSent = 0;
    public static volatile long extraBytesSent = 0;
    public static volatile long usageStartTime = 0;
    public String host = "";
    public int port = -1;
    public long lastActivity = 0;
    public Exception readException = null;
    public Exception writeException = null;
    public long writeCount = 0;
    private String vpnIp = "10.0.0.6";
    public ByteBuffer ipBuffer = ByteBuffer.allocate(4);
    private DatagramChannel channel;
    private InetSocketAddress address;
    private long stopUntil;
    private long lastStopTime;
    private long testSentTime;
    private long pingSentTime;
    private int lastSentLength = 0;
    private int successCount;
    private int testCount;
    private boolean testPending;
    private boolean waitingForReply;
    private boolean replyPending;
    private int status;
    private int mtu = 1400;
    private int lastWriteCount;
    private boolean connected;

    VpnTunnel(String host, int port) {
        this.host = host;
        this.port = port;
        address = new InetSocketAddress(host, port);
        resetStatus();
        stopUntil = 0;
        lastStopTime = 0;
        testSentTime = 0;
        pingSentTime = 0;
        successCount = 0;
        testCount = 0;
        testPending = false;
        waitingForReply = false;
        replyPending = false;
        lastActivity = VpnCore.nowSeconds - 600 + 120;
        String savedIp = getVpnSubnetIp();
        setVpnIp((savedIp.length() == 0) ? "10.0.0.6" : savedIp);
        connect();
    }

    public static void resetUsage() {
        bytesWritten = bytesRead = extraBytesSent = controlBytesSent = 0;
        usageStartTime = System.currentTimeMillis();
    }

    public static void logUsage() {
        long overhead = controlBytesSent + extraBytesSent;
        long data = bytesRead + bytesWritten - overhead;
        Date start = new Date(usageStartTime);
        Date end = new Date(System.currentTimeMillis());
        VpnCore.logMessage(true, "data usage: " +
                overhead + ":" + data + " (" + bytesRead + ":" +
                bytesWritten + ":" + controlBytesSent + ":" + extraBytesSent + "), " +
                "from " + start.toString() + " to " + end.toString());
        resetUsage();
    }


    private boolean sendControl(String cmd) {
        boolean result = false;
        lastSentLength = cmd.length();
        if (writePacket(ByteBuffer.wrap(cmd.getBytes()))) {
            controlBytesSent += lastSentLength;
            result = true;
        }
        return result;
    }

    private boolean connect() {
        connected = false;
        try {
            Thread.interrupted(); // clear the flag
            channel = DatagramChannel.open();
            if (!CyviFenApplication.isLollipop) {
                channel.socket().connect(address);
            }
            channel.connect(address);
            if (CyviFenApplication.isIceCreamSandwich) {
                if (NsVpnService.vpnInterface != null) {
                    try {
                        ((NsVpnService) VpnCore.service).protect(this.channel.socket());
                    } catch (Exception ignored) {
                    }
                }
                this.channel.configureBlocking(false);
            } else {
                this.channel.socket().setSoTimeout(1000);
            }
            connected = channel.socket().isConnected();
            VpnCore.logDebug("Connect to VPN " + host + ":" + port);
        } catch (Exception ex) {
            android.util.Log.d("vpn", ex.toString());
        }
        return connected;
    }


    int readPacket(ByteBuffer packet) {
        int result = 0;
        try {
            result = channel.read(packet);
        } catch (PortUnreachableException e) {
            readException = e;
            onConnectionLost(true);
            VpnCore.logException("reading packet from tunnel ", e);
            return -1;
        } catch (NoRouteToHostException e) {
            readException = e;
            onConnectionLost(true);
            VpnCore.logException("reading packet from tunnel ", e);
            return -1;
        } catch (Exception e) {
            readException = e;
            connected = false;
            VpnCore.logException("reading packet from tunnel ", e);
            return -1;
        }
        if ((result != 0)) {
            if (result < 0) {
                connected = false;
                VpnCore.logDebug("reading packet from tunnel - got length < 0");
                result = -1;
            } else {
                bytesRead += result;
                replyPending = false;
                if (waitingForReply) {
                    waitingForReply = false;
                    successCount++;
                }
                lastActivity = VpnCore.nowSeconds;
                writeCount = 0;
            }
        }
        return result;
    }


    public String getVpnSubnetIp() {
        return CyviFenApplication.prefs.getString("MyIpInVpnSubnet", "");
    }

    void setMtu(int value) {
        mtu = value;
    }

    public void saveVpnSubnetIp(String ip) {
        CyviFenApplication.prefsEditor.putString("MyIpInVpnSubnet", ip);
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
    }

    void onConnectionLost(boolean isException) {
        if (status > 0) {
            if (isException) {
                PrimaryServerClient.sendLog("Got internal Exception that VPN server(" + host + ") stopped");
            } else {
                PrimaryServerClient.sendLog("Got 'stop' from VPN " + host);
            }
            lastStopTime = SystemClock.elapsedRealtime();
            lastActivity = 0;
            stopUntil = lastStopTime + 60000;
            status = 0;
            clearTestPending();
        }

    }

    boolean sendTest(Boolean resend) {
        boolean result = true;
        if (!testPending || resend) {
            successCount = 0;
            testCount = 0;
            testPending = true;
        }
        if (NsVpnClient.vpnFlowStarted) {
            VpnCore.logDebug("sending test to " + host + ":" + port);
        }
        if (sendControl("\u0001test ")) {
            testSentTime = SystemClock.elapsedRealtime();
            waitingForReply = true;
            replyPending = true;
            testCount++;
        } else {
            result = false;
        }
        return result;
    }

    void sendPing(String netId) {
        if (NsVpnClient.vpnFlowStarted) {
            VpnCore.logDebug("sending ping to " + host + ":" + port);
        }
        String cmd = "\u0001ping " +
                vpnIp + " " +
                LocationTracker.locationText + " " +
                netId + " " +
                LocationTracker.accuracyText + " " +
                DeviceInfo.getHardwareId() + " " +
                (VpnCore.switched ? "1" : "0") + " " +
                "";
        if (sendControl(cmd)) {
            pingSentTime = SystemClock.elapsedRealtime();
            replyPending = true;
            VpnCore.switched = false;
        }
    }

    boolean writePacket(ByteBuffer packet) {
        boolean result = false;
        try {
            lastWriteCount = channel.write(packet);
            connected = (lastWriteCount == packet.limit());
            writeCount++;
            bytesWritten += lastWriteCount;
            result = connected;
        } catch (PortUnreachableException e) {
            writeException = e;
            onConnectionLost(true);
            VpnCore.logException("writing packet to tunnel ", e);
        } catch (NoRouteToHostException e) {
            writeException = e;
            onConnectionLost(true);
            VpnCore.logException("writing packet to tunnel ", e);
        } catch (ConnectException e) {
            writeException = e;
            onConnectionLost(true);
            VpnCore.logException("writing packet to tunnel ", e);
        } catch (Exception e) {
            writeException = e;
            connected = false;
            VpnCore.logException("writing packet to tunnel ", e);
        }
        return result;
    }


    void setVpnIp(String value) {
        vpnIp = value;
        ((Buffer) ipBuffer).clear();
        String[] parts = vpnIp.split("[.]");
        for (String part : parts) {
            ipBuffer.put((byte) Integer.parseInt(part));
        }
        saveVpnSubnetIp(value);
    }

    void setStatus(String value) {
        int newStatus = Integer.parseInt(value);
        if (status != newStatus) {
            PrimaryServerClient.sendLog("Got 'stat " + value + "' from VPN " + host);
            status = newStatus;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    void closeChannel() {
        if (channel != null) {
            try {
                channel.socket().close();
                channel.disconnect();
                channel.close();
            } catch (Exception ex) {

            }
            channel = null;
        }
    }

    boolean reconnect() {
        clearTestPending();
        waitingForReply = false;
        replyPending = false;
        closeChannel();
        return connect();
    }

    void sendConn() {
        String cmd = "\u0001conn"+" "+
                DeviceInfo.deviceId +" "+
                DeviceInfo.versionName+" "+
                LocationTracker.locationText +" "+
                        "";
        if (sendControl(cmd)  ) {
            replyPending = true;
        }
    }

    void sendRecognition() {
        if (NsVpnClient.vpnFlowStarted) {
            VpnCore.logDebug("sending recg to " + host);
        }
        StringBuilder builder = new StringBuilder();
        builder
                .append("\u0001recg")
                .append(" ").append(vpnIp)
                .append(" ").append(DeviceInfo.deviceId)
                .append(" ");
        sendControl(builder.toString());
    }


    String getVpnIp() {
        return vpnIp;
    }

    int getMtu() {
        return mtu;
    }

    void resetStatus() {
        status = 10;
    }

    DatagramSocket getSocket() {
        return channel == null ? null : channel.socket();
    }

    int getStatus() {
        return status;
    }

    int getSuccessPercent() {
        return (status == 0) ? -1 : (testPending && testCount >= 6) ? successCount * 100 / testCount : 0;
    }

    boolean isReplyPending() {
        return replyPending;
    }

    long getPingTime() {
        return pingSentTime /1000;
    }
    long getTestTime() {
        return testSentTime/1000;
    }

    boolean isStopped() {
        return SystemClock.elapsedRealtime() > stopUntil;
    }

    void clearTestPending() {
        testPending = false;
    }
}
