/*
 * Stand-in for the backend server that commands the devices (not a rebuild of it): a small HTTP
 * server answering the app's cmd.php commands from data that its user sets, serving the site pages
 * and files, plus the UDP logger.
 *
 * Run:   java stubs/server/BackendStandIn.java [httpPort [dataDir [loggerPort]]]
 *        (defaults 8765, stubs/server/data, 8077)
 * Tests: BackendStandIn s = BackendStandIn.start(httpPort, dataDir); ... s.stop();
 *        requests and logLines hold what reached it.
 *
 * Data dir (read on every request, so it may be edited while running):
 *   replies.properties  command=reply, the reply in the k=v&k=v form the app parses (no '&' or
 *                       '=' inside a value; values are sent as written). A command not listed
 *                       gets an empty reply. Exceptions:
 *                         is_pass_correct  data=1 when the sent "data" field equals password.txt,
 *                                          else data=0
 *                         time             when not listed, timestamp=<this machine's clock, s>
 *                         get_user_uploaded_image_by_definition  the file images/<type>, 404
 *                                          when missing
 *   password.txt        the stored password (surrounding white space ignored).
 *   site/<a>.html       the page for /mobile.php?a=<a>; without it a plain page naming <a>.
 *   site/<path>         any other path, e.g. the update apk at site/update/<brand>.apk; 404
 *                       when missing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BackendStandIn {
    public static final int DEFAULT_LOGGER_PORT = 8077;

    /** Every cmd.php request received: "command" plus the query and form fields sent. */
    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** Every line received by the UDP logger. */
    public static final List<String> logLines = Collections.synchronizedList(new ArrayList<>());

    private final File dataDir;
    private final HttpServer http;
    private final DatagramSocket logger;

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int loggerPort = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_LOGGER_PORT;
        start(httpPort, dataDir, loggerPort);
        System.out.println("backend stand-in: http port " + httpPort + ", udp logger port " + loggerPort
                + ", data " + dataDir.getAbsolutePath());
    }

    public static BackendStandIn start(int httpPort, File dataDir) throws IOException {
        return start(httpPort, dataDir, DEFAULT_LOGGER_PORT);
    }

    public static BackendStandIn start(int httpPort, File dataDir, int loggerPort) throws IOException {
        return new BackendStandIn(httpPort, dataDir, loggerPort);
    }

    private BackendStandIn(int httpPort, File dataDir, int loggerPort) throws IOException {
        this.dataDir = dataDir;
        logger = new DatagramSocket(loggerPort);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        Thread t = new Thread(this::receiveLogs, "udp logger");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        logger.close();
    }

    private void receiveLogs() {
        byte[] buffer = new byte[65536];
        while (!logger.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                logger.receive(p);
                String line = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                logLines.add(line);
                System.out.println("log " + p.getAddress().getHostAddress() + " " + line);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/cmd.php")) {
                fields.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                command(ex, fields);
            } else if (path.equals("/mobile.php")) {
                String a = fields.getOrDefault("a", "");
                File page = new File(dataDir, "site/" + a + ".html");
                if (!a.contains("/") && page.isFile())
                    send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
                else
                    send(ex, 200, "text/html; charset=utf-8",
                            ("<html><body><h1>" + a + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                File site = new File(dataDir, "site").getCanonicalFile();
                File f = new File(site, path).getCanonicalFile();
                if (f.isFile() && f.getPath().startsWith(site.getPath() + File.separator))
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                else
                    send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private void command(HttpExchange ex, Map<String, String> fields) throws IOException {
        String command = fields.getOrDefault("command", "");
        requests.add(fields);
        System.out.println("cmd " + fields);
        Properties replies = new Properties();
        File repliesFile = new File(dataDir, "replies.properties");
        if (repliesFile.isFile())
            try (Reader r = new InputStreamReader(Files.newInputStream(repliesFile.toPath()), StandardCharsets.UTF_8)) {
                replies.load(r);
            }
        String reply = replies.getProperty(command, "");
        if (command.equals("is_pass_correct")) {
            File passwordFile = new File(dataDir, "password.txt");
            String password = passwordFile.isFile() ? Files.readString(passwordFile.toPath()).trim() : null;
            reply = "data=" + (password != null && password.equals(fields.get("data")) ? "1" : "0");
        } else if (command.equals("time") && !replies.containsKey(command)) {
            reply = "timestamp=" + System.currentTimeMillis() / 1000;
        } else if (command.equals("get_user_uploaded_image_by_definition")) {
            String type = fields.getOrDefault("type", "");
            File image = new File(dataDir, "images/" + type);
            if (!type.contains("/") && image.isFile())
                send(ex, 200, "application/octet-stream", Files.readAllBytes(image.toPath()));
            else
                send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty())
            return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
    }
}
