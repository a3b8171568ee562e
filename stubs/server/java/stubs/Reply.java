// Part of the stand-in for the app's servers (see StubServers): one answer. Every answer carries
// a Content-Type, and text goes out in UTF-8.
package stubs;

import java.nio.charset.StandardCharsets;

final class Reply {
  static final String HTML = "text/html; charset=UTF-8";
  static final String XML = "text/xml; charset=UTF-8";
  static final String JSON = "application/json; charset=UTF-8";
  static final String TEXT = "text/plain; charset=UTF-8";
  static final String PNG = "image/png";

  final int status;
  final String type;
  final byte[] body;

  Reply(int status, String type, byte[] body) {
    this.status = status;
    this.type = type;
    this.body = body;
  }

  static Reply of(int status, String type, String body) {
    return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
  }

  static Reply ok(String type, String body) {
    return of(200, type, body);
  }

  static Reply error(int status, String message) {
    return of(status, TEXT, message + "\n");
  }

  /** A value inside a tag that the app reads up to the next '<', so only '<' is escaped. */
  static String tagValue(String text) {
    return text.replace("<", "&lt;");
  }

  /** Text for an HTML page or attribute. */
  static String html(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }
}
