// Stand-in for the IPTV provider and the app panel, which can't be had here: a small HTTP server on
// loopback. It answers Xtream player_api.php?action=get_short_epg from the programmes it holds,
// serves ibo.json from the app info it holds, keeps what category_sync is sent, per account, and
// answers 404 to any other path, as to a stream of an offline channel. It logs each request line.
package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    /** One programme of a channel's guide, times in seconds since the epoch. */
    public static class Programme {
        public final String title;
        public final long start;
        public final long stop;

        public Programme(String title, long start, long stop) {
            this.title = title;
            this.start = start;
            this.stop = stop;
        }
    }

    // Programmes by stream id, in time order.
    public final Map<String, List<Programme>> programmes = new HashMap<>();
    // The panel's answer to ibo.json.
    public JSONObject appInfo = new JSONObject();
    // Posted category_sync forms by "mac_address|username".
    public final Map<String, Map<String, String>> categorySync = new LinkedHashMap<>();

    private final HttpServer server;

    /** Listens on 127.0.0.1 at the port given; 0 takes a free one. */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println("stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        String body = null;
        try {
            if (path.endsWith("/player_api.php")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                if ("get_short_epg".equals(query.get("action"))) {
                    body = shortEpg(query.get("stream_id"));
                }
            } else if (path.endsWith("/ibo.json")) {
                body = appInfo.toString();
            } else if (path.endsWith("/category_sync") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> posted = form(read(exchange.getRequestBody()));
                synchronized (categorySync) {
                    categorySync.put(posted.get("mac_address") + "|" + posted.get("username"), posted);
                }
                body = new JSONObject().put("status", "ok").toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Listings as the protocol sends them: base64 titles, local start and end, epoch timestamps.
    private String shortEpg(String streamId) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONArray listings = new JSONArray();
        List<Programme> list = programmes.get(streamId);
        for (Programme programme : list == null ? new ArrayList<Programme>() : list) {
            listings.put(new JSONObject()
                    .put("title", Base64.encodeToString(programme.title.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                    .put("start", format.format(new Date(programme.start * 1000)))
                    .put("end", format.format(new Date(programme.stop * 1000)))
                    .put("start_timestamp", String.valueOf(programme.start))
                    .put("stop_timestamp", String.valueOf(programme.stop))
                    .put("stream_id", streamId));
        }
        return new JSONObject().put("epg_listings", listings).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return values;
    }
}
