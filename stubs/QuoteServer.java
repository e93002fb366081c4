// Stand-in for the daily quote CSV service that YahooQuotes requests, which is gone. A small HTTP
// server on 127.0.0.1 that answers /table.csv?&a=MONTH&b=DAY&c=YEAR&s=SYMBOL, also when the
// request target is the full URL, as it is when the program uses this server as its HTTP proxy.
// It sends the header line of FOLDER/SYMBOL.csv (the symbol upper-cased) and that file's rows
// dated on or after the start date, newest first; with no such file it answers 404.
// Start it with: java stubs/QuoteServer.java PORT FOLDER

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteServer {
  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    Path folder = Path.of(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/table.csv", exchange -> answer(exchange, folder));
    server.start();
    System.out.println("Quote stand-in on 127.0.0.1:" + port + ", serving " + folder);
  }

  private static void answer(HttpExchange exchange, Path folder) throws IOException {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : (raw == null) ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        query.put(pair.substring(0, eq),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    String symbol = query.get("s");
    Path file = (symbol == null) ? null : folder.resolve(symbol.toUpperCase() + ".csv");
    if (file == null || !Files.isRegularFile(file)) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    // The month is 1-based, as the program sends it.
    String start = LocalDate.of(Integer.parseInt(query.get("c")),
        Integer.parseInt(query.get("a")), Integer.parseInt(query.get("b"))).toString();

    List<String> lines = Files.readAllLines(file);
    List<String> rows = new ArrayList<>();
    for (String row : lines.subList(1, lines.size()))
      if (!row.isBlank() && row.split(",")[0].compareTo(start) >= 0) rows.add(row);
    // ISO dates sort as text, so reverse order is newest first.
    Collections.sort(rows, Collections.reverseOrder());

    StringBuilder body = new StringBuilder(lines.get(0)).append('\n');
    for (String row : rows) body.append(row).append('\n');
    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/csv");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
