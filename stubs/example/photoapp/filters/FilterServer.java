// Stand-in for the ArtBot filter server (filters.photoapp.example and the catalogue host
// photoapp.example), which is outside code that can't be had. A small HTTP server on this machine,
// run by the launcher and the tests (never inside the app): it serves the filter-group catalogue
// from a data file, stores uploaded photos under an id, and answers a transform of a stored photo
// with the photo passed through the simple transform the filter names. The app is pointed at it
// with the system property artbot.server (RetrofitClient.SERVER_PROPERTY).
package example.photoapp.filters;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FilterServer {

    /** The catalogue, in the class path. */
    public static final String DATA_FILE = "/artbot/filter_groups.json";
    /** Where the app fetches the catalogue (path of its absolute URL). */
    static final String CATALOGUE_PATH = "/cdn2/selfix_filters_with_without_cartoons.json";

    private final HttpServer server;
    /** The catalogue JSON; "{server}" stands for this server's own address (thumbnail URLs). */
    private final String catalogue;
    private final Map<String, BufferedImage> uploads = new ConcurrentHashMap<>();

    /** Starts a server with this catalogue on a free port of the loopback interface. */
    public FilterServer(String catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with the catalogue of DATA_FILE. */
    public static FilterServer start() throws IOException {
        try (InputStream in = FilterServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IOException(DATA_FILE + " is not in the class path");
            return new FilterServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** e.g. http://localhost:41234 */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.equals(CATALOGUE_PATH)) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, "application/json", catalogue.replace("{server}", "http://" + host)
                        .getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/thumbs/")) {
                send(exchange, 200, "image/png", thumbnail(path));
            } else if (method.equals("POST") && path.equals("/upload")) {
                upload(exchange);
            } else if (method.equals("POST") && path.equals("/transform")) {
                transform(exchange);
            } else {
                send(exchange, 404, "application/json", error("not found"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /** Multipart form with the photo in the part named "file": answers {"id": ...}. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] file = type == null ? null : filePart(body, type);
        BufferedImage image = file == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(file));
        if (image == null) {
            send(exchange, 400, "application/json", error("no image"));
            return;
        }
        String id = UUID.randomUUID().toString();
        uploads.put(id, image);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {"id": ..., "filter": ...}: the stored photo through the filter as PNG, or an error body. */
    private void transform(HttpExchange exchange) throws IOException {
        JsonObject request = new Gson().fromJson(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        BufferedImage image = request.has("id") ? uploads.get(request.get("id").getAsString()) : null;
        if (image == null) {
            send(exchange, 200, "application/json", error("illegal id"));
            return;
        }
        BufferedImage out = request.has("filter") ? apply(request.get("filter").getAsString(), image) : null;
        if (out == null) {
            send(exchange, 200, "application/json", error("transform failed"));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The transforms this server knows; null for any other name. */
    static BufferedImage apply(String filter, BufferedImage in) {
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = in.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                switch (filter) {
                    case "grayscale": {
                        int l = (r * 299 + g * 587 + b * 114) / 1000;
                        r = l; g = l; b = l;
                        break;
                    }
                    case "invert":
                        r = 255 - r; g = 255 - g; b = 255 - b;
                        break;
                    case "sepia": {
                        int sr = (r * 393 + g * 769 + b * 189) / 1000;
                        int sg = (r * 349 + g * 686 + b * 168) / 1000;
                        int sb = (r * 272 + g * 534 + b * 131) / 1000;
                        r = Math.min(255, sr); g = Math.min(255, sg); b = Math.min(255, sb);
                        break;
                    }
                    case "posterize":
                        r = (r & 0xC0) | 0x20; g = (g & 0xC0) | 0x20; b = (b & 0xC0) | 0x20;
                        break;
                    case "mirror":
                        rgb = in.getRGB(w - 1 - x, y);
                        r = (rgb >> 16) & 0xFF; g = (rgb >> 8) & 0xFF; b = rgb & 0xFF;
                        break;
                    default:
                        return null;
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    /** Placeholder thumbnail: one solid colour picked from the file name. */
    private static byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = java.awt.Color.HSBtoRGB((path.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The bytes of the part named "file" of a multipart body, or null. */
    static byte[] filePart(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return null;
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length;
            int dataStart = indexOf(body, headEnd, headStart);
            if (dataStart < 0) return null;
            String head = new String(body, headStart, dataStart - headStart, StandardCharsets.ISO_8859_1);
            dataStart += headEnd.length;
            int next = indexOf(body, boundary, dataStart);
            if (next < 0) return null;
            if (head.contains("name=\"file\"")) {
                // the part ends with CRLF before the next boundary
                return java.util.Arrays.copyOfRange(body, dataStart, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("msg", message);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until stopped: prints its address, to pass as -Dartbot.server. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().getUrl());
    }
}
