// Part of the stand-in for the app's servers (see StubServers): one request as its handlers read
// it, with the query and form fields decoded.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Request {
  final String method;
  final String host;
  final String path;
  /** The caller's address, e.g. "127.0.0.1", which keys the trending users count. */
  final String client;
  private final Map<String, String> params = new LinkedHashMap<>();

  private Request(String method, String host, String path, String client) {
    this.method = method;
    this.host = host;
    this.path = path;
    this.client = client;
  }

  /** Reads the query string and, for a POST, the form body; a body field wins over a query one. */
  static Request of(HttpExchange exchange) throws IOException {
    String host = exchange.getRequestHeaders().getFirst("Host");
    host = host == null ? "" : host.toLowerCase(Locale.ROOT);
    if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
    String client = exchange.getRequestHeaders().getFirst(Front.CLIENT);
    Request request = new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT), host,
        exchange.getRequestURI().getPath(),
        client != null ? client : exchange.getRemoteAddress().getAddress().getHostAddress());
    request.parse(exchange.getRequestURI().getRawQuery());
    if (request.method.equals("POST")) {
      try (InputStream in = exchange.getRequestBody()) {
        request.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return request;
  }

  /** Example: "q=red+apple&start=10" gives q "red apple" and start "10". */
  private void parse(String form) {
    if (form == null || form.isEmpty()) return;
    for (String pair : form.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String name = decode(eq < 0 ? pair : pair.substring(0, eq));
      String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
      params.put(name, value);
    }
  }

  /** The app sends some values unencoded, so a '%' that starts no escape is kept as it is. */
  private static String decode(String text) {
    return URLDecoder.decode(text.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), StandardCharsets.UTF_8);
  }

  boolean has(String name) {
    return params.containsKey(name);
  }

  /** The field's value, trimmed, or "" when it is missing. */
  String get(String name) {
    String value = params.get(name);
    return value == null ? "" : value.trim();
  }

  /** The field as a number, or fallback when it is missing or not a number. */
  long number(String name, long fallback) {
    try {
      return Long.parseLong(get(name));
    } catch (NumberFormatException e) {
      return fallback;
    }
  }
}
