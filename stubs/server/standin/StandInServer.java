/*
 * Stand-in for the vendor's servers, which cannot be had here: the document service, the AI
 * repaint service and the share-link service (README.md lists the endpoints). Test code, JDK
 * only. Start it alone from the project's root with
 * `java stubs/server/standin/StandInServer.java PORT [VIDEOS]`; the tests start the same class
 * on a free local port.
 *
 * Share links: GET /share/<id> answers {"id":"<id>","url":"http://127.0.0.1:PORT/video/<id>.mp4"}
 * for a video the server has, else 404; GET /video/<id>.mp4 serves that video (video/mp4). The
 * server has every <id>.mp4 in its videos folder: VIDEOS when given, else a temp folder holding
 * one video, id VIDEO_ID, a one-second clip ffmpeg makes there on the first request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    static final String DOCUMENTS = "/sywapp/public/index.php/v1/document_factory/";
    public static final String VIDEO_ID = "6900000000000000001";
    private static Path videos;

    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            videos = Paths.get(args[1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/share/", StandInServer::share);
        server.createContext("/video/", StandInServer::video);
        server.createContext("/ai_repaint", StandInServer::aiRepaint);
        server.createContext("/repaint_result/", StandInServer::repaintResult);
        server.createContext(DOCUMENTS + "get_document_list", StandInServer::documentList);
        server.createContext(DOCUMENTS + "get_document_detail", StandInServer::documentDetail);
        server.createContext(DOCUMENTS + "get_document_content", StandInServer::documentDetail);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void share(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/share/".length());
        if (!Files.isRegularFile(videoFile(id))) {
            send(exchange, 404, "text/plain", "no such video".getBytes(UTF_8));
            return;
        }
        String url = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/video/" + id + ".mp4";
        String json = "{\"id\":\"" + id + "\",\"url\":\"" + url + "\"}";
        send(exchange, 200, "application/json", json.getBytes(UTF_8));
    }

    static void video(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/video/".length());
        Path file = name.endsWith(".mp4") ? videoFile(name.substring(0, name.length() - 4)) : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "no such video".getBytes(UTF_8));
            return;
        }
        send(exchange, 200, "video/mp4", Files.readAllBytes(file));
    }

    static synchronized Path videoFile(String id) throws IOException {
        if (videos == null) {
            videos = Files.createTempDirectory("standin-videos");
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
                    "testsrc=size=160x120:rate=10", "-t", "1", "-c:v", "mpeg4",
                    videos.resolve(VIDEO_ID + ".mp4").toString()).inheritIO().start();
            try {
                ffmpeg.waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return videos.resolve(Path.of(id).getFileName() + ".mp4");
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // AI repaint: results computed by /ai_repaint, served under /repaint_result/
    static final Map<String, byte[]> repaintResults = new ConcurrentHashMap<>();
    static final AtomicInteger repaintCount = new AtomicInteger();

    // multipart "image" and "mask": the mask's white pixels are filled from their surroundings
    static void aiRepaint(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        BufferedImage image = parts.containsKey("image") ? ImageIO.read(new ByteArrayInputStream(parts.get("image"))) : null;
        BufferedImage mask = parts.containsKey("mask") ? ImageIO.read(new ByteArrayInputStream(parts.get("mask"))) : null;
        if (image == null || mask == null) {
            send(exchange, 200, "application/json", "{\"ret\":0,\"msg\":\"need image and mask\"}".getBytes(UTF_8));
            return;
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        boolean[] unknown = new boolean[w * h];
        for (int i = 0; i < unknown.length; i++) {
            int m = mask.getRGB(i % w * mask.getWidth() / w, i / w * mask.getHeight() / h);
            unknown[i] = ((m >> 16 & 0xff) + (m >> 8 & 0xff) + (m & 0xff)) / 3 > 127;
        }
        // onion peel: each round, masked pixels next to known ones get their mean
        boolean progress = true;
        while (progress) {
            progress = false;
            boolean[] next = unknown.clone();
            for (int i = 0; i < unknown.length; i++) {
                if (!unknown[i]) {
                    continue;
                }
                int x = i % w, y = i / w, r = 0, g = 0, b = 0, n = 0;
                for (int ny = Math.max(0, y - 1); ny <= Math.min(h - 1, y + 1); ny++) {
                    for (int nx = Math.max(0, x - 1); nx <= Math.min(w - 1, x + 1); nx++) {
                        if (!unknown[ny * w + nx]) {
                            int c = pixels[ny * w + nx];
                            r += c >> 16 & 0xff;
                            g += c >> 8 & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                }
                if (n > 0) {
                    pixels[i] = 0xff000000 | r / n << 16 | g / n << 8 | b / n;
                    next[i] = false;
                    progress = true;
                }
            }
            unknown = next;
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        result.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(result, "png", png);
        String path = "repaint_result/" + repaintCount.incrementAndGet() + ".png";
        repaintResults.put(path, png.toByteArray());
        send(exchange, 200, "application/json", ("{\"ret\":1,\"msg\":\"ok\",\"result\":\"" + path + "\"}").getBytes(UTF_8));
    }

    static void repaintResult(HttpExchange exchange) throws IOException {
        byte[] png = repaintResults.get(exchange.getRequestURI().getPath().substring(1));
        if (png == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(exchange, 200, "image/png", png);
        }
    }

    // form field name -> content of a multipart/form-data body
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        if (!type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static String param(HttpExchange exchange, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        return m.find() ? m.group(1) : "";
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // stubs/server/documents.txt: one document a line, id TAB title TAB content, UTF-8
    static List<String[]> documents() throws IOException {
        List<String[]> documents = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/documents.txt"))) {
            if (!line.isEmpty()) documents.add(line.split("\t", 3));
        }
        return documents;
    }

    // ?page=&rows= -> {"total":N,"rows":[{"id":..,"title":..},..]}, pages from 1
    static void documentList(HttpExchange exchange) throws IOException {
        int rows = Integer.parseInt(param(exchange, "rows")), page = Integer.parseInt(param(exchange, "page"));
        List<String[]> documents = documents();
        List<String> items = new ArrayList<>();
        for (int i = (page - 1) * rows; i < Math.min(page * rows, documents.size()); i++) {
            items.add("{\"id\":" + json(documents.get(i)[0]) + ",\"title\":" + json(documents.get(i)[1]) + "}");
        }
        String json = "{\"total\":" + documents.size() + ",\"rows\":[" + String.join(",", items) + "]}";
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    // ?id= -> {"content":..} or, for get_document_content, an HTML page; 404 for no such id
    static void documentDetail(HttpExchange exchange) throws IOException {
        String id = param(exchange, "id");
        for (String[] d : documents()) {
            if (!d[0].equals(id)) continue;
            boolean html = exchange.getRequestURI().getPath().contains("get_document_content");
            String body = html ? "<html><head><meta charset=\"utf-8\"></head><body><h3>" + d[1] + "</h3><p>" + d[2] + "</p></body></html>"
                    : "{\"content\":" + json(d[2]) + "}";
            send(exchange, 200, (html ? "text/html" : "application/json") + "; charset=utf-8", body.getBytes(UTF_8));
            return;
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }
}
