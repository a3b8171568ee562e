/*
 * Fetches pages and status codes and posts forms over HTTP or HTTPS through HttpURLConnection.
 * Each public method rewrites spaces in the URL as %20 and opens the connection. For https it
 * first installs a TLS socket factory built on the platform's default trust managers, then sets
 * the shared hostname verifier. The GET helpers all go through fetchHtml, which decodes the body
 * with a header or fallback charset and follows 301 and 302 by recursion. postForm sends
 * URL-encoded parameters and cookies, and returns the body only when the expected status comes
 * back.
 */
package zalvolin.android.powersearch.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import crash.reporting.remote.client.ErrorReporter;

public class HttpUtil {
  /**
   * Shared by every HTTPS connection opened here; each check is passed to the platform default
   * verifier.
   */
  public static final HostnameVerifier hostnameVerifier = new SystemHostnameVerifier();

  /**
   * Plain GET with no User-Agent override and an empty fallback, so a response that names no
   * charset decodes with the platform default.
   */
  public static String getHtml(String u) throws IOException {
    return fetchHtml(u, null, "");
  }

  public static String getHtmlAgent(String u, boolean mask) throws IOException {
    return getHtmlCharset(u, mask, "");
  }

  /**
   * When mask is true the request carries a fixed desktop Internet Explorer User-Agent; otherwise
   * the connection's default is kept. charset is used only when the response declares none.
   */
  public static String getHtmlCharset(String u, boolean mask, String charset) throws IOException {
    return fetchHtml(u, mask
            ? "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; WOW64; Trident/4.0; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; .NET CLR 3.5.21022; .NET CLR 3.5.30729; .NET CLR 3.0.30618; InfoPath.2; OfficeLiveConnector.1.3; OfficeLivePatch.0.0)"
            : null,
            charset);
  }

  /**
   * Sends a GET and returns only its status code; the body is never read.
   */
  public static int getStatusCode(String u) throws IOException {
    // Only spaces are escaped here, so the caller must already have encoded any other reserved
    // characters.
    u = u.replace(" ", "%20");
    URL url = new URL(u);
    HttpURLConnection connection;

    if (url.getProtocol().toLowerCase().equals("https")) {
      // This comes before openConnection because a default socket factory only applies to
      // connections created after it is set.
      initSslContext();
      HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
      https.setHostnameVerifier(hostnameVerifier);
      connection = https;
    } else {
      connection = (HttpURLConnection) url.openConnection();
    }

    connection.setInstanceFollowRedirects(true);
    return connection.getResponseCode();
  }

  private static String fetchHtml(String urlString, String agent, String fallbackCharset)
          throws IOException {
    urlString = urlString.replace(" ", "%20");
    URL url = new URL(urlString);
    HttpURLConnection connection;

    if (url.getProtocol().toLowerCase().equals("https")) {
      initSslContext();
      HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
      https.setHostnameVerifier(hostnameVerifier);
      connection = https;
    } else {
      connection = (HttpURLConnection) url.openConnection();
    }

    connection.setInstanceFollowRedirects(true);
    if (agent != null) {
      connection.setRequestProperty("User-Agent", agent);
    }

    String str = "";
    // Statuses other than 200, 201, 301 and 302 fall through the switch and return an empty
    // string.
    int status = connection.getResponseCode();
    SharedUtils.log("WAD-httpLibrary", "getHtmlString su " + urlString + " con status " + status);
    switch (status) {
      case HttpURLConnection.HTTP_OK:
      case HttpURLConnection.HTTP_CREATED:
        BufferedInputStream buf = new BufferedInputStream(connection.getInputStream());
        String charset = null;
        // take the charset from the Content-Type header, if it declares one
        String type = connection.getHeaderField("Content-Type");
        // A header of "text/html; charset=UTF-8" loses its spaces and splits into text/html and
        // charset=UTF-8, which gives UTF-8. A missing header gives no parts, so charset stays
        // null.
        String[] parts = type == null ? new String[0] : type.replace(" ", "").split(";");
        for (String part : parts) {
          if (part.startsWith("charset=")) {
            // A limit of 2 keeps any further '=' signs inside the value.
            String[] tags = part.split("=", 2);
            charset = tags[1];
            break;
          }
        }
        SharedUtils.log("WAD-httpLibrary", "charset " + charset);
        BufferedReader reader;

        // The charset from the header wins. fallbackCharset applies only when the header declares
        // none, and an empty fallback means the platform default.
        if (charset != null) {
          reader = new BufferedReader(new InputStreamReader(buf, charset));
        } else {
          SharedUtils.log("WAD-httpLibrary", "charset prova " + charset);
          if (fallbackCharset.length() > 0) {
            reader = new BufferedReader(new InputStreamReader(buf, fallbackCharset));
          } else {
            reader = new BufferedReader(new InputStreamReader(buf));
          }
        }

        String line;
        // readLine strips line terminators, so the returned body has its lines joined with no
        // separator.
        while ((line = reader.readLine()) != null) {
          str += line;
        }
        if (reader != null) {
          reader.close();
        }
        if (connection != null) {
          connection.disconnect();
        }
        break;

      // These redirects arrive when automatic following did not apply, for example between http
      // and https, which HttpURLConnection does not follow. The Location target is fetched again
      // with the same agent but an empty fallback charset.
      case HttpURLConnection.HTTP_MOVED_PERM:
      case HttpURLConnection.HTTP_MOVED_TEMP:
        String location = connection.getHeaderField("Location");
        SharedUtils.log("WAD-httpLibrary", "redirect su " + location);
        str = fetchHtml(location, agent, "");
        break;
    }

    return str;
  }

  /**
   * Replaces the JVM-wide default SSL socket factory on every call; on failure the error is logged
   * and reported, and the previous default stays.
   */
  public static void initSslContext() {
    // Install a TLS context that uses the platform's default trust managers
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      SharedUtils.logError("WAD-httpLibrary", e);
      ErrorReporter.report(e);
    }
  }

  /**
   * POSTs the form and returns the joined body lines when the status equals codeExpected, or null
   * for any other status.
   */
  public static String postForm(String u, Map<String, String> parameters,
                                List<String> cookies,
                                int codeExpected, String agent,
                                String localCharset, int responseMilliseconds,
                                int connectMilliseconds)
          throws IOException {

    u = u.replace(" ", "%20");
    URL url = new URL(u);
    HttpURLConnection connection;

    if (url.getProtocol().toLowerCase().equals("https")) {
      initSslContext();
      HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
      https.setHostnameVerifier(hostnameVerifier);
      connection = https;
    } else {
      connection = (HttpURLConnection) url.openConnection();
    }

    connection.setInstanceFollowRedirects(true);
    connection.setRequestMethod("POST");
    if (agent != null) {
      connection.setRequestProperty("User-Agent", agent);
    }

    // Values under 1000 ms, including 0 and negatives, become 3000 ms.
    if (connectMilliseconds < 1000) {
      connectMilliseconds = 3000;
    }
    connection.setConnectTimeout(connectMilliseconds);
    connection.setReadTimeout(connectMilliseconds);
    connection.setDoInput(true);
    connection.setDoOutput(true);

    // Only the part of each cookie before its first ';' is kept, and the parts are joined with ";
    // ". For example "a=1; Path=/" and "b=2" give "a=1; b=2".
    if (cookies != null) {
      int cookiesSize = cookies.size();
      if (cookiesSize > 0) {
        String cookieString = "";
        String singleCookie;
        for (int i = 0; i < cookiesSize; i++) {
          singleCookie = cookies.get(i);

          if (cookieString.length() > 0) {
            cookieString = cookieString + "; " + singleCookie.split(";")[0];
          } else {
            cookieString = singleCookie.split(";")[0];
          }
        }
        connection.setRequestProperty("Cookie", cookieString);
      }
    }

    // The body is written only when there are parameters, so a null or empty map sends a POST with
    // no body.
    if ((parameters != null) && (parameters.size() > 0)) {
      OutputStream os = connection.getOutputStream();
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      writer.write(encodeForm(parameters));
      writer.flush();
      writer.close();
      os.close();
    }

    // getResponseCode sends the request and waits for the reply.
    int responseCode = connection.getResponseCode();
    String response = "";

    if (responseCode == codeExpected) {
      // The body is read with the platform default charset.
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

      String line;
      while ((line = in.readLine()) != null) {
        SharedUtils.log("WAD-httpLibrary", "QUI PRENDO LINE " + line);
        response += line;
      }
      in.close();
    } else {
      response = null;
      SharedUtils.log("WAD-httpLibrary", "errore con code " + responseCode +
              " ma codeOk richiesto " + codeExpected + " torno null");
    }
    connection.disconnect();

    return response;
  }

  /**
   * Builds key=value pairs joined by '&', with each side form-encoded as UTF-8, so q mapped to "a
   * b" gives q=a+b. Pairs follow the map's iteration order, and an encoding failure is logged and
   * reported rather than thrown.
   */
  private static String encodeForm(Map<String, String> form) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (Map.Entry<String, String> entry : form.entrySet()) {
      if (first) {
        first = false;
      } else {
        result.append("&");
      }
      try {
        String key = URLEncoder.encode(entry.getKey(), "UTF-8");
        String value = URLEncoder.encode(entry.getValue(), "UTF-8");
        result.append(key).append("=").append(value);
      } catch (Exception e) {
        SharedUtils.logError("WAD-httpLibrary", e);
        ErrorReporter.report(e);
      }
    }
    return result.toString();
  }
}
