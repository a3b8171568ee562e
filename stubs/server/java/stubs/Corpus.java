// Stands in for the web itself: the result pages the search stand-in finds and the app then opens
// (http://HOST/PATH and https://HOST/PATH), kept as files under data/corpus/{http,https}/HOST/.
// A file PATH.html is served at /PATH, and index.html at its folder's path.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Corpus {
  static final class Page {
    String url;
    String host;
    String path;
    String lang;
    String title;
    /** The visible text: tags dropped, entities decoded, white space collapsed. */
    String text;
    String html;
    /** Lower-case title, text and URL, which the query words are looked for in. */
    String haystack;
  }

  private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");
  private static final Pattern LANG = Pattern.compile("(?i)<html[^>]*\\blang=\"([a-z]+)");

  final List<Page> pages = new ArrayList<>();

  Corpus(Path dir) throws IOException {
    for (String scheme : new String[] {"http", "https"}) {
      Path root = dir.resolve(scheme);
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> files = Files.walk(root)) {
        for (Path file : (Iterable<Path>) files.sorted()::iterator) {
          if (file.toString().endsWith(".html")) pages.add(load(scheme, root.relativize(file), file));
        }
      }
    }
  }

  private static Page load(String scheme, Path relative, Path file) throws IOException {
    Page page = new Page();
    page.host = relative.getName(0).toString();
    String rest = relative.getNameCount() > 1
        ? relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/') : "";
    rest = rest.substring(0, rest.length() - ".html".length());
    if (rest.equals("index") || rest.endsWith("/index")) rest = rest.substring(0, rest.length() - 5);
    page.path = "/" + rest;
    page.url = scheme + "://" + page.host + page.path;
    page.html = Files.readString(file, StandardCharsets.UTF_8);
    Matcher title = TITLE.matcher(page.html);
    page.title = title.find() ? plain(title.group(1)) : page.url;
    Matcher lang = LANG.matcher(page.html);
    page.lang = lang.find() ? lang.group(1).toLowerCase(Locale.ROOT) : "";
    String body = page.html.replaceAll("(?is)<head>.*?</head>", " ");
    page.text = plain(body);
    page.haystack = (page.title + " " + page.text + " " + page.url).toLowerCase(Locale.ROOT);
    return page;
  }

  /** Markup to text: "<p>A &amp; B</p>" gives "A & B". */
  static String plain(String markup) {
    return markup.replaceAll("(?s)<!--.*?-->", " ").replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">")
        .replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ")
        .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
  }

  Page find(String host, String path) {
    String wanted = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    for (Page page : pages) {
      String own = page.path.length() > 1 && page.path.endsWith("/")
          ? page.path.substring(0, page.path.length() - 1) : page.path;
      if (page.host.equals(host) && own.equals(wanted)) return page;
    }
    return null;
  }

  /** Every host that has pages, in the given scheme. */
  List<String> hosts(String scheme) {
    List<String> hosts = new ArrayList<>();
    for (Page page : pages) {
      if (page.url.startsWith(scheme + "://") && !hosts.contains(page.host)) hosts.add(page.host);
    }
    return hosts;
  }

  /** The words of a query: split at spaces, '+' and '"', lower case, without "site:" terms. */
  static List<String> words(String query) {
    List<String> words = new ArrayList<>();
    for (String word : query.toLowerCase(Locale.ROOT).split("[\\s+\"]+")) {
      if (!word.isEmpty() && !word.startsWith("site:")) words.add(word);
    }
    return words;
  }

  /**
   * The pages where every word of the query starts a word of the title, text or URL (ignoring
   * case: "river" finds "Rivers"), limited
   * by any "site:HOST" term to that host and its subdomains (or, when it has a path, to URLs under
   * it). Pages in the language hl come first, then the ones where the words occur most often.
   */
  List<Page> search(String query, String hl) {
    List<String> words = words(query);
    List<String> sites = new ArrayList<>();
    for (String term : query.toLowerCase(Locale.ROOT).split("[\\s+\"]+")) {
      if (term.startsWith("site:") && term.length() > 5) {
        sites.add(term.substring(5).replaceFirst("^https?://", "").replaceFirst("/$", ""));
      }
    }
    List<Page> found = new ArrayList<>();
    if (words.isEmpty() && sites.isEmpty()) return found;
    for (Page page : pages) {
      boolean match = true;
      for (String site : sites) {
        String where = page.host + page.path;
        match &= page.host.equals(site) || page.host.endsWith("." + site)
            || (site.indexOf('/') > 0 && where.startsWith(site));
      }
      for (String word : words) match &= wordAt(page.haystack, word, 0) >= 0;
      if (match) found.add(page);
    }
    String language = hl.length() >= 2 ? hl.substring(0, 2).toLowerCase(Locale.ROOT) : "";
    found.sort(Comparator.comparing((Page page) -> !page.lang.equals(language))
        .thenComparing(page -> -score(page, words)).thenComparing(page -> page.url));
    return found;
  }

  private static int score(Page page, List<String> words) {
    int score = 0;
    String title = page.title.toLowerCase(Locale.ROOT);
    for (String word : words) score += 3 * count(title, word) + count(page.haystack, word);
    return score;
  }

  private static int count(String text, String word) {
    int count = 0;
    for (int at = wordAt(text, word, 0); at >= 0; at = wordAt(text, word, at + 1)) count++;
    return count;
  }

  /**
   * About 160 characters of the page text around the first place a query word occurs, as HTML
   * with the words it starts in bold, and "..." where text was cut.
   */
  static String snippet(Page page, List<String> words) {
    String text = page.text;
    String lower = text.toLowerCase(Locale.ROOT);
    if (lower.length() != text.length()) lower = text;
    int first = -1;
    for (String word : words) {
      int at = wordAt(lower, word, 0);
      if (at >= 0 && (first < 0 || at < first)) first = at;
    }
    int start = Math.max(0, first - 60);
    int space = text.indexOf(' ', start);
    if (start > 0 && space >= 0 && space < Math.max(first, start + 1)) start = space + 1;
    int end = Math.min(text.length(), start + 160);
    if (end < text.length() && text.lastIndexOf(' ', end) > start) end = text.lastIndexOf(' ', end);
    StringBuilder out = new StringBuilder(start > 0 ? "..." : "");
    int at = start;
    while (at < end) {
      int next = end;
      for (String word : words) {
        int found = wordAt(lower, word, at);
        if (found >= 0 && found < next) next = found;
      }
      out.append(Reply.html(text.substring(at, next)));
      if (next == end) break;
      int stop = next + 1;
      while (stop < end && Character.isLetterOrDigit(lower.charAt(stop))) stop++;
      out.append("<b>").append(Reply.html(text.substring(next, stop))).append("</b>");
      at = stop;
    }
    return out.append(end < text.length() ? " ..." : "").toString();
  }

  /** Where word next occurs at the start of a word of text, from index from on; -1 if nowhere. */
  static int wordAt(String text, String word, int from) {
    int at = text.indexOf(word, from);
    while (at > 0 && Character.isLetterOrDigit(text.charAt(at - 1))) at = text.indexOf(word, at + 1);
    return at;
  }
}
