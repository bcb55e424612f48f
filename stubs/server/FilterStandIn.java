// Stand-in for the VPN filter server: a UDP server that answers the control messages the app's
// VpnTunnel sends (conn, recg, ping, test) and echoes data packets back to their sender.
//
// Run:   java stubs/server/FilterStandIn.java <udpPort>
//        then type lines on stdin:  status <deviceId|*> <n>   stop <deviceId>   mtu <n>   list
// Tests: FilterStandIn filter = FilterStandIn.start(port); ... filter.received("conn") ...; filter.stop();
//
// Wire format (UDP datagrams; a control message starts with byte 1, then words split by spaces):
//   from the app                                          reply
//   \1conn <deviceId> <versionName> <location>            \1addr <ip> <mtu>   (the device's address in
//                                                         10.0.0.0/24, kept per deviceId from .6 on)
//   \1recg <ip> <deviceId>                                \1stat <status>  or  \1stop
//   \1ping <ip> <location> <netId> <accuracy> <hwId> <switched>
//                                                         \1stat <status>  or  \1stop
//   \1test                                                \1test
//   anything not starting with byte 1 (an IP packet)      the same bytes, echoed back
// <status> is the device's status as set with setStatus / "status" (default 1; 0 means stopped).
// stopDevice / "stop" makes the device's next recg or ping answer \1stop, once.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterStandIn {

    private final DatagramSocket socket;
    private final Thread thread;
    private final boolean verbose;

    // what arrived, in order: control messages without their byte 1, and data packets
    private final List<String> messages = new ArrayList<>();
    private final List<byte[]> packets = new ArrayList<>();

    // data the user sets, and what the server learned
    private final Map<String, String> addresses = new HashMap<>();   // deviceId -> ip
    private final Map<SocketAddress, String> peers = new HashMap<>(); // sender -> deviceId
    private final Map<String, Integer> statuses = new HashMap<>();    // deviceId -> status
    private final Set<String> stopRequests = new HashSet<>();
    private int defaultStatus = 1;
    private int mtu = 1400;
    private int nextHost = 6;

    private FilterStandIn(int port, boolean verbose) throws SocketException {
        this.verbose = verbose;
        socket = new DatagramSocket(new InetSocketAddress(port));
        thread = new Thread(this::serve, "filter stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts serving on the UDP port (0 picks a free one; see port()). */
    public static FilterStandIn start(int port) throws IOException {
        return new FilterStandIn(port, false);
    }

    public void stop() {
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Every control message received, without its leading byte 1 and trailing spaces. */
    public synchronized List<String> received() {
        return new ArrayList<>(messages);
    }

    /** The control messages whose first word is command ("conn", "recg", "ping", "test"). */
    public synchronized List<String> received(String command) {
        List<String> list = new ArrayList<>();
        for (String m : messages)
            if (m.split(" ", -1)[0].equals(command))
                list.add(m);
        return list;
    }

    /** The data packets received (each was echoed back). */
    public synchronized List<byte[]> packets() {
        return new ArrayList<>(packets);
    }

    public synchronized void setStatus(String deviceId, int status) {
        statuses.put(deviceId, status);
    }

    public synchronized void setDefaultStatus(int status) {
        defaultStatus = status;
    }

    public synchronized void setMtu(int value) {
        mtu = value;
    }

    /** The device's next recg or ping is answered with stop. */
    public synchronized void stopDevice(String deviceId) {
        stopRequests.add(deviceId);
    }

    /** The address given to the device, or null. */
    public synchronized String addressOf(String deviceId) {
        return addresses.get(deviceId);
    }

    private void serve() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                byte[] data = Arrays.copyOf(in.getData(), in.getLength());
                byte[] reply = handle(in.getSocketAddress(), data);
                if (reply != null)
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed())
                    log("error: " + e);
            }
        }
    }

    private synchronized byte[] handle(SocketAddress from, byte[] data) {
        if (data.length == 0 || data[0] != 1) {
            packets.add(data);
            log("packet of " + data.length + " bytes from " + from);
            return data;
        }
        String message = new String(data, 1, data.length - 1, StandardCharsets.UTF_8).stripTrailing();
        messages.add(message);
        log("from " + from + ": " + message);
        String[] words = message.split(" ", -1);
        String answer;
        switch (words[0]) {
            case "conn": {
                String deviceId = words.length > 1 ? words[1] : "";
                peers.put(from, deviceId);
                String ip = addresses.get(deviceId);
                if (ip == null) {
                    ip = "10.0.0." + nextHost++;
                    addresses.put(deviceId, ip);
                }
                answer = "addr " + ip + " " + mtu;
                break;
            }
            case "recg": {
                String deviceId = words.length > 2 ? words[2] : "";
                peers.put(from, deviceId);
                answer = statusAnswer(deviceId);
                break;
            }
            case "ping": {
                String deviceId = peers.get(from);
                if (deviceId == null && words.length > 1)
                    for (Map.Entry<String, String> e : addresses.entrySet())
                        if (e.getValue().equals(words[1]))
                            deviceId = e.getKey();
                answer = statusAnswer(deviceId == null ? "" : deviceId);
                break;
            }
            case "test":
                answer = "test";
                break;
            default:
                log("unknown message: " + message);
                return null;
        }
        log("to " + from + ": " + answer);
        byte[] text = answer.getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[text.length + 1];
        reply[0] = 1;
        System.arraycopy(text, 0, reply, 1, text.length);
        return reply;
    }

    private String statusAnswer(String deviceId) {
        if (stopRequests.remove(deviceId))
            return "stop";
        return "stat " + statuses.getOrDefault(deviceId, defaultStatus);
    }

    private void log(String line) {
        if (verbose)
            System.out.println(line);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/FilterStandIn.java <udpPort>");
            System.exit(2);
        }
        FilterStandIn server = new FilterStandIn(Integer.parseInt(args[0]), true);
        System.out.println("filter stand-in on UDP port " + server.port()
                + "; commands: status <deviceId|*> <n>, stop <deviceId>, mtu <n>, list");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("status") && w.length == 3) {
                    if (w[1].equals("*"))
                        server.setDefaultStatus(Integer.parseInt(w[2]));
                    else
                        server.setStatus(w[1], Integer.parseInt(w[2]));
                } else if (w[0].equals("stop") && w.length == 2) {
                    server.stopDevice(w[1]);
                } else if (w[0].equals("mtu") && w.length == 2) {
                    server.setMtu(Integer.parseInt(w[1]));
                } else if (w[0].equals("list")) {
                    synchronized (server) {
                        System.out.println("devices: " + server.addresses + " statuses: " + server.statuses
                                + " default " + server.defaultStatus);
                        System.out.println(server.messages.size() + " messages, " + server.packets.size() + " packets");
                    }
                } else if (w[0].length() > 0) {
                    System.out.println("?");
                }
            } catch (NumberFormatException e) {
                System.out.println("not a number");
            }
        }
        // stdin closed: keep serving until killed
        try {
            server.thread.join();
        } catch (InterruptedException ignored) {
        }
    }
}
