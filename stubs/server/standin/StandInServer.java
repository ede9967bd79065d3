/*
 * Stand-in for the vendor's servers, which cannot be had here: the document service, the AI
 * repaint service and the share-link service. Test code, JDK only. Start it alone from the
 * project's root with `java stubs/server/standin/StandInServer.java PORT`; the tests start the
 * same class on a free local port.
 *
 * Share links: GET /share/<id> answers {"id":"<id>","url":"http://127.0.0.1:PORT/video/<id>.mp4"}
 * for a video the server has, else 404; GET /video/<id>.mp4 serves that video (video/mp4). The
 * server has one video, id VIDEO_ID: a one-second clip ffmpeg makes in a temp folder on the first
 * request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final String VIDEO_ID = "6900000000000000001";
    private static Path videos;

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/share/", StandInServer::share);
        server.createContext("/video/", StandInServer::video);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void share(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/share/".length());
        if (!Files.isRegularFile(videoFile(id))) {
            send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String url = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/video/" + id + ".mp4";
        String json = "{\"id\":\"" + id + "\",\"url\":\"" + url + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void video(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/video/".length());
        Path file = name.endsWith(".mp4") ? videoFile(name.substring(0, name.length() - 4)) : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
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
}
