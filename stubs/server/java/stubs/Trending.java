// Stands in for the trending searches (GET config-server.example/app/main_search.php, and the
// POST to api.example/app/main_search.php that records a search): the searches people ran, with
// the configuration they shared, seeded from data/trending.txt (lang, text, configuration id,
// tab-separated, oldest first) and kept while the server runs.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Trending {
  /** A client counts as a current user for this long after its last call. */
  static final long USER_WINDOW_MS = 5 * 60 * 1000;
  private static final int MAX_LISTED = 30;
  private static final int MAX_KEPT = 500;

  static final class Search {
    long id;
    String lang;
    String text;
    String config;
  }

  private final List<Search> searches = new ArrayList<>();
  private final Map<String, Long> lastSeen = new HashMap<>();
  private final SafeWords safeWords;
  private long lastId;

  Trending(Path seeds, ConfStore confs, SafeWords safeWords) throws IOException {
    this.safeWords = safeWords;
    for (String line : Files.readAllLines(seeds, StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      String[] f = line.split("\t");
      ConfStore.Conf conf = f.length > 2 ? confs.get(Integer.parseInt(f[2].trim())) : null;
      record(f[0], f[1], conf == null ? "" : ConfStore.serialize(conf.xml));
    }
  }

  synchronized Reply handle(Request request) {
    String lang = language(request.get("l"));
    lastSeen.put(request.client + "|" + lang, System.currentTimeMillis());
    if (request.method.equals("POST")) {
      if (request.get("r").isEmpty()) return Reply.error(400, "r is needed");
      Search search = record(lang, request.get("r"), request.get("cf"));
      return Reply.ok(Reply.XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><main_search><id>"
          + search.id + "</id></main_search>");
    }
    return list(request, lang);
  }

  private Search record(String lang, String text, String config) {
    Search search = new Search();
    search.id = ++lastId;
    search.lang = language(lang);
    search.text = text.trim().replace("<", "").replace(">", "");
    search.config = config.trim().replace("<", "");
    searches.add(search);
    if (searches.size() > MAX_KEPT) searches.remove(0);
    return search;
  }

  /**
   * t: the last sync token (0, or one newer than any this server gave, means everything); l: the
   * language; s=1 hides searches with a blocked word; x=1 (the app's shared search is off) sends
   * the texts without their configurations. Newest first, one per text, at most 30.
   */
  private Reply list(Request request, String lang) {
    long since = request.number("t", 0);
    if (since > lastId || since < 0) since = 0;
    boolean safe = request.number("s", 0) == 1;
    boolean textOnly = request.get("x").equals("1");
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><main_search>\n")
        .append("<current_users>").append(currentUsers()).append("</current_users>\n<sync>")
        .append(lastId).append("</sync>\n");
    Set<String> seen = new HashSet<>();
    int listed = 0;
    for (int i = searches.size() - 1; i >= 0 && listed < MAX_LISTED; i--) {
      Search search = searches.get(i);
      if (search.id <= since) break;
      if (!lang.isEmpty() && !search.lang.equals(lang)) continue;
      if (safe && safeWords.unsafe(search.text)) continue;
      if (!seen.add(search.text.toLowerCase(Locale.ROOT))) continue;
      out.append("<ricerca><testo>").append(search.text).append("</testo><config>")
          .append(textOnly ? "" : search.config).append("</config></ricerca>\n");
      listed++;
    }
    return Reply.ok(Reply.XML, out.append("</main_search>\n").toString());
  }

  private int currentUsers() {
    long now = System.currentTimeMillis();
    lastSeen.values().removeIf(time -> now - time > USER_WINDOW_MS);
    return lastSeen.size();
  }

  /** "it_IT" gives "it". */
  private static String language(String value) {
    String code = value.trim().toLowerCase(Locale.ROOT);
    return code.length() > 2 ? code.substring(0, 2) : code;
  }
}
