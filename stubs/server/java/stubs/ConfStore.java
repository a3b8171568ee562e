// Stands in for the configurations server (conf-server.example and config-server.example,
// /app/pconf.php): the shared configurations, seeded from data/configurations/ (index.txt and one
// ID.xml each, in the form SearchSerializer.toXml writes) plus those uploaded, with their
// downloads, votes and reports counted while the server runs.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConfStore {
  /** Language codes in the order of the share dialog's buttons 1 to 7 (0 is "all languages"). */
  static final List<String> SHARE_LANGUAGES = List.of("it", "de", "en", "fr", "es", "ro", "ru");
  /** Reports from this many devices hide a configuration from the list and the count. */
  static final int REPORT_LIMIT = 3;
  private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pconf>";

  static final class Conf {
    int id;
    String name;
    /** A two-letter code, or "all". */
    String lang;
    /** 1 news, 2 documents, 3 downloads, 4 images, 5 video; 0 none of these. */
    int type;
    String user;
    String desc;
    String xml;
    int downloads;
    int earlierLikes;
    final Set<String> likes = new HashSet<>();
    final Set<String> likes2 = new HashSet<>();
    final Set<String> reports = new HashSet<>();

    int likeCount() {
      return earlierLikes + likes.size();
    }
  }

  private final Map<Integer, Conf> confs = new LinkedHashMap<>();
  private final Accounts accounts;
  private final SafeWords safeWords;
  private int nextId = 1;

  /** index.txt: id, lang, type, user, downloads, likes, description, tab-separated. */
  ConfStore(Path dir, Accounts accounts, SafeWords safeWords) throws IOException {
    this.accounts = accounts;
    this.safeWords = safeWords;
    for (String line : Files.readAllLines(dir.resolve("index.txt"), StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      String[] f = line.split("\t", 7);
      Conf conf = new Conf();
      conf.id = Integer.parseInt(f[0].trim());
      conf.lang = f[1].trim();
      conf.type = Integer.parseInt(f[2].trim());
      conf.user = f[3].trim();
      conf.downloads = Integer.parseInt(f[4].trim());
      conf.earlierLikes = Integer.parseInt(f[5].trim());
      conf.desc = f[6].trim();
      conf.xml = Files.readString(dir.resolve(conf.id + ".xml"), StandardCharsets.UTF_8)
          .replaceFirst("^\\s*<!--(?s:.*?)-->\\s*", "").trim();
      conf.name = tag(conf.xml, "nomefile");
      confs.put(conf.id, conf);
      nextId = Math.max(nextId, conf.id + 1);
    }
  }

  synchronized Conf get(int id) {
    return confs.get(id);
  }

  synchronized Reply handle(Request request) {
    if (request.method.equals("POST")) return upload(request);
    if (request.has("count")) return Reply.ok(Reply.XML, HEAD + "<count>" + listed("", 0, false).size() + "</count></pconf>");
    if (request.has("likes")) return vote(request);
    if (request.has("report")) return report(request);
    if (request.has("id") && !request.has("l") && !request.has("t")) return download(request);
    return list(request);
  }

  /** The configurations shown, best liked first, in language lang (or all), of type (0 = any). */
  private List<Conf> listed(String lang, long type, boolean safe) {
    List<Conf> list = new ArrayList<>();
    for (Conf conf : confs.values()) {
      if (conf.reports.size() >= REPORT_LIMIT) continue;
      if (!lang.isEmpty() && !conf.lang.equals(lang) && !conf.lang.equals("all")) continue;
      if (type != 0 && conf.type != type) continue;
      if (safe && safeWords.unsafe(conf.name + " " + conf.desc)) continue;
      list.add(conf);
    }
    list.sort(Comparator.comparing((Conf conf) -> -conf.likeCount())
        .thenComparing(conf -> -conf.downloads).thenComparing(conf -> conf.id));
    return list;
  }

  private Reply list(Request request) {
    String lang = request.get("l").toLowerCase(Locale.ROOT);
    if (lang.length() > 2) lang = lang.substring(0, 2);
    StringBuilder out = new StringBuilder(HEAD);
    for (Conf conf : listed(lang, request.number("t", 0), request.number("s", 0) == 1)) {
      out.append("\n<conf><id>").append(conf.id).append("</id><nome>").append(Reply.tagValue(conf.name))
          .append("</nome><desc>").append(Reply.tagValue(conf.desc)).append("</desc><down>")
          .append(conf.downloads).append("</down><username>").append(Reply.tagValue(conf.user))
          .append("</username><likes>").append(conf.likeCount()).append("</likes><likes2>")
          .append(conf.likes2.size()).append("</likes2><lang>").append(conf.lang)
          .append("</lang><type>").append(conf.type).append("</type></conf>");
    }
    return Reply.ok(Reply.XML, out.append("\n</pconf>").toString());
  }

  private Reply download(Request request) {
    Conf conf = confs.get((int) request.number("id", -1));
    if (conf == null) return Reply.of(404, Reply.XML, HEAD + "<error>no such configuration</error></pconf>");
    conf.downloads++;
    return Reply.ok(Reply.XML, HEAD + "<id>" + conf.id + "</id><nome>" + Reply.tagValue(conf.name)
        + "</nome><blob>" + conf.xml + "</blob></pconf>");
  }

  /** likes=1 is the vote the list shows, likes=2 the second one; each counts once per device. */
  private Reply vote(Request request) {
    Conf conf = confs.get((int) request.number("id", -1));
    String device = request.get("aid");
    long which = request.number("likes", 0);
    if (conf == null) return Reply.of(404, Reply.XML, HEAD + "<error>no such configuration</error></pconf>");
    if (device.isEmpty() || (which != 1 && which != 2)) return Reply.error(400, "likes=1 or 2, id and aid are needed");
    if (!(which == 1 ? conf.likes : conf.likes2).add(device)) {
      return Reply.of(409, Reply.XML, HEAD + "<error>already voted</error></pconf>");
    }
    return Reply.ok(Reply.XML, HEAD + "<id>" + conf.id + "</id><likes>" + conf.likeCount()
        + "</likes><likes2>" + conf.likes2.size() + "</likes2></pconf>");
  }

  private Reply report(Request request) {
    Conf conf = confs.get((int) request.number("id", -1));
    String device = request.get("aid");
    if (conf == null) return Reply.of(404, Reply.XML, HEAD + "<error>no such configuration</error></pconf>");
    if (device.isEmpty()) return Reply.error(400, "report=1, id and aid are needed");
    if (!conf.reports.add(device)) return Reply.of(409, Reply.XML, HEAD + "<error>already reported</error></pconf>");
    return Reply.ok(Reply.XML, HEAD + "<id>" + conf.id + "</id><reports>" + conf.reports.size() + "</reports></pconf>");
  }

  /**
   * POST u, p (a signed-in user and password), n (name), l (a language code, or the share
   * dialog's index: 0 all, 1 it, 2 de, 3 en, 4 fr, 5 es, 6 ro, 7 ru), t (type 0-5), d
   * (description), c (the configuration as SearchSerializer.toXml writes it).
   */
  private Reply upload(Request request) {
    if (!accounts.matches(request.get("u"), request.get("p"))) {
      return Reply.of(401, Reply.XML, HEAD + "<error>wrong user or password</error></pconf>");
    }
    String xml = request.get("c");
    if (request.get("n").isEmpty() || xml.indexOf("<extrasearch>") < 0) {
      return Reply.error(400, "n and c (a configuration with <extrasearch>) are needed");
    }
    Conf conf = new Conf();
    conf.id = nextId++;
    conf.name = request.get("n");
    conf.lang = language(request.get("l"));
    conf.type = (int) Math.min(5, Math.max(0, request.number("t", 0)));
    conf.user = accounts.name(request.get("u"));
    conf.desc = request.get("d");
    conf.xml = xml;
    confs.put(conf.id, conf);
    return Reply.ok(Reply.XML, HEAD + "<id>" + conf.id + "</id><nome>" + Reply.tagValue(conf.name) + "</nome></pconf>");
  }

  private static String language(String value) {
    String code = value.toLowerCase(Locale.ROOT);
    if (code.matches("[1-7]")) return SHARE_LANGUAGES.get(Integer.parseInt(code) - 1);
    if (code.length() >= 2 && SHARE_LANGUAGES.contains(code.substring(0, 2))) return code.substring(0, 2);
    return "all";
  }

  private static String tag(String xml, String name) {
    Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
    return m.find() ? m.group(1) : "";
  }

  /**
   * The "[,]" form SearchSerializer.serialize writes, from the XML form: "NAME[,]EXTRA|-|" then
   * "CHECK|,|REGEX$,$TEXT|||" per element.
   */
  static String serialize(String xml) {
    StringBuilder out = new StringBuilder(tag(xml, "nomefile")).append("[,]")
        .append(tag(xml, "extrasearch")).append("|-|");
    Matcher m = Pattern.compile("(?s)<element>\\s*<search>(.*?)</search>\\s*<check>(.*?)</check>"
        + "\\s*<regex>(.*?)</regex>").matcher(xml);
    while (m.find()) {
      out.append(m.group(2).trim()).append("|,|").append(m.group(3).trim()).append("$,$")
          .append(m.group(1)).append("|||");
    }
    return out.toString();
  }
}
