/*
 * Stand-in for the reverification web service, which can't be had here: a small working replacement that
 * serves the two URLs the app calls (ConfigUrl.SaveChedoduRejData and ConfigUrl.SaveselfieImage), checks the key,
 * stores the records and their selfies in memory and answers as the app expects.
 * Run on its own: java stubs/WebServiceStub.java <port> <key>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {
    private static final String[] REQUIRED = {"Secretariat_Code", "Uid_Num", "Member_Name", "Application_Type", "Entry_User"};
    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    private final String key;
    private HttpServer server;
    public final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public WebServiceStub(String key) {
        this.key = key;
    }

    public static void main(String[] args) throws IOException {
        new WebServiceStub(args[1]).start(Integer.parseInt(args[0]));
        System.out.println("Web service stand-in on http://localhost:" + args[0] + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/SaveChedoduRejData", this::saveRecord);
        server.createContext("/SaveselfieImage", this::saveImage);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void saveRecord(HttpExchange exchange) throws IOException {
        Map<String, String> record = new HashMap<>();
        Matcher m = PAIR.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            record.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        }
        if (!key.equals(record.get("Key"))) {
            reply(exchange, "{\"status\":\"false\",\"Msg\":\"Invalid Key\"}");
            return;
        }
        for (String field : REQUIRED) {
            if (record.get(field) == null || record.get(field).isEmpty()) {
                reply(exchange, "{\"status\":\"false\",\"Msg\":\"" + field + " is required\"}");
                return;
            }
        }
        String id = String.valueOf(records.size() + 1);
        records.put(id, record);
        reply(exchange, "{\"status\":\"true\",\"Msg\":\"Reverification of " + record.get("Member_Name").replace("\"", "")
                + " saved\",\"ImageId\":\"" + id + "\"}");
    }

    private void saveImage(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        String id = parts.containsKey("id") ? new String(parts.get("id"), StandardCharsets.UTF_8) : "";
        byte[] image = parts.get("Image");
        boolean saved = parts.containsKey("Key") && key.equals(new String(parts.get("Key"), StandardCharsets.UTF_8))
                && records.containsKey(id) && image != null && image.length > 0;
        if (saved) {
            images.put(id, image);
        }
        reply(exchange, "{\"status\":" + saved + "}");
    }

    // The parts of a multipart/form-data body, by name
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.split("boundary=")[1].split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"")
                    .matcher(new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
