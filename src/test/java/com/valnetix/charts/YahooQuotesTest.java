/*
 * Runs YahooQuotes against a local HttpServer that serves canned CSV bodies for three symbols and
 * answers 404 for any other symbol. The tests check that closes come newest first and month starts
 * are counted from the oldest row. They also check that closes before a split are rescaled and
 * that a failed load keeps the previous symbol.
 */
package com.valnetix.charts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fetches through the proxy system properties, as StockCharts sets them, from a local server that
 * answers the full request URL with the rows below.
 */
public class YahooQuotesTest {
  private static final String HEADER = "Date,Open,High,Low,Close,Volume,Adj Close\n";
  private static final Map<String, String> BODIES = Map.of(
      "ACME", HEADER
          + "2026-12-02,12,13,11,12.5,100,12.5\n"
          + "2026-12-01,12,13,11,12.0,100,12.0\n"
          + "2026-11-30,12,13,11,11.0,100,11.0\n"
          + "2026-11-27,12,13,11,11.5,100,11.5\n"
          + "2026-10-30,12,13,11,10.0,100,10.0\n",
      "SPLT", HEADER
          + "2026-12-02,53,53,53,53,100,53\n"
          + "2026-12-01,52,52,52,52,100,52\n"
          + "2026-11-30,104,104,104,104,100,104\n"
          + "2026-11-27,106,106,106,106,100,106\n",
      "HTML", "<html><body>Not a quote file</body></html>\n");
  private static HttpServer s_server;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system pick a free port, which is read back below for proxyPort.
    s_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s_server.createContext("/table.csv", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      // Everything after the first "&s=" is taken as the symbol, so it must be the last parameter
      // in the query.
      String body = BODIES.get(query.substring(query.indexOf("&s=") + 3));
      if (body == null) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(bytes);
        }
      }
      exchange.close();
    });
    s_server.start();
    // The JDK's default proxy selector also reads these legacy names, so plain HTTP requests
    // through URL connections go to this server whatever host the URL names.
    System.setProperty("proxyHost", "127.0.0.1");
    System.setProperty("proxyPort", Integer.toString(s_server.getAddress().getPort()));
  }

  @AfterClass
  public static void stopServer() {
    // Cleared so that later tests in the same JVM connect directly again.
    System.clearProperty("proxyHost");
    System.clearProperty("proxyPort");
    s_server.stop(0);
  }

  @Test
  public void readsClosesNewestFirstAndMonthStartsFromTheOldest() {
    YahooQuotes quotes = new YahooQuotes();
    assertTrue(quotes.initSymbol("ACME", 300));
    // The five closes keep the row order, newest first, and the current price equals the newest
    // close, 12.5.
    assertArrayEquals(new float[] {12.5F, 12.0F, 11.0F, 11.5F, 10.0F}, quotes.getCloses(), 0F);
    assertEquals(12.5F, quotes.getCurrentPrice(), 0F);
    assertEquals("ACME", quotes.getName());
    // October is the oldest month; November starts 1 close and December 3 closes from it.
    assertArrayEquals(new int[] {10, 1, 3}, quotes.getMonthStarts());
  }

  @Test
  public void bringsOlderRowsOfASplitToTheNewerScale() {
    YahooQuotes quotes = new YahooQuotes();
    assertTrue(quotes.initSymbol("SPLT", 300));
    // Closes run 53, 52, 104, 106 newest first; the drop from 104 to 52 is a halving, so the two
    // older rows are expected as 52 and 53.
    assertArrayEquals(new float[] {53F, 52F, 52F, 53F}, quotes.getCloses(), 0.001F);
  }

  @Test
  public void unknownSymbolOrMissingHeaderFailsAndKeepsTheLoadedSymbol() {
    YahooQuotes quotes = new YahooQuotes();
    assertTrue(quotes.initSymbol("ACME", 300));
    // NONE gets a 404 and HTML has no header line; both calls return false, while the name and
    // price still report ACME.
    assertFalse(quotes.initSymbol("NONE", 300));
    assertFalse(quotes.initSymbol("HTML", 300));
    assertEquals("ACME", quotes.getName());
    assertEquals(12.5F, quotes.getCurrentPrice(), 0F);
  }
}
