// Stands in for the leniency of the real servers about request lines: the app sends some queries
// unencoded (raw UTF-8 bytes, quotes, a lone '%'), which com.sun.net.httpserver refuses with 400
// "URISyntaxException". Front listens on the public ports (80, and 443 with TLS), percent-encodes
// such bytes in the request line, and relays each connection to the HttpServer on an internal
// port, one request per connection.
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

final class Front {
  /** The header the relay adds with the caller's address, which Request reads. */
  static final String CLIENT = "X-Stub-Client";
  private static final int MAX_HEAD = 64 * 1024;
  /** A connection that sends nothing for this long is closed. */
  private static final int IDLE_MS = 60 * 1000;

  private Front() {}

  /** Accepts on socket until it closes, relaying to 127.0.0.1:backendPort. */
  static void listen(ServerSocket socket, String scheme, int backendPort, ExecutorService workers) {
    Thread acceptor = new Thread(() -> {
      while (!socket.isClosed()) {
        try {
          Socket client = socket.accept();
          workers.execute(() -> relay(client, backendPort));
        } catch (IOException e) {
          // a failed accept or a closed socket: the loop test decides
        }
      }
    }, "stubs-" + scheme);
    acceptor.setDaemon(true);
    acceptor.start();
  }

  private static void relay(Socket client, int backendPort) {
    try (client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
      client.setSoTimeout(IDLE_MS);
      InputStream in = new BufferedInputStream(client.getInputStream());
      String head = readHead(in);
      if (head == null) return;
      OutputStream out = backend.getOutputStream();
      long length = 0;
      StringBuilder fixed = new StringBuilder();
      String[] lines = head.split("\r\n");
      fixed.append(requestLine(lines[0])).append("\r\n");
      for (int i = 1; i < lines.length; i++) {
        String name = lines[i].indexOf(':') > 0
            ? lines[i].substring(0, lines[i].indexOf(':')).trim().toLowerCase(Locale.ROOT) : "";
        if (name.equals("content-length")) length = Long.parseLong(lines[i].substring(15).trim());
        if (name.equals("connection") || name.equals(CLIENT.toLowerCase(Locale.ROOT))) continue;
        fixed.append(lines[i]).append("\r\n");
      }
      fixed.append("Connection: close\r\n").append(CLIENT).append(": ")
          .append(client.getInetAddress().getHostAddress()).append("\r\n\r\n");
      out.write(fixed.toString().getBytes(StandardCharsets.ISO_8859_1));
      byte[] buffer = new byte[8192];
      while (length > 0) {
        int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
        if (n < 0) break;
        out.write(buffer, 0, n);
        length -= n;
      }
      out.flush();
      backend.getInputStream().transferTo(client.getOutputStream());
    } catch (IOException | RuntimeException e) {
      // the client went away or sent no HTTP; the connection is closed either way
    }
  }

  /** The request head up to the blank line, one char per byte; null at end of stream. */
  private static String readHead(InputStream in) throws IOException {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    int tail = 0;
    for (int c = in.read(); c >= 0; c = in.read()) {
      head.write(c);
      tail = (tail << 8) | c;
      if (tail == 0x0D0A0D0A) {
        String text = head.toString(StandardCharsets.ISO_8859_1);
        return text.substring(0, text.length() - 4);
      }
      if (head.size() > MAX_HEAD) throw new IOException("request head too long");
    }
    return null;
  }

  /** "GET /search?q=città HTTP/1.1" gives "GET /search?q=citt%C3%A0 HTTP/1.1". */
  static String requestLine(String line) {
    int first = line.indexOf(' ');
    int last = line.lastIndexOf(' ');
    if (first < 0 || last <= first) return line;
    String target = line.substring(first + 1, last);
    StringBuilder out = new StringBuilder(line.substring(0, first + 1));
    for (int i = 0; i < target.length(); i++) {
      char c = target.charAt(i);
      boolean escape = c == '%' && !(i + 2 < target.length() && hex(target.charAt(i + 1)) && hex(target.charAt(i + 2)));
      if (escape || c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0) {
        out.append('%').append(String.format("%02X", (int) c & 0xFF));
      } else {
        out.append(c);
      }
    }
    return out.append(line.substring(last)).toString();
  }

  private static boolean hex(char c) {
    return Character.digit(c, 16) >= 0 && c < 0x80;
  }
}
