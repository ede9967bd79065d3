/*
 * Stand-in for the vendor's servers, which cannot be had here: the document service, the AI
 * repaint service and the share-link service. Test code, JDK only. Start it alone from the
 * project's root with `java stubs/server/standin/StandInServer.java PORT`; the tests start the
 * same class on a free local port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    static final String DOCUMENTS = "/sywapp/public/index.php/v1/document_factory/";

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(DOCUMENTS + "get_document_list", StandInServer::documentList);
        server.createContext(DOCUMENTS + "get_document_detail", StandInServer::documentDetail);
        server.createContext(DOCUMENTS + "get_document_content", StandInServer::documentDetail);
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
