// Stands in for the sign-in server (login.example/app/zauth.php): a user list seeded from
// data/users.txt (name, password, mail, tab-separated) plus those who register while it runs.
// Uploads to the configurations server check their user and password here too.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Accounts {
  /** By lower-case name: {name, password, mail}. */
  private final Map<String, String[]> users = new HashMap<>();

  Accounts(Path file) throws IOException {
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      String[] f = line.split("\t");
      users.put(key(f[0]), new String[] {f[0].trim(), f[1].trim(), f.length > 2 ? f[2].trim() : ""});
    }
  }

  private static String key(String name) {
    return name.trim().toLowerCase(Locale.ROOT);
  }

  synchronized boolean matches(String name, String password) {
    String[] user = users.get(key(name));
    return user != null && !password.isEmpty() && user[1].equals(password);
  }

  /** The name as it was registered. */
  synchronized String name(String name) {
    String[] user = users.get(key(name));
    return user == null ? name : user[0];
  }

  /**
   * GET ?s=NAME: 200 when the name is free, 409 when taken. POST l=1,u,p,avc: 200 when the
   * password matches, else 401. POST u,p,m,avc: registers, 200, or 409 when the name is taken.
   * A missing name or password is 400.
   */
  synchronized Reply handle(Request request) {
    if (request.method.equals("GET")) {
      String name = request.get("s");
      if (name.isEmpty()) return Reply.error(400, "s is needed");
      return users.containsKey(key(name)) ? Reply.error(409, "taken") : Reply.ok(Reply.TEXT, "free\n");
    }
    String name = request.get("u");
    String password = request.get("p");
    if (name.isEmpty() || password.isEmpty()) return Reply.error(400, "u and p are needed");
    if (request.get("l").equals("1")) {
      return matches(name, password) ? Reply.ok(Reply.TEXT, "OK " + name(name) + "\n")
          : Reply.error(401, "wrong user or password");
    }
    if (users.containsKey(key(name))) return Reply.error(409, "taken");
    users.put(key(name), new String[] {name, password, request.get("m")});
    return Reply.ok(Reply.TEXT, "OK " + name + "\n");
  }
}
