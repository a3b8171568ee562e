// Stands in for the web search page and image search (www.google.com/search), the JSON search API
// (ajax.googleapis.com/ajax/services/search/web) and the image host the image search names
// (encrypted-tbn0.example/img): all three answer from the same search of the Corpus.
package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class WebSearch {
  static final String IMAGE_HOST = "encrypted-tbn0.example";
  private static final int PAGE = 10;
  private static final int JSON_PAGE = 8;

  private final Corpus corpus;

  WebSearch(Corpus corpus) {
    this.corpus = corpus;
  }

  /**
   * GET /search?q=..&hl=..&start=N: ten results from offset N, each as
   * {@code <h3 class="r"><a href="URL">TITLE</a></h3>... <span class="st">SNIPPET</span></div>},
   * the markers the app's scrapers read in that order. No results, no {@code class="r"}.
   */
  Reply page(Request request) {
    String query = request.get("q");
    List<Corpus.Page> found = corpus.search(query, request.get("hl"));
    int start = (int) Math.max(0, request.number("start", 0));
    List<Corpus.Page> shown = found.subList(Math.min(start, found.size()), Math.min(start + PAGE, found.size()));
    List<String> words = Corpus.words(query);
    StringBuilder html = head(query, request.get("hl"));
    html.append("<div id=\"res\">\n<p id=\"stats\">").append(found.size()).append(" results</p>\n");
    for (Corpus.Page page : shown) {
      html.append("<div class=\"g\"><h3 class=\"r\"><a href=\"").append(page.url).append("\">")
          .append(Reply.html(page.title)).append("</a></h3>\n<div class=\"s\"><cite>")
          .append(Reply.html(page.url)).append("</cite><br><span class=\"st\">")
          .append(Corpus.snippet(page, words)).append("</span></div></div>\n");
    }
    if (found.isEmpty()) {
      html.append("<p>Your search - <b>").append(Reply.html(query))
          .append("</b> - did not match any documents.</p>\n");
    } else if (shown.isEmpty()) {
      html.append("<p>No more results.</p>\n");
    } else if (start + PAGE < found.size()) {
      html.append("<a id=\"pnnext\" href=\"/search?q=").append(encode(query)).append("&amp;start=")
          .append(start + PAGE).append("\">Next</a>\n");
    }
    return Reply.ok(Reply.HTML, html.append("</div>\n</body></html>\n").toString());
  }

  /**
   * GET /search?q=..&tbm=isch: a page of thumbnails whose first https://encrypted... URL is the
   * picture for the query, https://encrypted-tbn0.example/img?q=WORDS; the others are variants of
   * it, one per page the query finds, each linking to that page.
   */
  Reply images(Request request) {
    String query = request.get("q");
    StringBuilder html = head(query, request.get("hl"));
    html.append("<div id=\"images\">\n<img class=\"t\" src=\"").append(imageUrl(query, 0))
        .append("\" alt=\"").append(Reply.html(query)).append("\">\n");
    List<Corpus.Page> found = corpus.search(query, request.get("hl"));
    for (int i = 0; i < found.size() && i < PAGE; i++) {
      html.append("<a href=\"").append(found.get(i).url).append("\"><img class=\"t\" src=\"")
          .append(Reply.html(imageUrl(query, i + 1))).append("\" alt=\"")
          .append(Reply.html(found.get(i).title)).append("\"></a>\n");
    }
    return Reply.ok(Reply.HTML, html.append("</div>\n</body></html>\n").toString());
  }

  static String imageUrl(String query, int variant) {
    return "https://" + IMAGE_HOST + "/img?q=" + encode(query) + (variant > 0 ? "&n=" + variant : "");
  }

  /** GET /img?q=WORDS[&n=I]: the PNG for those words (and variant). */
  Reply picture(Request request) {
    String key = String.join(" ", Corpus.words(request.get("q"))) + "#" + request.get("n");
    return new Reply(200, Reply.PNG, Png.picture(key));
  }

  /**
   * GET /ajax/services/search/web?v=1.0&q=..&rsz=8&start=N&hl=..: the same results as the page,
   * eight (or rsz, at most eight) from offset N, as
   * {"responseData":{"results":[{"title","content","url",...}]}}. Past the end the results are
   * empty, as the page is then.
   */
  Reply json(Request request) {
    String query = request.get("q");
    List<Corpus.Page> found = corpus.search(query, request.get("hl"));
    int start = (int) Math.max(0, request.number("start", 0));
    int size = (int) Math.min(JSON_PAGE, Math.max(1, request.number("rsz", JSON_PAGE)));
    List<String> words = Corpus.words(query);
    StringBuilder json = new StringBuilder("{\"responseData\":{\"results\":[");
    for (int i = start; i < found.size() && i < start + size; i++) {
      Corpus.Page page = found.get(i);
      json.append(i > start ? "," : "").append("{\"GsearchResultClass\":\"GwebSearch\",\"url\":")
          .append(quote(page.url)).append(",\"unescapedUrl\":").append(quote(page.url))
          .append(",\"visibleUrl\":").append(quote(page.host)).append(",\"title\":")
          .append(quote(Reply.html(page.title))).append(",\"content\":")
          .append(quote(Corpus.snippet(page, words))).append("}");
    }
    json.append("],\"cursor\":{\"estimatedResultCount\":\"").append(found.size())
        .append("\",\"currentPageIndex\":").append(start / size)
        .append("}},\"responseDetails\":null,\"responseStatus\":200}");
    return Reply.ok(Reply.JSON, json.toString());
  }

  private static StringBuilder head(String query, String hl) {
    return new StringBuilder("<!DOCTYPE html>\n<html lang=\"").append(Reply.html(hl))
        .append("\"><head><meta charset=\"UTF-8\"><title>").append(Reply.html(query))
        .append(" - Search</title></head>\n<body>\n");
  }

  static String encode(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

  static String quote(String text) {
    StringBuilder out = new StringBuilder("\"");
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\') out.append('\\').append(c);
      else if (c < 0x20 || c == '<' || c == '>') out.append(String.format("\\u%04x", (int) c));
      else out.append(c);
    }
    return out.append('"').toString();
  }
}
