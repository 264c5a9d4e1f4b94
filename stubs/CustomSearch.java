/* Stand-in for the Custom Search JSON API (which needs the internet and a key): GET /customsearch/v1
 * searches the pages of a TSV file (link, title, text a line) for every word of q, ten results from
 * start on; key, cx and gsc.sort are ignored. Run: java stubs/CustomSearch.java PORT stubs/pages.tsv
 * (PORT 0 takes a free port); it prints the port. */
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class CustomSearch {
    public static void main(String[] args) throws Exception {
        List<String> pages = Files.readAllLines(Path.of(args[1]));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/customsearch/v1", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv.length < 2 ? "" : kv[1], StandardCharsets.UTF_8));
            }
            List<String[]> found = new ArrayList<>();
            for (String line : pages) {
                String[] page = line.split("\t");
                String text = (page[1] + " " + page[2]).toLowerCase();
                boolean all = true;
                for (String word : params.getOrDefault("q", "").toLowerCase().split(" ")) {
                    all &= text.contains(word);
                }
                if (all) found.add(page);
            }
            int start = Integer.parseInt(params.getOrDefault("start", "1"));
            List<String> items = new ArrayList<>();
            for (String[] page : found.subList(Math.min(start - 1, found.size()), Math.min(start + 9, found.size()))) {
                items.add("{\"title\":" + json(page[1]) + ",\"link\":" + json(page[0])
                        + ",\"displayLink\":" + json(URI.create(page[0]).getHost())
                        + ",\"formattedUrl\":" + json(page[0].replaceFirst("^\\w+://", ""))
                        + ",\"snippet\":" + json(page[2]) + "}");
            }
            // Like the real API's, an answer with no results from start on has no "items".
            byte[] body = (items.isEmpty() ? "{}" : "{\"items\":[" + String.join(",", items) + "]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
