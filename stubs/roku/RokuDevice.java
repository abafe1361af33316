// Stand-in for a Roku TV (a device, not rebuilt): a small HTTP server on 127.0.0.1 answering the
// External Control Protocol calls the app makes. It records every key and launch it receives;
// SELECT pressed while a channel's store page is open (POST /install/<id>) installs that channel.
// By hand: java -cp target/classes roku.RokuDevice <port> <installed channel ids...>
package roku;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RokuDevice {
    public final List<String> keys = Collections.synchronizedList(new ArrayList<>());
    public final List<String> launches = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> installed = Collections.synchronizedSet(new LinkedHashSet<>());
    private final HttpServer server;
    private volatile String storePage; // channel whose store page is open, or null
    private volatile boolean print;

    public RokuDevice(int port, String... installedChannelIds) throws IOException {
        installed.addAll(Arrays.asList(installedChannelIds));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public boolean isInstalled(String id) { return installed.contains(id); }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        ex.getRequestBody().readAllBytes();
        if (method.equals("GET") && path.equals("/query/device-info")) {
            reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<device-info>\n"
                    + "<model-name>Roku Stand-in</model-name>\n<model-number>0000X</model-number>\n"
                    + "<friendly-device-name>Roku Stand-in " + getPort() + "</friendly-device-name>\n</device-info>\n");
        } else if (method.equals("GET") && path.equals("/query/apps")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
            synchronized (installed) {
                // A Roku's /query/apps entries also carry type and version attributes and the
                // channel's name as text; this stub writes only the id, as both the attribute and
                // the text.
                for (String id : installed) xml.append("<app id=\"").append(id).append("\">").append(id).append("</app>\n");
            }
            reply(ex, 200, xml.append("</apps>\n").toString());
        } else if (method.equals("POST") && path.startsWith("/keypress/")) {
            String key = path.substring("/keypress/".length());
            record(keys, "key", key);
            String page = storePage;
            if (key.equals("Select") && page != null) installed.add(page);
            if (key.equals("Home")) storePage = null;
            reply(ex, 200, null);
        } else if (method.equals("POST") && path.startsWith("/launch/")) {
            String id = path.substring("/launch/".length());
            record(launches, "launch", query == null ? id : id + "?" + query);
            reply(ex, installed.contains(id) ? 200 : 404, null);
        } else if (method.equals("POST") && path.startsWith("/install/")) {
            storePage = path.substring("/install/".length());
            if (print) System.out.println("install " + storePage);
            reply(ex, 200, null);
        } else {
            reply(ex, 404, null);
        }
    }

    private void record(List<String> list, String kind, String value) {
        list.add(value);
        if (print) System.out.println(kind + " " + value);
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        RokuDevice roku = new RokuDevice(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        roku.print = true;
        System.out.println("Roku stand-in listening on 127.0.0.1:" + roku.getPort());
    }
}
