/*
 * Stands in for every server the app calls, on 127.0.0.1: https on 443 for www.google.com,
 * ajax.googleapis.com, encrypted-tbn0.example, conf-server.example, config-server.example,
 * api.example, app.example, login.example and the https result pages; http on 80 for the http
 * result pages (news.example, files.example, ...); Front takes the connections and hands them to
 * one HttpServer on an internal port. The JVM running the app maps these names to
 * 127.0.0.1 with -Djdk.net.hosts.file=target/stubs/hosts and trusts target/stubs/stubs.jks
 * (both made by stubs/server/certs.sh at build time). Data comes from stubs/server/data/; what
 * the app sends is kept in memory until the server stops.
 *
 * Requests and answers (every answer has a Content-Type; text is UTF-8):
 *  www.google.com/search?q=Q&hl=L&start=N      HTML, ten results of the corpus search from N:
 *      per result class="r", href="URL", ">TITLE</a>, <span class="st">SNIPPET</span></div>.
 *      A result page holds every word of Q (case-insensitive); site:HOST limits to that host.
 *      No results: no class="r".
 *  www.google.com/search?q=Q&tbm=isch          HTML whose first https://encrypted... URL is
 *      https://encrypted-tbn0.example/img?q=Q (a PNG drawn from Q).
 *  encrypted-tbn0.example/img?q=Q[&n=I]        PNG, 96x96, colours derived from Q (and I).
 *  ajax.googleapis.com/ajax/services/search/web?v=1.0&q=Q&rsz=8&start=N&hl=L
 *      JSON {"responseData":{"results":[{"title","content","url",...}]}}, the same search,
 *      eight from N; empty past the end, where the HTML page has no results either.
 *  http(s)://CORPUSHOST/PATH                   HTML page from data/corpus; 404 if none.
 *  ANYHOST/favicon.ico                         PNG, 16x16, colour derived from the host.
 *  conf-server.example or config-server.example /app/pconf.php (XML, text before each tag):
 *      GET count=1&id=0&avc=V                  <count>N</count>: configurations listed.
 *      GET avc=V&l=LANG&s=SAFE&t=TYPE          <conf><id/><nome/><desc/><down/><username/>
 *          <likes/><likes2/><lang/><type/></conf> per configuration in LANG (or for all
 *          languages), of TYPE (0 = any; 1 news, 2 documents, 3 downloads, 4 images, 5 video),
 *          s=1 hides blocked words; most liked first.
 *      GET avc=V&id=ID                         <blob>CONFIG XML</blob>; counts a download. 404 if
 *          no such ID.
 *      GET avc=V&likes=1&id=ID&aid=DEVICE      200 <likes>N</likes> once per device, 409 again.
 *      GET avc=V&likes=2&id=ID&aid=DEVICE      the second vote, <likes2>, likewise.
 *      GET avc=V&report=1&id=ID&aid=DEVICE     200 <reports>N</reports> once per device, 409
 *          again; three reports hide the configuration from the list and the count.
 *      POST u,p,n,l,t,d,c                      upload by a signed-in user (401 otherwise): name,
 *          language (a code such as "en", or "all"; a share dialog index 0 all, 1 it, 2 de, 3 en,
 *          4 fr, 5 es, 6 ro, 7 ru is read too), type 0-5 (0 is listed only under t=0),
 *          description, configuration XML; 200 <id>NEW</id>, 400 without n or c. It is then
 *          listed and counted.
 *  config-server.example/app/main_search.php?t=SYNC&l=LANG&s=SAFE[&x=1]   (GET) XML:
 *      <current_users>N</current_users> (clients, by address and language, seen in the last
 *      five minutes), <sync>TOKEN</sync>, then <ricerca><testo>TEXT</testo><config>SET</config>
 *      </ricerca> per search in LANG newer than SYNC (0: all), newest first, one per text, at
 *      most 30; s=1 hides blocked words, x=1 leaves <config> empty.
 *  api.example/app/main_search.php POST r,l[,cf]  records search r in language l with its shared
 *      configuration cf ("[,]" form); 200 <id>N</id>, 400 without r.
 *  app.example/app/update.php?avc=VERSION&lang=LANG   HTML message when VERSION is older than
 *      -Dstubs.latestVersion (default 2.6), else an empty body.
 *  login.example/app/zauth.php                 GET s=NAME: 200 free, 409 taken. POST l=1,u,p,avc:
 *      200 signed in, 401 wrong password. POST u,p,m,avc: 200 registered, 409 taken. Seeded
 *      user: tester / secret.
 *
 * Settings (system properties): stubs.data (default stubs/server/data), stubs.keystore (default
 * javax.net.ssl.trustStore, else target/stubs/stubs.jks; password changeit or
 * javax.net.ssl.trustStorePassword), stubs.httpsPort (443), stubs.httpPort (80),
 * stubs.latestVersion (2.6).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
  /** Set once the servers run in this JVM, whichever class loader started them. */
  private static final String RUNNING = "stubs.running";

  private final Corpus corpus;
  private final WebSearch web;
  private final ConfStore confs;
  private final Trending trending;
  private final Accounts accounts;

  StubServers(Path data) throws IOException {
    SafeWords safeWords = new SafeWords(data.resolve("blocked-words.txt"));
    corpus = new Corpus(data.resolve("corpus"));
    web = new WebSearch(corpus);
    accounts = new Accounts(data.resolve("users.txt"));
    confs = new ConfStore(data.resolve("configurations"), accounts, safeWords);
    trending = new Trending(data.resolve("trending.txt"), confs, safeWords);
  }

  public static void main(String[] args) throws Exception {
    new StubServers(dataDir()).start();
    System.out.println("Stand-in servers on 127.0.0.1: https " + port("stubs.httpsPort", 443)
        + ", http " + port("stubs.httpPort", 80) + ". Ctrl-C stops them.");
  }

  /**
   * Starts the servers unless they already run in this JVM (started through any class loader) or
   * another process holds the ports. Safe to call many times; returns once they answer.
   */
  public static void ensureStarted() {
    if (System.getProperties().putIfAbsent(RUNNING, "starting") != null) {
      for (int i = 0; i < 200 && "starting".equals(System.getProperty(RUNNING)); i++) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      return;
    }
    try {
      new StubServers(dataDir()).start();
      System.setProperty(RUNNING, "yes");
    } catch (BindException e) {
      System.setProperty(RUNNING, "elsewhere");
    } catch (Exception e) {
      System.clearProperty(RUNNING);
      throw new IllegalStateException("stand-in servers did not start", e);
    }
  }

  /** stubs.data, else stubs/server/data in the working folder or above target/test-classes. */
  static Path dataDir() {
    if (System.getProperty("stubs.data") != null) return Paths.get(System.getProperty("stubs.data"));
    Path local = Paths.get("stubs/server/data");
    if (Files.isDirectory(local)) return local;
    try {
      URI classes = StubServers.class.getProtectionDomain().getCodeSource().getLocation().toURI();
      return Paths.get(classes).getParent().getParent().resolve(local);
    } catch (RuntimeException | URISyntaxException e) {
      return local;
    }
  }

  private static int port(String property, int fallback) {
    return Integer.getInteger(property, fallback);
  }

  /**
   * The HttpServer answers on an internal loopback port; Front listens on the public ones (TLS on
   * the https port) and relays to it.
   */
  void start() throws IOException, GeneralSecurityException {
    InetAddress local = InetAddress.getByName("127.0.0.1");
    ExecutorService workers = Executors.newCachedThreadPool(task -> {
      Thread thread = new Thread(task, "stubs-server");
      thread.setDaemon(true);
      return thread;
    });
    SSLContext tls = sslContext();
    ServerSocket https = tls.getServerSocketFactory().createServerSocket(port("stubs.httpsPort", 443), 50, local);
    ServerSocket http;
    try {
      http = new ServerSocket(port("stubs.httpPort", 80), 50, local);
    } catch (IOException e) {
      https.close();
      throw e;
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(local, 0), 50);
    server.createContext("/", this::serve);
    server.setExecutor(workers);
    server.start();
    Front.listen(https, "https", server.getAddress().getPort(), workers);
    Front.listen(http, "http", server.getAddress().getPort(), workers);
  }

  private static SSLContext sslContext() throws IOException, GeneralSecurityException {
    String file = System.getProperty("stubs.keystore",
        System.getProperty("javax.net.ssl.trustStore", "target/stubs/stubs.jks"));
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = Files.newInputStream(Paths.get(file))) {
      store.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    return context;
  }

  private void serve(HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      reply = route(Request.of(exchange));
    } catch (RuntimeException e) {
      reply = Reply.error(500, e.toString());
    }
    exchange.getResponseHeaders().set("Content-Type", reply.type);
    boolean empty = reply.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
    exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
    if (!empty) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply.body);
      }
    }
    exchange.close();
  }

  private Reply route(Request request) {
    if (request.path.equals("/favicon.ico")) return new Reply(200, Reply.PNG, Png.favicon(request.host));
    switch (request.host + request.path) {
      case "www.google.com/search":
        return request.get("tbm").equals("isch") ? web.images(request) : web.page(request);
      case "ajax.googleapis.com/ajax/services/search/web":
        return web.json(request);
      case WebSearch.IMAGE_HOST + "/img":
        return web.picture(request);
      case "conf-server.example/app/pconf.php":
      case "config-server.example/app/pconf.php":
        return confs.handle(request);
      case "config-server.example/app/main_search.php":
      case "api.example/app/main_search.php":
        return trending.handle(request);
      case "app.example/app/update.php":
        return update(request);
      case "login.example/app/zauth.php":
        return accounts.handle(request);
      default:
        Corpus.Page page = corpus.find(request.host, request.path);
        return page == null ? Reply.error(404, "not found: " + request.host + request.path)
            : Reply.ok(Reply.HTML, page.html);
    }
  }

  /** An HTML message when avc is older than stubs.latestVersion, an empty body otherwise. */
  private static Reply update(Request request) {
    String latest = System.getProperty("stubs.latestVersion", "2.6");
    String installed = request.get("avc");
    if (installed.isEmpty()) return Reply.error(400, "avc is needed");
    if (compareVersions(installed, latest) >= 0) return Reply.ok(Reply.HTML, "");
    String version = Reply.html(latest);
    String yours = Reply.html(installed);
    return Reply.ok(Reply.HTML, request.get("lang").startsWith("it")
        ? "<b>È disponibile la versione " + version + "</b><br/>Hai la versione " + yours
            + ". Aggiorna per avere le ultime novità."
        : "<b>Version " + version + " is available</b><br/>You have version " + yours
            + ". Update to get the latest changes.");
  }

  /** "2.10" is newer than "2.9"; missing parts count as 0, so "2.6" equals "2.6.0". */
  static int compareVersions(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int diff = Long.compare(part(x, i), part(y, i));
      if (diff != 0) return diff;
    }
    return 0;
  }

  private static long part(String[] parts, int i) {
    String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
    return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
  }
}
